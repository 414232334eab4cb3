/*
 * Submits a withdrawal request from the user's wallet. The launching intent must carry a "BIND"
 * string and a "SURPLUS" float. "Z" or "B" locks the account radio buttons to that type, and the
 * surplus caps the amount. The withdraw button checks the password, amount format, balance and
 * account choice in that order before starting WithDrawTask. That task posts the request and shows
 * the reply in an alert whose dismissal finishes the activity.
 */
package com.elvolix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.telbeto.ui.R;
import com.elvolix.service.PostDataService;
import com.elvolix.url.MyUrl;
import com.elvolix.utils.Tool;

import framework.Base64;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawActivity extends Activity{

	private String login_password;
	private String withdraw_money;
	private EditText txt_login_password;
	private EditText txt_withdraw_money;
	private Button btn_withdraw;
	private LinearLayout lout_wallet_bind;
	private String bind = "";
	private Float walletSurplus = 0f;
	private RadioButton rbtn_ali_account,rbtn_bank_account;
	private PostDataService service = new PostDataService();
	/**
	 * One listener shared by both reply alerts, so any way of dismissing them closes this screen.
	 */
	private DialogInterface.OnDismissListener finishOnDismiss = new DialogInterface.OnDismissListener() {
		
		@Override
		public void onDismiss(DialogInterface dialog) {
			WithdrawActivity.this.finish();
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_withdraw);
		// getExtras returns null when the intent has no extras, so the next line needs the caller
		// to supply at least one.
		Bundle b = this.getIntent().getExtras();
		bind = b.getString("BIND");
		// Bundle.getFloat yields 0 when "SURPLUS" is absent, so any positive amount is then
		// refused as insufficient.
		walletSurplus = b.getFloat("SURPLUS");
		
		txt_login_password = (EditText)findViewById(R.id.txt_login_password);
		txt_withdraw_money = (EditText)findViewById(R.id.txt_withdraw_money);
		btn_withdraw = (Button)findViewById(R.id.btn_withdraw);
		rbtn_ali_account = (RadioButton)findViewById(R.id.rbtn_ali_account);
		rbtn_bank_account = (RadioButton)findViewById(R.id.rbtn_bank_account);
		lout_wallet_bind = (LinearLayout)findViewById(R.id.lout_wallet_bind);
		
		lout_wallet_bind.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WithdrawActivity.this.finish();
			}
		});
		
		// For any value other than "Z" or "B", both buttons stay enabled and unchecked, so the
		// user must pick one or be stopped by the account check below.
		if("Z".equals(bind)){
			rbtn_bank_account.setEnabled(false);
			rbtn_ali_account.setChecked(true);
		}
		if("B".equals(bind)){
			rbtn_ali_account.setEnabled(false);
			rbtn_bank_account.setChecked(true);
		}
		btn_withdraw.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				login_password =  txt_login_password.getText().toString();
				withdraw_money = txt_withdraw_money.getText().toString();
				if("".equals(login_password) || login_password == null) {
					Toast.makeText(getApplicationContext(), "请输入您的登录密码", Toast.LENGTH_SHORT).show();
				}else if("".equals(withdraw_money) || withdraw_money == null || !withdraw_money.matches("\\d+(\\.\\d*)?|\\.\\d+")) {
					Toast.makeText(getApplicationContext(), "请输入提现金额", Toast.LENGTH_SHORT).show();
				}else if(walletSurplus < Float.parseFloat(withdraw_money)){
					Toast.makeText(getApplicationContext(), "余额不足", Toast.LENGTH_SHORT).show();
				}else if(!rbtn_ali_account.isChecked() && !rbtn_bank_account.isChecked()) {
					Toast.makeText(getApplicationContext(), "请选择提现账户", Toast.LENGTH_SHORT).show();
				}else {
					new WithDrawTask().execute();
				}
			}
		});
	}
	
	class WithDrawTask extends AsyncTask<Void, Void, String>{

		final ProgressDialog dialog;
		
		public WithDrawTask(){
			dialog = new ProgressDialog(WithdrawActivity.this);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage("正在发送请求...");
			dialog.show();
		}
		@Override
		protected String doInBackground(Void... params) {
			Map<String,String> map = new HashMap<String, String>();
			map.put("LOGINID", Tool.getNewLoginId(getApplicationContext()));
			// The amount is sent as the typed text, not as the parsed float.
			map.put("WITHDRAWMONEY", withdraw_money);
			map.put("PASSWORD", Base64.encode(login_password));
			// Sends the same codes used by the "BIND" extra: "Z" when the first button is checked,
			// otherwise "B".
			map.put("DRAWTOTYPE", rbtn_ali_account.isChecked() ? "Z":"B");
			return service.postData(MyUrl.withdrawMoneyApply, map);
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();
			// A null reply leaves the screen open with no message.
			if(result != null){
				try {
					JSONArray array = new JSONArray(result);
					JSONObject obj = array.getJSONObject(0);
					// Success and failure both close the screen once the message is dismissed. Only the message shown differs.
					if(obj.has("SUCCESS")){
						
						// The positive button has no listener, so pressing it only dismisses the
						// alert, and that dismissal triggers finishOnDismiss.
						new AlertDialog.Builder(WithdrawActivity.this)
						.setTitle("提现提醒")
						.setMessage("您的提款申请已经成功提交，款项将在8-24小时内到达您的指定账户")
						.setPositiveButton("确定",null).show().setOnDismissListener(finishOnDismiss);
					}else{
						new AlertDialog.Builder(WithdrawActivity.this)
						.setTitle("提现提醒")
						.setMessage(obj.getString("ERROR"))
						.setPositiveButton("确定",null).show().setOnDismissListener(finishOnDismiss);
					}
				} catch (JSONException e) {
					
					e.printStackTrace();
				}
			}
		}
	}
}
