/*
 * Lets the user type feedback and post it to the server together with the login id. The submit
 * button starts a SuggestionTask with the current text. The task shows a progress dialog, posts in
 * the background, and then reads the first element of the JSON array reply on the UI thread. A
 * SUCCESS key there thanks the user and closes the screen. Otherwise the ERROR text is shown and
 * the screen stays open for another try.
 */
package com.elvolix.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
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

public class SuggestionActivity extends Activity {

    //后退按钮,建议内容，提交按钮
    private LinearLayout backLayout;
    //提交建议的输入框
    private EditText suggestContentEt;
    //提交建议的按钮
    private Button suggestBt;

    //提交数据到服务器的服务类
    private PostDataService service = new PostDataService();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.suggestion_layout);

        backLayout = (LinearLayout) findViewById(R.id.suggestion_back_layout);
        backLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }
        );

        //获取提交的建议
        suggestContentEt = (EditText) findViewById(R.id.suggestion_et);

        //提交按钮
        suggestBt = (Button) findViewById(R.id.suggestion_bt);
        suggestBt.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The text is read at click time and passed as the task's only parameter.
                        // Empty text is sent as it is, and each tap starts another task.
                        new SuggestionTask().execute(suggestContentEt.getText().toString());
                    }
                }
        );
    }

    class SuggestionTask extends AsyncTask<String,Void,String>{
        final ProgressDialog dialog = new ProgressDialog(
                SuggestionActivity.this);
        public SuggestionTask() {
        }
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage("正在提交...");
            dialog.show();
        }
        @Override
        protected String doInBackground(String... params) {
            Map<String, String> map = new HashMap<String, String>();
            //LoginId
            map.put("LOGINID", Tool.getNewLoginId(getApplicationContext()));
            //意见反馈
            map.put("SUGGEST",params[0]);
            // Posts LOGINID and SUGGEST to the suggestion address and hands the reply string
            // unchanged to onPostExecute.
            return service.postData(MyUrl.suggestionUrl, map);
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            System.out.println(result);
            try {
                JSONArray array = new JSONArray(result);
                JSONObject resultObj = array.getJSONObject(0);
                // Only the presence of SUCCESS is checked, not its value. Without it, ERROR is
                // read, and if ERROR is also missing the resulting JSONException is only printed.
                if (resultObj.has("SUCCESS")) {
                    Toast.makeText(getApplicationContext(),
                            "意见反馈成功,非常感谢!",
                            Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(),
                            resultObj.getString("ERROR"),
                            Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reached after success, after an error reply and after a parse failure, so the dialog
            // always closes. On success finish has already been requested, and that does not stop
            // this line from running.
            dialog.dismiss();
        }
    }
}
