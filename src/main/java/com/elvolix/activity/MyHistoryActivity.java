/*
 * Lists the user's history positions with the same row layout and click behavior as the collection
 * screen. onCreate reuses the apply-list layout, retitles it, wires the back button and item
 * clicks, then starts MyApplyPositionTask. The task posts the login id and a POSTYPE of "OK" off
 * the main thread and flattens the response array into one map with CommonUtils. It replaces temp
 * from FORMLIST only when SUCCESS is present. The adapter is attached afterwards, so rows and
 * clicks both read the refreshed temp.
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
import com.elvolix.utils.CommonUtils;
import com.elvolix.utils.Tool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class MyHistoryActivity extends Activity {
	private LinearLayout backLayout;
	private TextView titleTv;
	private PostDataService service = new PostDataService();
	private List<SamplePostionBean> temp = new ArrayList<SamplePostionBean>();
	private ListView listView = null;
	private MyAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_apply_list_layout);
		listView = (ListView) findViewById(R.id.my_apply_position_listview);
		titleTv = (TextView) findViewById(R.id.apply_title_text_tv);
		// The layout is shared with the apply list, so this title is what marks the screen as
		// history.
		titleTv.setText("历史岗位");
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
				// Position is a direct index into temp, since getCount returns temp.size().
				String ENCRYPEDID = temp.get(position).getEncrypedId();
				Intent i = new Intent(getApplicationContext(),
						PositionDetailedInfoActivity.class);
				i.putExtra("ENCRYPEDID", ENCRYPEDID);
				startActivity(i);
			}
		});
		new MyApplyPositionTask().execute();
	}

	class MyAdapter extends BaseAdapter {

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
			// Ids are always 0; nothing here reads them.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = View.inflate(getApplicationContext(),
					R.layout.home_postion_item, null);
			SamplePostionBean pos = temp.get(position);
			TextView posTitle = (TextView) v.findViewById(R.id.postion_title_tv);
			TextView posType = (TextView) v.findViewById(R.id.position_type_tv);
			TextView posAddress = (TextView) v
					.findViewById(R.id.position_address_tv);
			TextView posTime = (TextView) v.findViewById(R.id.position_time_tv);
			TextView posMoney = (TextView) v
					.findViewById(R.id.position_money_tv);
			ImageView posPayWay = (ImageView) v
					.findViewById(R.id.position_payway_iv);
			posTitle.setText(pos.getPosTitle());
			posType.setText(pos.getPosTypeName());
			posAddress.setText(pos.getPosWorkAddress());
			// When getCountTime returns "-1", only the text before the first space of publishTime
			// is shown, so "d t" becomes "d".
			if (!Tool.getCountTime(pos.getPublishTime()).equals("-1")) {
				posTime.setText(Tool.getCountTime(pos.getPublishTime()));
			} else {
				posTime.setText(pos.getPublishTime().split(" ")[0]);
			}

			posMoney.setText("￥" + pos.getPayment() + pos.getPayWay());

			// Must be non-null, as equals is called on it; unmatched labels fall back to the
			// day_money_pay icon.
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
			} else {
				posPayWay.setImageResource(R.drawable.day_money_pay);
			}
			return v;
		}
	}

	class MyApplyPositionTask extends AsyncTask<Void, Void, String> {
		/**
		 * Needs the activity context to show; it is created on the UI thread when the task object
		 * is built in onCreate.
		 */
		final ProgressDialog dialog = new ProgressDialog(MyHistoryActivity.this);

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
			map.put("POSTYPE", "OK");
			return service.postData(MyUrl.applyPositionOrPushedListUrl, map);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				JSONArray jsonArray = new JSONArray(result);
				// FORMLIST is read from the merged map and cast to JSONArray, so it must be stored
				// as one; a missing SUCCESS key shows the retry toast instead.
				HashMap map = CommonUtils
						.getObjectFromJsonArray(jsonArray);
				if (map.containsKey("SUCCESS")) {
					JSONArray arrayT2 = (JSONArray) map.get("FORMLIST");
					// An absent FORMLIST leaves temp as it was, so an empty history shows an empty
					// list without a message.
					if (arrayT2 != null) {// 有数据的
						Gson gson = new Gson();
						temp = gson.fromJson(arrayT2.toString(),
								new TypeToken<List<SamplePostionBean>>() {
								}.getType());
					}
				} else {
					Toast.makeText(getBaseContext(), "请求数据超时，请重试", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				// A parse failure is only logged here, with no toast, unlike the missing-SUCCESS
				// case.
				e.printStackTrace();
			}

			// Reached on every path, so the dialog is dismissed even when parsing fails.
			adapter = new MyAdapter();
			listView.setAdapter(adapter);
			dialog.dismiss();
		}
	}

}
