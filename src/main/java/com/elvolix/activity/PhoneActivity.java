/*
 * Collects a phone number for the account whose login id and password arrive in the launching
 * intent, and posts the number together with the login id. The confirm button starts a MyTask,
 * which builds the request in the background and parses the JSON reply on the UI thread. On
 * success it stores the login id and a fixed password in preferences, and it records a resume flag
 * read from the decoded stored login id. It then shows a dialog whose button opens MainActivity
 * and closes this screen.
 */
package com.elvolix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.telbeto.ui.MyApplication;
import com.telbeto.ui.R;
import com.elvolix.service.PostDataService;
import com.elvolix.url.MyUrl;
import com.elvolix.utils.CommonUtils;
import com.elvolix.utils.Tool;

import framework.Base64;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class PhoneActivity extends Activity{
	
	private EditText phoneNum;
	private Button sureBt;
	private PostDataService service = new PostDataService();
	private String loginId;
	private String password;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.phone_number_layout);
		Intent intent = getIntent();
		// loginId is posted with the number and stored on success; both extras stay null if the
		// intent lacks them.
		loginId = intent.getStringExtra("LOGINID");
		password = intent.getStringExtra("PASSWORD");
		phoneNum = (EditText) findViewById(R.id.three_login_phone_et);
		sureBt = (Button) findViewById(R.id.three_login_sure_bt);
		sureBt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An AsyncTask instance runs only once, so each click needs a new task, and each
				// click sends its own request.
				new MyTask().execute();
			}
		});
		phoneNum.addTextChangedListener(new TextWatcher() {
			CharSequence str=null;
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				str = s;
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// the button is usable only while a full 11-digit number is entered
				sureBt.setEnabled(s.length()==11);
			}
		});
	}
	class MyTask extends AsyncTask<Void, Void, String>{

		@Override
		protected String doInBackground(Void... params) {
			Map<String, String> map = new HashMap<String, String>();
			// The keys PHONENUM and LOGINID are the form fields of the request body.
			map.put("PHONENUM",phoneNum.getText().toString());
			map.put("LOGINID",loginId);
			return service.postData(MyUrl.phoneUrl, map);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// A null or malformed reply, or a decoded id with fewer than five dash fields,
				// throws into the catch below and shows the retry toast.
				JSONArray jsonArray = new JSONArray(result);
				HashMap map = CommonUtils.getObjectFromJsonArray(jsonArray);
				if (map.containsKey("ERROR")) {
					Toast.makeText(getApplicationContext(),(String)map.get("ERROR"), 0).show();
				} else {
					// Stores the login id and the same fixed password that the dialog below
					// announces to the user.
					Tool.writeToSharedPreferences(loginId);
					MyApplication.prefrence.edit().putString("password", "123456").commit();
					// the fifth dash-separated field of the decoded login id tells whether the resume is complete
					String isFlag = Base64.decode(Tool.getNewLoginId(getApplicationContext())).split("-")[4];
					System.out.println("简历标志位:"+isFlag);
					// Example: for a decoded id a-b-c-d-1, index 4 is "1", so suibian becomes "0";
					// any other fifth field stores "2" and asks the user to complete the resume
					// first.
					if (isFlag!=null) {
						if (!isFlag.equals("1")) {
							Toast.makeText(getApplicationContext(), "请先完善个人简历", 0).show();
							MyApplication.prefrence.edit().putString("suibian","2").commit();
						}else {
							MyApplication.prefrence.edit().putString("suibian", "0").commit();
						}
					}
					AlertDialog.Builder builder = new Builder(PhoneActivity.this);
					builder.setMessage("系统即将进入主界面，默认密码为:123456，您以后也可以使用手机号码登录");
					builder.setTitle("兼职快车提示信息");
					builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Finishing after starting MainActivity removes this screen, so back
							// from the main screen does not return to phone entry.
							dialog.dismiss();
							Intent i = new Intent(getApplicationContext(), MainActivity.class);
							startActivity(i);
							finish();
						}
					});
					builder.create().show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				// This message is shown for every exception in parsing or flag handling, not only
				// for timeouts.
				Toast.makeText(getApplicationContext(), "请求数据超时，请重试", 0).show();
			}
		}
		
	}
}
