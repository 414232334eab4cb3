/*
 * Lists positions pushed to the user and lets them accept or decline one. onCreateView starts
 * GetPushListTask. Tapping a row starts HasSeeTask, which marks the invitation as seen, reloads
 * the list, then asks accept or decline in a dialog. The answer goes through AcceptOrRejectTask,
 * which shows the server's message and reloads the list again. Every task posts the stored login
 * id, and the post-execution steps check getActivity because the fragment may be detached by the
 * time a reply arrives.
 */
package com.elvolix.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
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

/**
 * 职位邀请：推送给我的职位，点击后标记为已查看，并选择接受或拒绝
 */
public class PositionInviteFragment extends Fragment {
	private ListView listView;
	/**
	 * Replaced as a whole by each GetPushListTask reply; the adapter and the click listener read
	 * this field, so both always see the latest list.
	 */
	private List<SamplePostionBean> list = new ArrayList<SamplePostionBean>();
	private MyAdapter adapter = new MyAdapter();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.position_invite_fragment, container, false);
		listView = (ListView) view.findViewById(R.id.position_invite_listview);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row index maps straight into the list, because the adapter shows list
				// entries in order with no header.
				new HasSeeTask().execute(list.get(position).getEncrypedId());
			}
		});
		new GetPushListTask().execute();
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
			// Rows are inflated fresh each time, so a marker made visible for one row never shows
			// on another.
			View v = View.inflate(getActivity(), R.layout.home_postion_item, null);
			SamplePostionBean pos = list.get(position);
			((TextView) v.findViewById(R.id.postion_title_tv)).setText(pos.getPosTitle());
			((TextView) v.findViewById(R.id.position_type_tv)).setText(pos.getPosTypeName());
			((TextView) v.findViewById(R.id.position_address_tv)).setText(pos.getPosWorkAddress());
			// 未查看 / 已查看
			((TextView) v.findViewById(R.id.position_time_tv)).setText(pos.getPosWorkBeginDate() + "  " + pos.getEmployState());
			((TextView) v.findViewById(R.id.position_money_tv)).setText("￥" + pos.getPayment() + pos.getPayWay());
			// Only invitations whose state is exactly 未查看 (not yet viewed) get the marker.
			if ("未查看".equals(pos.getEmployState())) {
				v.findViewById(R.id.home_hot_imageview).setVisibility(View.VISIBLE);
			}
			return v;
		}
	}

	/** 服务器返回的提示：SUCCESS或ERROR的内容 */
	private String message(String result) {
		try {
			HashMap<String, Object> map = CommonUtils.getObjectFromJsonArray(new JSONArray(result));
			// SUCCESS wins when both keys exist, and with neither key the result is null. When
			// parsing fails, including on a non-JSON reply, the fixed text 网络错误 is returned
			// instead.
			return (String) (map.containsKey("SUCCESS") ? map.get("SUCCESS") : map.get("ERROR"));
		} catch (Exception e) {
			e.printStackTrace();
			return "网络错误";
		}
	}

	// 获取推送给我的职位
	class GetPushListTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("LOGINID", Tool.getNewLoginId(getActivity()));
			// POSTYPE P is the value this task sends to the shared apply-or-pushed endpoint.
			map.put("POSTYPE", "P");
			return new PostDataService().postData(MyUrl.applyPositionOrPushedListUrl, map);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				HashMap<String, Object> dataMap = CommonUtils.getObjectFromJsonArray(new JSONArray(result));
				JSONArray arrayT2 = (JSONArray) dataMap.get("FORMLIST");
				if (arrayT2 != null) {
					// The adapter reads the field on each call, so assigning a new list before
					// notifyDataSetChanged is enough.
					list = new Gson().fromJson(arrayT2.toString(), new TypeToken<List<SamplePostionBean>>(){}.getType());
					adapter.notifyDataSetChanged();
				} else if (getActivity() != null) {
					Toast.makeText(getActivity(), (String) dataMap.get("ERROR"), Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 标记为已查看，然后选择接受或拒绝
	class HasSeeTask extends AsyncTask<String, Void, String> {
		/**
		 * Set in doInBackground and read in onPostExecute and by the dialog buttons; AsyncTask
		 * runs these in that order, so the field is filled before it is used.
		 */
		private String encrypedId;

		@Override
		protected String doInBackground(String... params) {
			encrypedId = params[0];
			Map<String, String> map = new HashMap<String, String>();
			map.put("LOGINID", Tool.getNewLoginId(getActivity()));
			map.put("ENCRYPEDID", encrypedId);
			return new PostDataService().postData(MyUrl.applyerHasSeePushPositionUrl, map);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// When the fragment is detached there is neither a reload nor a dialog, since both
			// need the activity.
			if (getActivity() == null) {
				return;
			}
			// The dialog opens regardless of what the seen request returned.
			new GetPushListTask().execute();
			new AlertDialog.Builder(getActivity()).setTitle("职位邀请").setMessage("是否接受该职位？")
					.setPositiveButton("接受", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Y accepts; the negative button sends N.
							new AcceptOrRejectTask().execute(encrypedId, "Y");
						}
					}).setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							new AcceptOrRejectTask().execute(encrypedId, "N");
						}
					}).show();
		}
	}

	// 接受(Y)或拒绝(N)推送的职位
	class AcceptOrRejectTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("LOGINID", Tool.getNewLoginId(getActivity()));
			map.put("ENCRYPEDID", params[0]);
			// params[0] is the invitation id and params[1] the Y or N answer, in the order the
			// dialog passes them.
			map.put("ISACCEPT", params[1]);
			return new PostDataService().postData(MyUrl.applyerAcceptOrRejectPushUrl, map);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (getActivity() != null) {
				// Shows the server's text and reloads, so the list reflects the answer.
				Toast.makeText(getActivity(), message(result), Toast.LENGTH_SHORT).show();
				new GetPushListTask().execute();
			}
		}
	}
}
