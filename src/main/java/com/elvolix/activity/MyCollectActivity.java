/*
 * Lists the positions the logged-in user has collected. onCreate wires the back button and item
 * clicks, then starts MyCollectionPositionTask. That task posts the login id off the main thread,
 * reads FORMLIST from the second element of the returned JSON array, and replaces temp with the
 * Gson-parsed beans. Only then is MyAdapter created and attached. The adapter and the click
 * listener both index into temp, so a row position is also the index of the bean whose ENCRYPEDID
 * goes to PositionDetailedInfoActivity.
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
import android.widget.Toast;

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

public class MyCollectActivity extends Activity {
	private LinearLayout backLayout;
	private PostDataService service = new PostDataService();
	/**
	 * Shared by the adapter and the click listener; it starts empty and is swapped for a new list,
	 * not appended to, when data arrives.
	 */
	private List<SamplePostionBean> temp = new ArrayList<SamplePostionBean>();
	private ListView listView = null;
	private MyAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_collection_list_layout);
		listView = (ListView) findViewById(R.id.my_collect_position_listview);
		backLayout = (LinearLayout) findViewById(R.id.my_collect_back_layout);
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
				String ENCRYPEDID = temp.get(position)
						.getEncrypedId();
				Intent i = new Intent(getApplicationContext(),
						PositionDetailedInfoActivity.class);
				i.putExtra("ENCRYPEDID", ENCRYPEDID);
				startActivity(i);
			}
		});
		new MyCollectionPositionTask().execute();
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
			// Every row reports id 0, so the click listener relies on position rather than id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = View.inflate(getApplicationContext(),
					R.layout.home_postion_item, null);
			SamplePostionBean pos = temp.get(position);
			TextView posTitle = (TextView) v
					.findViewById(R.id.postion_title_tv);
			TextView posType = (TextView) v
					.findViewById(R.id.position_type_tv);
			TextView posAddress = (TextView) v
					.findViewById(R.id.position_address_tv);
			TextView posTime = (TextView) v
					.findViewById(R.id.position_time_tv);
			TextView posMoney = (TextView) v
					.findViewById(R.id.position_money_tv);
			ImageView posPayWay = (ImageView) v.findViewById(R.id.position_payway_iv);
			posTitle.setText(pos.getPosTitle());
			posType.setText(pos.getPosTypeName());
			posAddress.setText(pos.getPosWorkAddress());
			// A "-1" from getCountTime makes the row fall back to the text before the first space
			// of publishTime, so "d t" shows as "d".
			if (!Tool.getCountTime(pos.getPublishTime())
					.equals("-1")) {
				posTime.setText(Tool.getCountTime(pos
						.getPublishTime()));
			} else {
				posTime.setText(pos.getPublishTime().split(" ")[0]);
			}

			posMoney.setText("￥" + pos.getPayment()
					+ pos.getPayWay());

			// getCompletePayWay must not return null, because equals is called on it; four labels
			// pick their own icon and any other text gets the day_money_pay icon.
			String posPayWayStr = pos.getCompletePayWay();
			System.out.println(posPayWayStr);
			if (posPayWayStr.equals("日结")) {
				posPayWay.setImageResource(R.drawable.day_money_pay);
			} else if (posPayWayStr.equals("周结")) {
				posPayWay.setImageResource(R.drawable.weekend_month_pay);
			} else if (posPayWayStr.equals("月结")) {
				posPayWay.setImageResource(R.drawable.month_money_pay);
			} else if (posPayWayStr.equals("完工结算")) {
				posPayWay.setImageResource(R.drawable.complete_money_pay);
			}else{
				posPayWay.setImageResource(R.drawable.day_money_pay);				
			}
			return v;
		}
	}


	
	class MyCollectionPositionTask extends AsyncTask<Void, Void, String> {
		/**
		 * Built with the activity rather than the application context, since a dialog needs an
		 * activity window; it is created when the task is constructed on the UI thread.
		 */
		final ProgressDialog dialog = new ProgressDialog(
				MyCollectActivity.this);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage("正在加载...");
			dialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("LOGINID",
					Tool.getNewLoginId(getApplicationContext()));
			return service.postData(MyUrl.collectPositionListUrl,
					map);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			System.out.println(result);
			try {
				JSONArray array = new JSONArray(result);
				// The list is expected at index 1 of the response array; a shorter array or
				// non-array text raises JSONException and shows the retry toast.
				JSONObject objTemp = array.getJSONObject(1);
				if (objTemp.has("FORMLIST")) {// 有数据的
					JSONArray arrayT2 = objTemp.getJSONArray("FORMLIST");
					Gson gson = new Gson();
					temp = gson.fromJson(
							arrayT2.toString(),
							new TypeToken<List<SamplePostionBean>>() {
							}.getType());
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "请求数据超时，请重试", Toast.LENGTH_SHORT).show();
			}

			// Runs after success and failure alike, so the dialog is always dismissed and the list
			// shows whatever temp holds, possibly nothing.
			adapter = new MyAdapter();
			listView.setAdapter(adapter);
			dialog.dismiss();
		}
	}
	
}
