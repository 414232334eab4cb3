/*
 * Lists the positions the user applied to. MyApplyPositionTask posts the login id with POSTYPE "A"
 * while a progress dialog shows, then reads FORMLIST from the second element of the JSON array
 * reply into temp. Only then does it create the adapter and bind it to the list. Tapping a row
 * opens PositionDetailedInfoActivity with that row's ENCRYPEDID.
 */
package com.elvolix.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telbeto.ui.R;
import com.elvolix.javabean.SamplePostionBean;
import com.elvolix.service.PostDataService;
import com.elvolix.url.MyUrl;
import com.elvolix.utils.Tool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//我的报名 界面
public class MyApplyActivity extends Activity {
	private LinearLayout backLayout;
	private PostDataService service = new PostDataService();
	/**
	 * Holds the rows of the list. The adapter and the click handler both read this field, and the
	 * task replaces it with the parsed list.
	 */
	private List<SamplePostionBean> temp = new ArrayList<SamplePostionBean>();
	private ListView listView = null;
	/**
	 * Stays null until the task finishes, so the list shows nothing before the reply arrives.
	 */
	private MyAdapter adapter = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_apply_list_layout);
		listView = (ListView) findViewById(R.id.my_apply_position_listview);
		
		backLayout = (LinearLayout) findViewById(R.id.my_apply_back_layout);
		backLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();	
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes temp, the same list the adapter draws its rows from.
				String ENCRYPEDID = temp.get(position).getEncrypedId();
				Intent i = new Intent(getApplicationContext(),PositionDetailedInfoActivity.class);
				i.putExtra("ENCRYPEDID", ENCRYPEDID);
				startActivity(i);
			}
		});
		new MyApplyPositionTask().execute();
		
	}
	class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return temp.size();
		}

		@Override
		public Object getItem(int position) {
			return temp.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = View.inflate(getApplicationContext(), R.layout.home_postion_item,
					null);
			SamplePostionBean pos = temp.get(position);
			TextView posTitle = (TextView) v.findViewById(R.id.postion_title_tv);
			TextView posType = (TextView) v.findViewById(R.id.position_type_tv);
			TextView posAddress = (TextView) v.findViewById(R.id.position_address_tv);
			TextView posTime = (TextView) v.findViewById(R.id.position_time_tv);
			TextView posMoney = (TextView) v.findViewById(R.id.position_money_tv);
			ImageView posPayWay = (ImageView) v.findViewById(R.id.position_payway_iv);
			
			posTitle.setText(pos.getPosTitle());
			posType.setText(pos.getPosTypeName());
			posAddress.setText(pos.getPosWorkAddress());
			// When getCountTime returns "-1", the publish time is cut at its first space and only
			// the part before it is shown. Otherwise getCountTime is called a second time to get
			// the text that is shown.
			if (!Tool.getCountTime(pos.getPublishTime()).equals("-1")) {
				posTime.setText(Tool.getCountTime(pos.getPublishTime()));
			}else {
				posTime.setText(pos.getPublishTime().split(" ")[0]);
			}
			// Payment and pay way are joined after the currency sign, so payment "80" with pay way
			// "X" shows "￥80X".
			posMoney.setText("￥" + pos.getPayment() + pos.getPayWay());
			
			//设置payWay样式
			String posPayWayStr = pos.getCompletePayWay();
			System.out.println(posPayWayStr);
			// Matching is exact, and any other pay way string, including an empty one, falls back
			// to the day-pay icon. The string must not be null, since equals is called on it.
			if (posPayWayStr.equals("日结")) {
				posPayWay.setImageResource(R.drawable.day_money_pay);
			} else if (posPayWayStr.equals("周结")) {
				posPayWay.setImageResource(R.drawable.weekend_month_pay);
			} else if (posPayWayStr.equals("月结")) {
				posPayWay.setImageResource(R.drawable.month_money_pay);
			}else if (posPayWayStr.equals("完工结算")) {
				posPayWay.setImageResource(R.drawable.complete_money_pay);
			}else {
				posPayWay.setImageResource(R.drawable.day_money_pay);
			}
			
			return v;
		}
		
	}
	
	class MyApplyPositionTask extends AsyncTask<Void, Void, String>{
		final ProgressDialog dialog = new ProgressDialog(MyApplyActivity.this);
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage("正在加载...");
            dialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("LOGINID", Tool.getNewLoginId(getApplicationContext()));
			map.put("POSTYPE", "A");
			return service.postData(MyUrl.applyPositionOrPushedListUrl, map);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			System.out.println(result);
			try {
				// Only the element at index 1 is read. An array with fewer than two elements, or a
				// non-object at that index, throws JSONException, which is caught below.
				JSONArray jsonArray = new JSONArray(result);
				
				JSONObject objTemp = jsonArray.getJSONObject(1);
				// Without FORMLIST, temp keeps its previous value, which is empty on the first
				// load.
				if (objTemp.has("FORMLIST")) {
					JSONArray arrayT2 = objTemp.getJSONArray("FORMLIST");
					Gson gson = new Gson();
					temp = gson.fromJson(arrayT2.toString(), new TypeToken<List<SamplePostionBean>>(){}.getType());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The adapter is built and bound even after a parse failure, so the list then shows
			// whatever temp holds; the dialog is dismissed last.
			adapter = new MyAdapter();
			listView.setAdapter(adapter);
			dialog.dismiss();
		}
		
	}
}
