/*
 * Lets the user change their login password. The submit handler accepts the new password only if
 * both new-password fields hold at least six characters and match, and then starts MyTask. MyTask
 * shows a progress dialog and posts the login id, old password and new password on a background
 * thread. Back on the UI thread it reads the first object of the JSON array reply: a SUCCESS key
 * closes the screen after a toast, and otherwise the ERROR text is shown.
 */
package com.elvolix.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.telbeto.ui.R;
import com.elvolix.service.PostDataService;
import com.elvolix.url.MyUrl;
import com.elvolix.utils.Tool;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePasswordActivity extends Activity {
	
	private LinearLayout backLayout;
	
	private EditText oldEt,newFirstEt,newTwoEt;
	
	private Button submit;
	
	/**
	 * A single service instance per screen, used by every MyTask started from it.
	 */
	private PostDataService service = new PostDataService();
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.update_password_layout);
		
		backLayout = (LinearLayout)findViewById(R.id.update_password_back_layout);
		backLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				UpdatePasswordActivity.this.finish();
			}
		});
		
		oldEt = (EditText)findViewById(R.id.update_pw_old_et);
		newFirstEt = (EditText)findViewById(R.id.update_pw_new_first_et);
		newTwoEt = (EditText)findViewById(R.id.update_pw_new_two_et);
		
		submit = (Button)findViewById(R.id.submit_update);
		submit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Length is checked before equality, so "abc12" typed twice gets the length toast,
				// not the mismatch toast. The old-password field is not checked here.
				if(newFirstEt.getText().toString().length() >= 6 && newTwoEt.getText().toString().length() >= 6){
					if(newFirstEt.getText().toString().equals(newTwoEt.getText().toString())){
						new MyTask().execute();
					}else{
						Toast.makeText(getApplicationContext(), "前后密码输入不一致,请重新输入", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(getApplicationContext(), "新密码长度不小于6", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
    }
 
    
    class MyTask extends AsyncTask<Void, Void, String>{
    	
    	/**
    	 * Built when the task object is created in the click handler, so it is bound to this
    	 * activity before onPreExecute shows it.
    	 */
    	ProgressDialog dialog = new ProgressDialog(UpdatePasswordActivity.this);
    	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage("正在修改...");
			dialog.show();
		}
		@Override
		protected String doInBackground(Void... params) {
			Map<String,String> map = new HashMap<String, String>();
			map.put("LOGINID", Tool.getNewLoginId(getApplicationContext()));
			map.put("enterOldPwd", oldEt.getText().toString());
			map.put("enterNewPwd", newFirstEt.getText().toString());
			// The returned string is handed unchanged to onPostExecute on the UI thread.
			return service.postData(MyUrl.updatePwUrl, map);
		}
    	@Override
    	protected void onPostExecute(String result) {
    		super.onPostExecute(result);
    		dialog.dismiss();
    		try {
				// The reply is expected as an array whose element 0 carries either a SUCCESS or an
				// ERROR key.
				JSONArray array = new JSONArray(result);
				JSONObject obj = array.getJSONObject(0);
    			if(obj.has("SUCCESS")){
    				Toast.makeText(UpdatePasswordActivity.this.getApplicationContext(), "密码修改成功", Toast.LENGTH_SHORT).show();
    				UpdatePasswordActivity.this.finish();
    			}else {
					Toast.makeText(UpdatePasswordActivity.this.getApplicationContext(), obj.getString("ERROR"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				// On a parse failure the dialog is already dismissed, the screen stays open and no
				// message is shown.
				e.printStackTrace();
			}
    	}
    }
    
}
