/*
 * Lists the groups the user belongs to, with unread counts, and opens ChatActivity for a tapped
 * group. onCreateView wires the list and starts GetGroupListTask. That task posts the login id and
 * parses FORMLIST into GroupBean objects. It swaps them into the list field that MyAdapter and the
 * click handler both read. A reply without FORMLIST shows its ERROR text while attached, and parse
 * failures are only printed.
 */
package com.elvolix.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telbeto.ui.R;
import com.elvolix.activity.ChatActivity;
import com.elvolix.javabean.GroupBean;
import com.elvolix.service.PostDataService;
import com.elvolix.url.MyUrl;
import com.elvolix.utils.CommonUtils;
import com.elvolix.utils.Tool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 工作群组：我所在的群组及未读消息数，点击进入群聊
 */
public class WorkGroupFragment extends Fragment {
	private ListView listView;
	/**
	 * Empty until the task finishes, so taps before then have no rows to hit.
	 */
	private List<GroupBean> list = new ArrayList<GroupBean>();
	private MyAdapter adapter = new MyAdapter();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.work_group_fragment, container, false);
		listView = (ListView) view.findViewById(R.id.work_group_listview);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent(getActivity(), ChatActivity.class);
				// The group's GroupHxId travels under the "groupId" key, and its name under
				// "groupName".
				i.putExtra("groupId", list.get(position).getGroupHxId());
				i.putExtra("groupName", list.get(position).getGroupName());
				startActivity(i);
			}
		});
		new GetGroupListTask().execute();
		return view;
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
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row per call, with the unread badge made visible only below, so no row
			// inherits another row's badge.
			View v = View.inflate(getActivity(), R.layout.work_group_item, null);
			GroupBean group = list.get(position);
			((TextView) v.findViewById(R.id.work_group_name_tv)).setText(group.getGroupName());
			((TextView) v.findViewById(R.id.work_group_info_tv)).setText(group.getPosType() + "  " + group.getBeginDate() + "  " + group.getWorkPlace());
			TextView msgNo = (TextView) v.findViewById(R.id.work_group_msg_no_tv);
			// Counts of zero or less leave the badge as the layout defines it; a count of 3 shows
			// "3".
			if (group.getMsgNo() > 0) {
				msgNo.setText(group.getMsgNo() + "");
				msgNo.setVisibility(View.VISIBLE);
			}
			return v;
		}
	}

	// 获取我所在的群组
	class GetGroupListTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("LOGINID", Tool.getNewLoginId(getActivity()));
			// The login id is the only parameter sent.
			return new PostDataService().postData(MyUrl.getAllGroupUrl, map);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				HashMap<String, Object> dataMap = CommonUtils.getObjectFromJsonArray(new JSONArray(result));
				JSONArray arrayT2 = (JSONArray) dataMap.get("FORMLIST");
				if (arrayT2 != null) {
					// Replacing the field and then notifying is enough, because MyAdapter reads it
					// on each call.
					list = new Gson().fromJson(arrayT2.toString(), new TypeToken<List<GroupBean>>(){}.getType());
					adapter.notifyDataSetChanged();
				} else if (getActivity() != null) {
					Toast.makeText(getActivity(), (String) dataMap.get("ERROR"), Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
