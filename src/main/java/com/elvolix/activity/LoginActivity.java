/*
 * Entry screen that leads to MainActivity by one of four paths: phone and password login, WXSignIn
 * login, guest entry, or automatic entry when a login id is already stored. Password and WXSignIn
 * logins post to the server in background tasks. On success, saveLogin stores the login id, the
 * password and a "suibian" flag, then loginChatToMain signs into EMChatManager with the stored
 * password and opens MainActivity. A WXSignIn account whose HASPHONE is "N" instead signs into
 * chat and moves to PhoneActivity. The "suibian" preference is written as "1" for guests, "2" for
 * an incomplete resume and "0" otherwise.
 */
package com.elvolix.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.telbeto.ui.MyApplication;
import com.telbeto.ui.R;
import com.elvolix.service.GetNewTokenService;
import com.elvolix.service.PostDataService;
import com.elvolix.url.MyUrl;
import com.elvolix.utils.CommonUtils;
import com.elvolix.utils.Tool;
import com.umeng.socialize.weixin.WXSignIn;

import framework.Base64;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * 启动页:手机号登录、微信登录、注册入口和"随便看看";已登录过的用户刷新LOGINID后直接进入主界面
 */
public class LoginActivity extends Activity implements OnClickListener {

	private EditText phoneEt;
	private EditText passwordEt;
	private Button loginBt;
	private Button weixinBt;
	private TextView registTv;
	private TextView suibianTv;
	/**
	 * Shared by LoginTask and ThreeLoginTask for their posts.
	 */
	private PostDataService service = new PostDataService();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_layout);

		phoneEt = (EditText) findViewById(R.id.login_phone_et);
		passwordEt = (EditText) findViewById(R.id.login_password_et);
		loginBt = (Button) findViewById(R.id.login_bt);
		loginBt.setOnClickListener(this);
		weixinBt = (Button) findViewById(R.id.login_weixin_bt);
		weixinBt.setOnClickListener(this);
		registTv = (TextView) findViewById(R.id.login_regist_tv);
		registTv.setOnClickListener(this);
		suibianTv = (TextView) findViewById(R.id.login_suibian_tv);
		suibianTv.setOnClickListener(this);

		//已登录过:刷新LOGINID后进入主界面
		String loginId = Tool.getNewLoginId(getApplicationContext());
		// The refresh starts only when Tool returns a stored id; with null the screen waits for
		// user input.
		if (loginId != null) {
			new NewTokenTask().execute(loginId);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_bt:
			// Sends the raw entered values with no check on the device, so empty fields reach the
			// server as empty strings.
			Map<String, String> map = new HashMap<String, String>();
			map.put("strLoginName", phoneEt.getText().toString());
			map.put("strPassword", passwordEt.getText().toString());
			map.put("DEVICEID", Tool.getDeviceId(getApplicationContext()));
			map.put("DEVICETYPE", "android");
			new LoginTask().execute(map);
			break;
		case R.id.login_regist_tv:
			startActivity(new Intent(getApplicationContext(), RegistActivity.class));
			break;
		case R.id.login_suibian_tv:
			//游客身份进入
			MyApplication.prefrence.edit().putString("suibian", "1").commit();
			toMain();
			break;
		case R.id.login_weixin_bt:
			// The listener posts the returned open id and nickname to the third-party login
			// endpoint, or shows the error message.
			WXSignIn.signIn(this, new WXSignIn.Listener() {

				@Override
				public void onComplete(String openId, String nickName) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("OPENID", openId);
					map.put("NICKNAME", nickName);
					new ThreeLoginTask().execute(map);
				}

				@Override
				public void onError(String message) {
					Toast.makeText(getApplicationContext(), message, 0).show();
				}
			});
			break;
		default:
			break;
		}
	}

	// 保存LOGINID和密码,简历标志位决定"suibian"
	private void saveLogin(String loginId, String password) {
		// Order matters: loginChatToMain later reads "password" back from preferences, so it must
		// be stored before that call.
		Tool.writeToSharedPreferences(loginId);
		MyApplication.prefrence.edit().putString("password", password).commit();
		// Decodes the login id with Base64 and takes its fifth dash-separated field; only "1"
		// there counts as a complete resume.
		String isFlag = Base64.decode(loginId).split("-")[4];
		if (!isFlag.equals("1")) {
			Toast.makeText(getApplicationContext(), "请先完善个人简历", 0).show();
			MyApplication.prefrence.edit().putString("suibian", "2").commit();
		} else {
			MyApplication.prefrence.edit().putString("suibian", "0").commit();
		}
	}

	// 登录环信后进入主界面
	private void loginChatToMain() {
		// The chat login is asynchronous and its result is only printed, so MainActivity opens
		// whether or not chat sign-in succeeds.
		loginChat(Tool.getPerHxIdByLoginId(getApplicationContext()), MyApplication.prefrence.getString("password", ""));
		toMain();
	}

	private void loginChat(String hxId, String password) {
		// The callbacks only print; no UI change depends on them.
		EMChatManager.getInstance().login(hxId, password, new EMCallBack() {

					@Override
					public void onSuccess() {
						System.out.println("登录环信成功");
					}

					@Override
					public void onProgress(int progress, String status) {
					}

					@Override
					public void onError(int code, String message) {
						System.out.println("登录环信失败:" + message);
					}
				});
	}

	private void toMain() {
		startActivity(new Intent(getApplicationContext(), MainActivity.class));
		// finish removes the login screen, so Back from MainActivity does not return here.
		finish();
	}

	class LoginTask extends AsyncTask<Map<String, String>, Integer, String> {
		/**
		 * Created with the task, so each login click gets its own dialog; it is dismissed before
		 * parsing, so it closes on any reply.
		 */
		ProgressDialog dialog = new ProgressDialog(LoginActivity.this);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage("正在登录...");
			dialog.show();
		}

		@Override
		protected String doInBackground(Map<String, String>... params) {
			return service.postData(MyUrl.loginUrl, params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();
			try {
				HashMap<String, Object> map = CommonUtils.getObjectFromJsonArray(new JSONArray(result));
				// Success is judged by the presence of the SUCCESS key; the reply's LOGINID and
				// the password still in the field are what get saved.
				if (map.containsKey("SUCCESS")) {
					saveLogin((String) map.get("LOGINID"), passwordEt.getText().toString());
					loginChatToMain();
				} else {
					Toast.makeText(getApplicationContext(), (String) map.get("ERROR"), 0).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	class ThreeLoginTask extends AsyncTask<Map<String, String>, Integer, String> {

		@Override
		protected String doInBackground(Map<String, String>... params) {
			return service.postData(MyUrl.threeLoginUrl, params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				HashMap<String, Object> map = CommonUtils.getObjectFromJsonArray(new JSONArray(result));
				// ERROR wins over any other key; otherwise HASPHONE "N" picks the phone-binding
				// path and every other value logs in normally.
				if (map.containsKey("ERROR")) {
					Toast.makeText(getApplicationContext(), (String) map.get("ERROR"), 0).show();
				} else if ("N".equals(map.get("HASPHONE"))) {
					//未绑定手机号:登录环信后先绑定
					loginChat(Tool.getPerHxIdByLoginId((String) map.get("LOGINID")), (String) map.get("PASSWORD"));
					// The account is not saved here; the login id and password travel to
					// PhoneActivity as extras instead.
					Intent i = new Intent(getApplicationContext(), PhoneActivity.class);
					i.putExtra("LOGINID", (String) map.get("LOGINID"));
					i.putExtra("PASSWORD", (String) map.get("PASSWORD"));
					startActivity(i);
					finish();
				} else {
					saveLogin((String) map.get("LOGINID"), (String) map.get("PASSWORD"));
					loginChatToMain();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	class NewTokenTask extends AsyncTask<String, Integer, Void> {

		@Override
		protected Void doInBackground(String... params) {
			// Runs the refresh on the background thread; onPostExecute fires only after it
			// returns, so the chat login and MainActivity always follow the refresh, whatever its
			// outcome.
			new GetNewTokenService().getNewTokenWay(params[0]);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			loginChatToMain();
		}
	}
}
