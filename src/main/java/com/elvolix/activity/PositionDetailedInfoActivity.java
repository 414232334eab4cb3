/*
 * Shows one position, identified by the "ENCRYPEDID" intent extra, and lets the user apply for it
 * or collect it. onCreate reports the view and requests the details. GetDetailTask parses the FORM
 * object into a DetailedPositionBean, and showPosition copies its fields into the layout's
 * TextViews and sets its coordinates as the map's location data. PositionTask serves the view
 * report, apply and collect alike: the URL comes in as the execute argument, the body is always
 * the login id plus ENCRYPEDID, and showAnswer decides whether the reply is shown.
 */
package com.elvolix.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.google.gson.Gson;
import com.telbeto.ui.MyApplication;
import com.telbeto.ui.R;
import com.elvolix.javabean.DetailedPositionBean;
import com.elvolix.service.PostDataService;
import com.elvolix.url.MyUrl;
import com.elvolix.utils.CommonUtils;
import com.elvolix.utils.Tool;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 职位详情：显示职位信息，报告浏览，报名和收藏
 */
public class PositionDetailedInfoActivity extends Activity implements View.OnClickListener {
	private LinearLayout backLayout;
	private Button applyButton;
	private Button collectButton;
	private BaiduMap baiduMap;
	/**
	 * Set once in onCreate and read by every task, so all requests name the same position.
	 */
	private String ENCRYPEDID;
	private PostDataService service = new PostDataService();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.position_detailed_info_layout);
		ENCRYPEDID = getIntent().getStringExtra("ENCRYPEDID");
		backLayout = (LinearLayout) findViewById(R.id.position_detail_back_layout);
		backLayout.setOnClickListener(this);
		applyButton = (Button) findViewById(R.id.detail_apply_button);
		applyButton.setOnClickListener(this);
		collectButton = (Button) findViewById(R.id.detail_collect_button);
		collectButton.setOnClickListener(this);
		// Only the map is kept from the MapView; its location is set later from the position's
		// coordinates.
		baiduMap = ((MapView) findViewById(R.id.detail_bmapView)).getMap();
		//先报告浏览，再取详情
		new PositionTask(false).execute(MyUrl.browsedPositionUrl);
		new GetDetailTask().execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.position_detail_back_layout:
			finish();
			break;
		case R.id.detail_apply_button:
			// A new task starts on every click, so repeated taps send repeated requests.
			new PositionTask(true).execute(MyUrl.applyPositionUrl);
			break;
		case R.id.detail_collect_button:
			new PositionTask(true).execute(MyUrl.collectPositionUrl);
			break;
		}
	}

	/**
	 * Helper for showPosition; the id must belong to a TextView in this layout.
	 */
	private void show(int id, String text) {
		((TextView) findViewById(id)).setText(text);
	}

	private void showPosition(DetailedPositionBean pos) {
		show(R.id.detail_pos_title_tv, pos.getPosTitle());
		show(R.id.detail_cmp_name_tv, pos.getCmpName());
		show(R.id.detail_credit_tv, pos.getCreditStr());
		show(R.id.detail_pos_type_tv, pos.getPosTypeName());
		// Payment and pay way are joined with no space, e.g. 150 and "/天" show as ￥150/天.
		show(R.id.detail_money_tv, "￥" + pos.getPayment() + pos.getPayWay());
		show(R.id.detail_complete_way_tv, pos.getCompletePayWay());
		show(R.id.detail_work_date_tv, pos.getPosWorkBeginDate() + " 至 " + pos.getPosWorkEndDate());
		// The count is followed by 人, e.g. 5 shows as 5人.
		show(R.id.detail_person_count_tv, pos.getPosPersonCount() + "人");
		show(R.id.detail_address_tv, pos.getPosWorkAddress());
		show(R.id.detail_distance_tv, pos.getDistance());
		show(R.id.detail_browsed_count_tv, pos.getBrowsedCount());
		show(R.id.detail_high_tv, pos.getHigh());
		show(R.id.detail_shoe_size_tv, pos.getShoeSize());
		show(R.id.detail_cloth_size_tv, pos.getClothSize());
		show(R.id.detail_health_tv, pos.getHealth());
		show(R.id.detail_gt_lang_tv, pos.getGtLang());
		show(R.id.detail_attach_person_tv, pos.getAttachPerson());
		show(R.id.detail_attach_phone_tv, pos.getAttachPhone());
		show(R.id.detail_publisher_phone_tv, pos.getPublisherPhone());
		show(R.id.detail_content_tv, pos.getPosContent());
		//工作地点显示在地图上，坐标是文本，无法解析时不显示
		try {
			// parseDouble throws NumberFormatException on non-numeric text and
			// NullPointerException on null. Both are RuntimeExceptions, so either one leaves the
			// map unchanged while the text fields stay filled.
			baiduMap.setMyLocationData(new MyLocationData.Builder()
					.latitude(Double.parseDouble(pos.getLat()))
					.longitude(Double.parseDouble(pos.getLng())).build());
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	//获取职位详情
	class GetDetailTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("LOGINID", Tool.getNewLoginId(getApplicationContext()));
			map.put("ENCRYPEDID", ENCRYPEDID);
			// The stored coordinates go with the request; when none are stored, empty strings are
			// sent.
			map.put("LAT", MyApplication.prefrence.getString("LAT", ""));
			map.put("LNG", MyApplication.prefrence.getString("LNG", ""));
			return service.postData(MyUrl.getPosDetailedInfoUrl, map);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				HashMap resMap = CommonUtils.getObjectFromJsonArray(new JSONArray(result));
				if (resMap.containsKey("SUCCESS")) {
					// The FORM value is turned back into JSON text with toString and handed to
					// Gson.
					showPosition(new Gson().fromJson(resMap.get("FORM").toString(), DetailedPositionBean.class));
				} else {
					Toast.makeText(getApplicationContext(), resMap.get("ERROR") + "", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	//浏览、报名、收藏：提交LOGINID和ENCRYPEDID，showAnswer为true时显示服务器的回答
	class PositionTask extends AsyncTask<String, Void, String> {
		/**
		 * False for the view report, whose reply is ignored; true for apply and collect.
		 */
		private boolean showAnswer;

		PositionTask(boolean showAnswer) {
			this.showAnswer = showAnswer;
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("LOGINID", Tool.getNewLoginId(getApplicationContext()));
			map.put("ENCRYPEDID", ENCRYPEDID);
			// params[0] is the endpoint URL chosen by the caller.
			return service.postData(params[0], map);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Returns before parsing, so a failed view report stays silent.
			if (!showAnswer) {
				return;
			}
			try {
				HashMap resMap = CommonUtils.getObjectFromJsonArray(new JSONArray(result));
				if (resMap.containsKey("SUCCESS")) {
					// Concatenating with "" turns a missing value into the text "null" rather than
					// failing.
					Toast.makeText(getApplicationContext(), resMap.get("SUCCESS") + "", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), resMap.get("ERROR") + "", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
