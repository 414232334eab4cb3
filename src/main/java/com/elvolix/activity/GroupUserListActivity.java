/*
 * Shows the members of the group whose id arrives in the "groupId" intent extra. onCreate wires
 * the back bar and the list, then starts GetGroupUserTask. That task posts the login id and group
 * id in the background. Back on the UI thread, it swaps the parsed FORMLIST into the list field
 * and tells MyAdapter to redraw. MyAdapter reads the list field on every call, so replacing the
 * field is enough to refresh the rows. A reply without FORMLIST shows its ERROR text, and parse
 * failures are only printed.
 */
package com.elvolix.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telbeto.ui.R;
import com.elvolix.javabean.MsgBean;
import com.elvolix.service.PostDataService;
import com.elvolix.url.MyUrl;
import com.elvolix.utils.CommonUtils;
import com.elvolix.utils.Tool;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 群成员列表
 */
public class GroupUserListActivity extends Activity {
	private LinearLayout backLayout;
	private ListView listView;
	private String groupId;
	/**
	 * Replaced as a whole by GetGroupUserTask; it starts empty, so no rows show until the reply
	 * arrives.
	 */
	private List<MsgBean> list = new ArrayList<MsgBean>();
	private MyAdapter adapter = new MyAdapter();
	private PostDataService service = new PostDataService();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.group_user_list_layout);
		groupId = getIntent().getStringExtra("groupId");
		backLayout = (LinearLayout) findViewById(R.id.group_user_back_layout);
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView = (ListView) findViewById(R.id.group_user_listview);
		listView.setAdapter(adapter);
		new GetGroupUserTask().execute();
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
			// Each row is inflated fresh and convertView is not reused, so nothing from an earlier
			// row carries over.
			View v = View.inflate(getApplicationContext(), R.layout.group_user_item, null);
			// The logo URL is the chosen base followed by &FILENAME=<head picture
			// name>&LOGINID=<current login id>, and SmartImageView loads it itself.
			MsgBean user = list.get(position);
			((TextView) v.findViewById(R.id.group_user_name_tv)).setText(user.getPersonName());
			// 个人(A)用个人头像，其他为企业logo
			String url = "A".equals(user.getPerType()) ? MyUrl.getMyLogoUrl : MyUrl.getEnterpriseLogoUrl;
			((SmartImageView) v.findViewById(R.id.group_user_logo_iv)).setImageUrl(url + "&FILENAME=" + user.getHeadPicName()
					+ "&LOGINID=" + Tool.getNewLoginId(getApplicationContext()));
			return v;
		}
	}

	// 获取群成员
	class GetGroupUserTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("LOGINID", Tool.getNewLoginId(getApplicationContext()));
			map.put("ENCRYPEDID", groupId);
			// Only INDEX 1 is requested, so the list holds whatever that single reply returns.
			map.put("INDEX", "1");
			return service.postData(MyUrl.getAllUserFromGroup, map);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// The reply is a JSON array that CommonUtils flattens into one map; FORMLIST, when
				// present, is the member array.
				HashMap<String, Object> dataMap = CommonUtils.getObjectFromJsonArray(new JSONArray(result));
				JSONArray arrayT2 = (JSONArray) dataMap.get("FORMLIST");
				if (arrayT2 != null) {
					list = new Gson().fromJson(arrayT2.toString(), new TypeToken<List<MsgBean>>(){}.getType());
					adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(getApplicationContext(), (String) dataMap.get("ERROR"), Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
