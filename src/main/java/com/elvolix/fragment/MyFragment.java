/*
 * The "my" tab shows the user's name and round avatar and opens one activity per entry row. Each
 * onResume first shows the name cached in preferences, then starts two background tasks to refresh
 * it. GetUserNameTask reads the applicant name from the resume endpoint and writes it back to the
 * cache. LoadLogoTask downloads the avatar and rounds it. Clicks are dispatched by position: the
 * clicked row's index in layoutIds picks the activity at the same index in activities.
 */
package com.elvolix.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telbeto.ui.MyApplication;
import com.telbeto.ui.R;
import com.elvolix.activity.MsgListActivity;
import com.elvolix.activity.MyApplyActivity;
import com.elvolix.activity.MyCollectActivity;
import com.elvolix.activity.MyHistoryActivity;
import com.elvolix.activity.MyMoneyActivity;
import com.elvolix.activity.SettingActivity;
import com.elvolix.activity.ShowOfferActivity;
import com.elvolix.activity.SuggestionActivity;
import com.elvolix.javabean.UserBean;
import com.elvolix.service.PostDataService;
import com.elvolix.url.MyUrl;
import com.elvolix.utils.CommonUtils;
import com.elvolix.utils.RoundImageView;
import com.elvolix.utils.Tool;
import com.elvolix.view.ImageViewTool;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * "我的"页面：用户名、头像和各个入口
 */
public class MyFragment extends Fragment implements View.OnClickListener {

	private ImageView logoIv;
	private TextView userNameTv;
	private ImageViewTool tool = new ImageViewTool();
	private PostDataService service = new PostDataService();

	//入口布局及其打开的页面
	private int[] layoutIds = { R.id.my_offer_layout, R.id.my_apply_layout, R.id.my_collect_layout,
			R.id.my_history_layout, R.id.my_money_layout, R.id.my_msg_layout, R.id.my_setting_layout,
			R.id.my_suggestion_layout };
	private Class<?>[] activities = { ShowOfferActivity.class, MyApplyActivity.class, MyCollectActivity.class,
			MyHistoryActivity.class, MyMoneyActivity.class, MsgListActivity.class, SettingActivity.class,
			SuggestionActivity.class };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.my_fragment, container, false);
		logoIv = (ImageView) view.findViewById(R.id.my_fragment_logo_iv);
		userNameTv = (TextView) view.findViewById(R.id.my_fragment_name_tv);
		for (int id : layoutIds) {
			// Every entry row shares the fragment as its listener, and onClick tells them apart by
			// id.
			view.findViewById(id).setOnClickListener(this);
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		//先显示保存的用户名，再从简历刷新用户名和头像
		userNameTv.setText(MyApplication.prefrence.getString("userName", ""));
		new GetUserNameTask().execute();
		new LoadLogoTask().execute();
	}

	@Override
	public void onClick(View v) {
		// Scans the whole table without stopping at a match, so an id listed twice would open two
		// activities.
		for (int i = 0; i < layoutIds.length; i++) {
			if (v.getId() == layoutIds[i]) {
				startActivity(new Intent(getActivity(), activities[i]));
			}
		}
	}

	//从简历中取用户名
	class GetUserNameTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("LOGINID", Tool.getNewLoginId(getActivity()));
			// The resume endpoint is used here only to read the applicant name from its FORM
			// object.
			return service.postData(MyUrl.editMyOfferUrl, map);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				HashMap resMap = CommonUtils.getObjectFromJsonArray(new JSONArray(result));
				// 游客没有简历，保留已显示的用户名
				if (resMap.containsKey("SUCCESS")) {
					UserBean userBean = new Gson().fromJson(resMap.get("FORM").toString(), UserBean.class);
					// Cached so the next onResume can show the name before the network answers.
					MyApplication.prefrence.edit().putString("userName", userBean.getApplyerName()).commit();
					userNameTv.setText(userBean.getApplyerName());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	//加载头像
	class LoadLogoTask extends AsyncTask<Void, Void, Bitmap> {
		@Override
		protected Bitmap doInBackground(Void... params) {
			// Only the login id is appended; no file name is sent for the user's own avatar.
			String url = MyUrl.getMyLogoUrl + "&LOGINID=" + Tool.getNewLoginId(getActivity());
			return tool.getImageFromUrl(url);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// A null download keeps whatever image is already shown.
			if (result != null) {
				logoIv.setImageBitmap(RoundImageView.toRoundBitmap(result));
			}
		}
	}
}
