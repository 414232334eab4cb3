/*
 * Registers a user with a phone number, a password entered twice and an SMS captcha, and posts the
 * first location fix with the request. Both buttons share onClick, which checks the number against
 * a mobile-number pattern before posting either the captcha request or the registration. A
 * successful captcha reply starts a Timer whose task counts timeCount down and passes each value
 * to myHandler, which updates the captcha button on the UI thread. A successful registration
 * chains a LoginTask with the same credentials. That task stores the returned login id and the
 * password, then opens LoginActivity.
 */
package com.elvolix.activity;

import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.telbeto.ui.MyApplication;
import com.telbeto.ui.R;
import com.elvolix.service.PostDataService;
import com.elvolix.url.MyUrl;
import com.elvolix.utils.Tool;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistActivity extends Activity implements OnClickListener {

	private EditText phoneNumEt;
	private EditText firstPwEt;
	private EditText secondPwEt;
	private EditText captchaEt;
	private Button getCaptchaBt;
	private Button registBt;
	private PostDataService service = new PostDataService();
	boolean isFirstIn = true;
	private TextView registTextView;
	LocationClient myLocationClient = null;
	MyLocationListener myLocationListener = null;
	BaiduMap baiduMap = null;
	MapView mMapView = null;
	/**
	 * Both stay 0.0 until the first fix arrives, so a registration sent earlier posts LAT and LNG
	 * as 0.0.
	 */
	double myLatitude;
	double myLongtitue;
	private LinearLayout backLayout;
	/**
	 * Seconds left in the captcha countdown; the timer task decrements it and myHandler resets it
	 * to 100 once it reaches zero.
	 */
	private int timeCount=100;
	/**
	 * A new timer is made for each successful captcha reply and is cancelled when the count
	 * reaches zero or in onDestroy.
	 */
	private Timer timer;
	private String addressCity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.regist_layout);
		init();

	}

	private void init() {
		registTextView = (TextView) findViewById(R.id.user_scheme_textview);

		registTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(),
						UserSchemeActivity.class);
				startActivity(i);
			}
		});

		backLayout = (LinearLayout) findViewById(R.id.regist_back_layout);
		backLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		phoneNumEt = (EditText) findViewById(R.id.regist_phone_et);
		firstPwEt = (EditText) findViewById(R.id.regist_first_password_et);
		secondPwEt = (EditText) findViewById(R.id.regist_second_password_et);
		captchaEt = (EditText) findViewById(R.id.regist_captcha_et);
		getCaptchaBt = (Button) findViewById(R.id.get_captcha_bt);
		getCaptchaBt.setOnClickListener(this);

		registBt = (Button) findViewById(R.id.regist_bt);
		registBt.setOnClickListener(this);

		mMapView = (MapView) findViewById(R.id.ibmapView);
		baiduMap = mMapView.getMap();

		initLocation();
	}

	private void initLocation() {
		myLocationClient = new LocationClient(getApplicationContext());
		myLocationListener = new MyLocationListener();
		myLocationClient.registerLocationListener(myLocationListener);
		LocationClientOption locationClientOption = new LocationClientOption();
		locationClientOption.setCoorType("bd09ll");
		// 反解析
		locationClientOption.setIsNeedAddress(true);
		// 打开GPS
		locationClientOption.setOpenGps(true);
		// A scan span of 1000 ms asks for repeated fixes, so onReceiveLocation keeps firing while
		// the client is started.
		locationClientOption.setScanSpan(1000);
		myLocationClient.setLocOption(locationClientOption);

	}

	@Override
	public void onResume() {
		super.onResume();
		baiduMap.setMyLocationEnabled(true);
		// The guard stops the client from being started twice when the screen resumes again;
		// onDestroy stops it.
		if (!myLocationClient.isStarted()) {
			myLocationClient.start();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		baiduMap.setMyLocationEnabled(false);
		if (myLocationClient.isStarted()) {
			myLocationClient.stop();
		}
		// Cancelling stops the countdown task from posting to myHandler after the activity is
		// gone.
		if (timer != null) {
			timer.cancel();
		}
	}

	public boolean isMobileNO(String mobiles) {
		// Matches exactly 11 digits that begin with 13, 14, 17 or 18 plus any digit, or with 15
		// plus any digit but 4. For example, 13812345678 matches, while 15412345678 and 1381234567
		// do not.
		Pattern p = Pattern
				.compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	@Override
	public void onClick(View v) {
		String phoneNum = phoneNumEt.getText().toString();
		// The check runs for both buttons, so an invalid number blocks the captcha request and the
		// registration alike.
		if (!isMobileNO(phoneNum)) {
			new Builder(this).setTitle("兼职快车提示").setMessage("你输入了不合法的手机号")
					.show();
		} else {
			switch (v.getId()) {
			case R.id.get_captcha_bt:
				Map<String, String> captChaMap = new HashMap<String, String>();
				captChaMap.put("PHONENUM", phoneNum);
				new GetCaptchaTask().execute(captChaMap);
				break;

			case R.id.regist_bt:
				// A password mismatch stops here without sending a request; matching passwords are
				// sent exactly as typed.
				if (!firstPwEt.getText().toString().equals(secondPwEt.getText().toString())) {
					Toast.makeText(getApplicationContext(), "前后密码输入不一致,请重新输入", 0).show();
					break;
				}
				Map<String, String> registMap = new HashMap<String, String>();
				registMap.put("strLoginName", phoneNum);
				registMap.put("strPassword", firstPwEt.getText().toString());
				registMap.put("strCaptCha", captchaEt.getText().toString());
				// These are the coordinates captured from the first fix, turned into strings.
				registMap.put("LAT", String.valueOf(myLatitude));
				registMap.put("LNG", String.valueOf(myLongtitue));
				new RegistTask().execute(registMap);
				break;
			default:
				break;
			}
		}
	}

	class RegistTask extends AsyncTask<Map<String, String>, Integer, String> {
		/**
		 * Each task owns a dialog made with the activity context, shown in onPreExecute and
		 * dismissed when the reply arrives.
		 */
		ProgressDialog dialog = new ProgressDialog(RegistActivity.this);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage("正在注册...");
			dialog.show();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();
			System.out.println(result);
			try {
				JSONArray jsonArray = new JSONArray(result);
				// Only the first element is checked: a SUCCESS key means the user is registered,
				// and otherwise its ERROR text is shown. Parse failures are only printed.
				JSONObject obj = jsonArray.getJSONObject(0);
				if (obj.has("SUCCESS")) {
					Toast.makeText(getApplicationContext(), "注册成功", 0).show();
					final Map<String, String> map = new HashMap<String, String>();
					map.put("strLoginName", phoneNumEt.getText().toString());
					map.put("strPassword", firstPwEt.getText().toString());
					map.put("DEVICEID",
							Tool.getDeviceId(getApplicationContext()));
					map.put("DEVICETYPE", "android");
					// Logs in at once, reusing the phone number and first password still held in
					// the fields plus the device id and type.
					new LoginTask().execute(map);
				} else {
					Toast.makeText(getApplicationContext(),
							obj.getString("ERROR"), 0).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected String doInBackground(Map<String, String>... params) {
			return service.postData(MyUrl.registUrl, params[0]);
		}

	}

	class GetCaptchaTask extends AsyncTask<Map<String, String>, Integer, String> {
		ProgressDialog dialog = new ProgressDialog(RegistActivity.this);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage("正在发送验证码...");
			dialog.show();

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();
			try {
				JSONArray jsonArray = new JSONArray(result);
				if (jsonArray.getJSONObject(0).has("SUCCESS")) {
					Toast.makeText(getApplicationContext(), "验证码发送成功,请查收!", 0)
							.show();
					// count down once per second on the captcha button
					timer = new Timer();
					MyTask task = new MyTask();
					// Runs first after 1 ms and then every 1000 ms, and each run posts the current
					// count.
					timer.scheduleAtFixedRate(task, 1, 1000);
				} else {
					Toast.makeText(getApplicationContext(),
							jsonArray.getJSONObject(0).getString("ERROR"), 0)
							.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected String doInBackground(Map<String, String>... params) {
			return service.postData(MyUrl.captchaUrl, params[0]);
		}

	}

	/**
	 * Built on the UI thread with the activity, so handleMessage runs there; only what 1 is acted
	 * on.
	 */
	Handler myHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				Bundle b = msg.getData();
				// A count above zero keeps the button disabled and shows the seconds left, e.g.
				// count 42 shows 剩余42秒. Zero restores the label, enables the button again and
				// resets timeCount for the next request.
				if (b.getInt("count")>0) {
					getCaptchaBt.setEnabled(false);
					getCaptchaBt.setText("剩余"+b.getInt("count")+"秒");
				}else {
					timeCount=100;
					getCaptchaBt.setText("获取验证码");
					getCaptchaBt.setEnabled(true);
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	class LoginTask extends AsyncTask<Map<String, String>, Integer, String> {
		ProgressDialog dialog = new ProgressDialog(RegistActivity.this);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage("正在登录...");
			dialog.show();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();
			try {
				JSONArray jsonArray = new JSONArray(result);
				JSONObject object = jsonArray.getJSONObject(0);
				if (object.has("SUCCESS")) {
					// The login id is read from the second element, so a SUCCESS reply with only
					// one element throws into the catch and is only printed.
					String LOGINID = jsonArray.getJSONObject(1).getString("LOGINID");
					System.out.println("登录LOGINID:"+ LOGINID);
					Tool.writeToSharedPreferences(LOGINID);
					// Stores the password as typed, and sets suibian to "0", the key that
					// PhoneActivity sets to "0" or "2".
					MyApplication.prefrence.edit().putString("password", firstPwEt.getText().toString()).commit();
					MyApplication.prefrence.edit().putString("suibian", "0").commit();
					Intent i = new Intent(getApplicationContext(),LoginActivity.class);
					startActivity(i);
					finish();
				} else {
					Toast.makeText(getApplicationContext(),	object.getString("ERROR"), 0).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected String doInBackground(Map<String, String>... params) {
			return service.postData(MyUrl.loginUrl, params[0]);
		}

	}

	private class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Every fix moves the location marker on the map, using the fix radius as its
			// accuracy.
			MyLocationData data = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					.latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			baiduMap.setMyLocationData(data);
			// only the first fix is kept for registration
			if (isFirstIn) {
				myLatitude = location.getLatitude();
				myLongtitue = location.getLongitude();
				isFirstIn = false;
			}
		}

	}
	private class MyTask extends TimerTask{

		@Override
		public void run() {
			Message message = new Message();
			message.what = 1;
			Bundle b = new Bundle();
			// With post-decrement the message carries the value before decrementing. The posted
			// counts run 100, 99, down to 0, and timeCount sits at -1 until the handler resets it.
			int count = timeCount--;
			b.putInt("count", count);
			message.setData(b);		
			// This runs on the timer thread, so every button change is left to myHandler.
			myHandler.sendMessage(message);
			if (count == 0) {
				// Cancelling inside the task stops later runs; the zero message has already been
				// sent and restores the button.
				timer.cancel();
			}
		}
		
	}
}
