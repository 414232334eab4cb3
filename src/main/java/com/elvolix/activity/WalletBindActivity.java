/*
 * Shows and saves the user's bank account and zhifubao account details for withdrawals. onCreate
 * shows the stored user name, wires the back layout and save button, then starts ShowBindTask to
 * fill the form from the server. The save button starts UpdateBindTask, which posts all five
 * fields. On success it stores the returned BINDTYPE as this activity's result for the caller.
 * Both tasks use the same pattern: a progress dialog from onPreExecute to onPostExecute, a form
 * post on the background thread, and then a JSON array reply whose element 0 signals SUCCESS or
 * ERROR.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.telbeto.ui.MyApplication;
import com.telbeto.ui.R;
import com.elvolix.javabean.WalletBean;
import com.elvolix.service.PostDataService;
import com.elvolix.url.MyUrl;
import com.elvolix.utils.CommonUtils;
import com.elvolix.utils.Tool;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletBindActivity extends Activity{
	
	private EditText txt_bank_num;
	private EditText txt_bank_real_name;
	private EditText txt_bank_open_add;
	private EditText txt_zhifubao_num;
	private EditText txt_zhifubao_real_name;
	
	private PostDataService service = new PostDataService();
	private Button btn_save_wallet_bind;
	private LinearLayout lout_wallet_bind;
	private TextView myName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {  
    	super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE); 
	    setContentView(R.layout.activity_wallet_bind);
		
	    txt_bank_num = (EditText)findViewById(R.id.txt_bank_num);
	    txt_bank_real_name = (EditText)findViewById(R.id.txt_bank_real_name);
	    txt_bank_open_add = (EditText)findViewById(R.id.txt_bank_open_add);
	    txt_zhifubao_num = (EditText)findViewById(R.id.txt_zhifubao_num);
	    txt_zhifubao_real_name = (EditText)findViewById(R.id.txt_zhifubao_real_name);
	    btn_save_wallet_bind = (Button)findViewById(R.id.btn_save_wallet_bind);
	    lout_wallet_bind = (LinearLayout)findViewById(R.id.lout_wallet_bind);
	    myName = (TextView)findViewById(R.id.my_money_name_tv);
	    
	    // Reads the cached name from the shared preferences under "userName". If nothing is
	    // stored, the view shows an empty string.
	    myName.setText(MyApplication.prefrence.getString("userName", ""));
	    lout_wallet_bind.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WalletBindActivity.this.finish();
			}
		});
	    btn_save_wallet_bind.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the two account-number fields gate saving. Names and the opening address
				// may be empty, and a single filled number is enough.
				if("".equals(txt_bank_num.getText().toString()) && "".equals(txt_zhifubao_num.getText().toString())) {
					Toast.makeText(getApplicationContext(), "请至少选择一种类型绑定", Toast.LENGTH_SHORT).show();
				}else{
					new UpdateBindTask().execute();
				}
			}
		});
	    // Runs on every creation of the screen, so the form is reloaded from the server each time,
	    // including after a configuration change.
	    new ShowBindTask().execute();
    }
    
    //查询
    class ShowBindTask extends AsyncTask<Void, Void, String> {

		/**
		 * Final and built in the constructor, so each task owns its own dialog. The constructor
		 * runs on the UI thread because execute is called from onCreate.
		 */
		final ProgressDialog dialog;

		public ShowBindTask() {
			dialog = new ProgressDialog(WalletBindActivity.this);
			
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage("正在加载...");
			dialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			Map<String,String> map = new HashMap<String, String>();
			map.put("LOGINID", Tool.getNewLoginId(getApplicationContext()));
			return service.postData(MyUrl.editWalletBindInfo, map);
		}

		@Override
		protected void onPostExecute(String result){
			super.onPostExecute(result);
			dialog.dismiss();
        	// A null reply is ignored silently and the fields keep whatever they held.
        	if(result != null){
        		try {
					JSONArray array = new JSONArray(result);
					
					JSONObject obj1 = array.getJSONObject(0);
					if(obj1.has("SUCCESS")){
						Gson gson = new Gson();
						// On success, element 1 must hold a "FORM" key whose value is itself a
						// JSON string. Gson parses that string into a WalletBean, and its getters
						// fill the five fields below, replacing what they currently show.
						WalletBean wb = gson.fromJson(array.getJSONObject(1).getString("FORM"),WalletBean.class);
						
						txt_bank_num.setText(wb.getBankAccount());
						txt_bank_real_name.setText(wb.getBankName());
						txt_bank_open_add.setText(wb.getBankOpenAdd());
						txt_zhifubao_num.setText(wb.getAliAccount());
						txt_zhifubao_real_name.setText(wb.getAliName());
					}else{
						// A reply without SUCCESS must carry ERROR in element 0, or getString
						// throws and the catch below swallows it.
						Toast.makeText(WalletBindActivity.this.getApplicationContext(), obj1.getString("ERROR"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
        	}
		}
    }
    
    //保存
    class UpdateBindTask extends AsyncTask<Void, Void, String>{

		final ProgressDialog dialog;
		public UpdateBindTask(){
			dialog = new ProgressDialog(WalletBindActivity.this);
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage("正在保存数据...");
			dialog.show();
		}
		
		@Override
		protected String doInBackground(Void... params) {
			Map<String,String> map = new HashMap<String, String>();
			map.put("LOGINID", Tool.getNewLoginId(getApplicationContext()));
			// Every field is sent even when empty, so an unfilled account is sent as an empty
			// string rather than left out.
			map.put("aliAccount", txt_zhifubao_num.getText().toString());
			map.put("aliName", txt_zhifubao_real_name.getText().toString());
			map.put("bankAccount", txt_bank_num.getText().toString());
			map.put("bankName", txt_bank_real_name.getText().toString());
			map.put("bankOpenAdd", txt_bank_open_add.getText().toString());
			return service.postData(MyUrl.updateWalletBindInfo, map);
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();
			if(result != null){
				try {
					JSONArray array = new JSONArray(result);
					// The whole response array is flattened into one map. Only SUCCESS, BINDTYPE
					// and ERROR are read from it.
					HashMap hashMap = CommonUtils.getObjectFromJsonArray(array);
					if(hashMap.containsKey("SUCCESS")){
						Toast.makeText(getApplicationContext(), "账户绑定成功！", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent();
						intent.putExtra("BINDTYPE", (String) hashMap.get("BINDTYPE"));
						// The screen is not finished here. The caller sees RESULT_OK with BINDTYPE
						// only after the user leaves through the back layout or the back key.
						WalletBindActivity.this.setResult(RESULT_OK, intent);
					}else{
						Toast.makeText(getApplicationContext(), (String) hashMap.get("ERROR"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
    }
}
