/*
 * Shows the user's system messages. One adapter over the list field is bound at creation, and
 * GetSystemInfoListTask posts the login id while a progress dialog shows. Its result replaces the
 * list and notifies the adapter. Tapping a row opens MyBorwserActivity with that row's encrypted
 * id under the "flag" extra.
 */
package com.elvolix.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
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
import com.elvolix.javabean.SystemInfoBean;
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

/**
 * 我的消息列表
 */
public class MsgListActivity extends Activity {
	private LinearLayout backLayout;// 返回按钮
	private ListView listView;

	/**
	 * Starts empty, and the task replaces it rather than appending to it. The adapter and the
	 * click handler read this field on every call, so both see the new list.
	 */
	private List<SystemInfoBean> list = new ArrayList<SystemInfoBean>();
	private MyAdapter adapter = new MyAdapter();

	private PostDataService service = new PostDataService();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.msg_list_layout);

		backLayout = (LinearLayout) findViewById(R.id.my_msg_back_layout);
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView = (ListView) findViewById(R.id.notification_listview);
		listView.setBackgroundColor(Color.parseColor("#ffffff"));
		listView.setDividerHeight(0);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 打开消息详情页面
				Intent i = new Intent(getApplicationContext(),
						MyBorwserActivity.class);
				// position indexes the current list, which matches the rows on screen because the
				// adapter reads the same field.
				i.putExtra("flag", list.get(position).getEncrypedId());
				startActivity(i);
			}

		});

		// 获取系统消息列表
		new GetSystemInfoListTask().execute();
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; the click handler works from position, not id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = View.inflate(getApplicationContext(),
					R.layout.notifaction_item, null);
			SystemInfoBean bean = list.get(position);
			ImageView view = (ImageView) v
					.findViewById(R.id.notification_flag_image_iv);
			TextView title = (TextView) v
					.findViewById(R.id.notifaction_title_tv);
			title.setText(bean.getTitle());
			return v;
		}

	}

	class GetSystemInfoListTask extends AsyncTask<Void, Void, String> {
		/**
		 * The dialog is created along with the task object, with the activity as its context, and
		 * is shown before the request starts.
		 */
		ProgressDialog dialog = new ProgressDialog(MsgListActivity.this);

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
			return service.postData(MyUrl.getSystemInfoUrl, map);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();
			// A null or empty response skips parsing and leaves the list as it was; the dialog has
			// already been dismissed in every case.
			if (result != null && !result.equals("")) {
				try {
					// 将得到的数据转换为json数组
					JSONArray jsonArray = new JSONArray(result);
					//将数据转化成MAP
					HashMap<String, Object> dataMap = CommonUtils.getObjectFromJsonArray(jsonArray);
					// The cast expects FORMLIST to hold a JSONArray. A missing key gives null and
					// leaves the list unchanged.
					JSONArray arrayT2 = (JSONArray) dataMap.get("FORMLIST");
					if (arrayT2 != null) {
						//用GSON来匹配得到的数据
						Gson gson = new Gson();
						list = gson.fromJson(arrayT2.toString(),
								new TypeToken<List<SystemInfoBean>>() {
								}.getType());
						adapter.notifyDataSetChanged();
					}

				} catch (JSONException e) {
					// A malformed response is only logged, and the earlier list stays shown; on
					// the first load that list is empty.
					e.printStackTrace();
				}
			}
		}
	}
}
