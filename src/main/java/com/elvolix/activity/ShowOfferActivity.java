/*
 * Displays the signed-in user's profile and round portrait, both fetched from the server with the
 * login id from Tool.getNewLoginId. EditOfferTask posts to the edit-profile address, parses the
 * reply with Gson into a UserBean and fills the text views. LoadLogoTask downloads the portrait
 * bitmap and clips it to a circle. Each task starts once during creation and again in every
 * onResume, which also follows creation, so the first display loads each twice and returning from
 * the edit screen refreshes both. init must bind the views before either task's onPostExecute uses
 * them.
 */
package com.elvolix.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telbeto.ui.R;
import com.elvolix.javabean.UserBean;
import com.elvolix.service.PostDataService;
import com.elvolix.url.MyUrl;
import com.elvolix.utils.DateUtility;
import com.elvolix.utils.RoundImageView;
import com.elvolix.utils.Tool;
import com.elvolix.view.ImageViewTool;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class ShowOfferActivity extends Activity implements View.OnClickListener {

    private ImageView logoIv;
    private TextView userNameTv;
    private TextView userGenderTv;
    private TextView userAgeTv;
    private TextView userPhoneTv;
    private TextView userCollegeTv;
    private TextView userHealthTv;
    private TextView userClothTv;
    private TextView userShoeSizeTv;
    private TextView userThreeLanTv;
    private TextView userWorkEnperienceTv;
    private TextView userWorkIntentTv;
    private TextView userHeightTv;
    private TextView userWeightTv;


    private TextView txt_goodat_lan;

    //编辑offer按钮
    private LinearLayout editOfferLayoutButton;
    //返回按钮
    private LinearLayout backButton;
    //简历背景
    private LinearLayout resumeBgLayout;


    //肖像工具类
    private ImageViewTool tool = new ImageViewTool();
    //新建服务工具类对象，用于提交数据
    private PostDataService service = new PostDataService();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.show_my_offer_layout);
        //系列初始化
        init();
        //提交编辑任务
        new EditOfferTask().execute();
    }

    /**
     * Returning from EditOfferActivity passes through here, which is how edited values reach this
     * screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        //提交编辑任务
        new EditOfferTask().execute();
        new LoadLogoTask().execute();
    }

    public void init() {

        logoIv = (ImageView) findViewById(R.id.show_my_offer_logo_iv);
        // The portrait download starts as soon as logoIv is bound; its callback still checks
        // logoIv for null.
        new LoadLogoTask().execute();
        //编辑按钮
        editOfferLayoutButton = (LinearLayout) findViewById(R.id.edit_my_offer_layout_button);
        editOfferLayoutButton.setOnClickListener(this);
        //返回按钮
        backButton = (LinearLayout) findViewById(R.id.show_my_offer_back_layout_button);
        backButton.setOnClickListener(this);

        //擅长语言
        txt_goodat_lan = (TextView) findViewById(R.id.txt_goodat_lan);


        userNameTv = (TextView) findViewById(R.id.resume_name_tv);
        userGenderTv = (TextView) findViewById(R.id.resume_gender_tv);
        userAgeTv = (TextView) findViewById(R.id.resume_age_tv);
        userPhoneTv = (TextView) findViewById(R.id.resume_phone_tv);
        userHeightTv = (TextView) findViewById(R.id.resume_height_tv);
        userWeightTv = (TextView) findViewById(R.id.resume_weight_tv);

        userCollegeTv = (TextView) findViewById(R.id.resume_college_tv);
        userHealthTv = (TextView) findViewById(R.id.resume_health_tv);
        userClothTv = (TextView) findViewById(R.id.resume_cloth_num_tv);
        userShoeSizeTv = (TextView) findViewById(R.id.resume_shoe_num_tv);
        userThreeLanTv = (TextView) findViewById(R.id.resume_threelan_tv);
        userWorkEnperienceTv = (TextView) findViewById(R.id.resume_expereice_tv);
        userWorkIntentTv = (TextView) findViewById(R.id.resume_workintent_tv);

        resumeBgLayout = (LinearLayout) findViewById(R.id.resume_bg_layout);
    }

    /**
     * Results from the edit screen are not read here; the refresh comes from onResume instead.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.show_my_offer_back_layout_button:
                finish();
                break;
            // Opened for a result with request code 0, although onActivityResult does nothing with
            // it.
            case R.id.edit_my_offer_layout_button:
                Intent i = new Intent(getApplicationContext(), EditOfferActivity.class);
                startActivityForResult(i, 0);
        }
    }


    /**
     * 使用调用编辑资料接口的方式来刷新资料。
     */
    class EditOfferTask extends AsyncTask<Void, Void, String> {
        /**
         * Each execute makes a new task instance, so runs that overlap each show their own dialog.
         */
        final ProgressDialog dialog = new ProgressDialog(ShowOfferActivity.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage("正在加载...");
            dialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            Map<String, String> map = new HashMap<String, String>();
            // Sends only the login id. The reply string goes unchanged to onPostExecute, which
            // runs on the UI thread.
            map.put("LOGINID", Tool.getNewLoginId(getApplicationContext()));
            return service.postData(MyUrl.editMyOfferUrl, map);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            System.out.println(result);
            try {
                // The reply must be a JSON array. Element 0 must be an object or getJSONObject
                // throws. Element 1 holds a FORM string, which is itself the JSON that Gson maps
                // onto UserBean.
                JSONArray array = new JSONArray(result);
                array.getJSONObject(0);
                String data = array.getJSONObject(1).getString("FORM");
                System.out.println(data);
                Gson gson = new Gson();
                //gson里面会自动填充字段
                UserBean userBean = gson.fromJson(data, UserBean.class);
                System.out.println(userBean + ">>>>>>>>>>>>>>>>>>>");
                if ("1".equals(userBean.getCheckState())) {
                } else if ("2".equals(userBean.getCheckState())) {
                } else if ("0".equals(userBean.getCheckState())) {
                } else if ("3".equals(userBean.getCheckState())) {
                }

                // String concatenation turns a null value into the text "null" instead of
                // throwing.
                userNameTv.setText("" + userBean.getApplyerName());
                userPhoneTv.setText("" + userBean.getMobile());
                // Gender code 1 sets the male label and background. Code 2 sets only the female
                // label and keeps the layout's default background. Any other code leaves both
                // untouched.
                if("1".equals(userBean.getGender())){
                    userGenderTv.setText("男");
                    resumeBgLayout.setBackgroundResource(R.drawable.resume_man_bg);
                }
                else if("2".equals(userBean.getGender())){
                    userGenderTv.setText("女");
                }
                if (userBean.getBirthDay() == null || "".equals(userBean.getBirthDay())) {

                } else {
                    //计算年龄
                    //注意坑，1990-01
                    int age = DateUtility.calcYears(DateUtility.getDateFromStr(userBean.getBirthDay(), userBean.getBirthDay().length() == 7 ? "yyyy-MM" : "yyyy-MM-dd"), DateUtility.getCurrentTime());
                    userAgeTv.setText("" + age + "岁");
                }

                txt_goodat_lan.setText(userBean.getGoodatLan());

                // Height 0 and weight "0" both leave their field empty; otherwise a unit is added,
                // e.g. height 170 shows as 170cm.
                userHeightTv.setText(userBean.getHigh() == 0 ? "" : userBean.getHigh() + "cm");
                userWeightTv.setText("0".equals(userBean.getWeight()) ? "" : userBean.getWeight() + "kg");
                //college
                if ("1".equals(userBean.getStuOrWork())) {
                    String college = "在校生";
                    if (!userBean.getCollegeName().isEmpty()) {
                        college += "/" + userBean.getCollegeName();
                    }
                    userCollegeTv.setText(college);
                } else if ("2".equals(userBean.getStuOrWork())) {
                    userCollegeTv.setText("工作");
                }
                userWorkIntentTv.setText(userBean.getWorkIntent() + "");
                userHealthTv.setText(userBean.getHealthNum() + "");

                // A null or empty shirt, shoe or three-size value shows the placeholder 无 instead
                // of a number.
                if (userBean.getShirtNum() == null || userBean.getShirtNum().isEmpty() || userBean.getShirtNum().equals(0)) {
                    userClothTv.setText("无");
                } else {
                    userClothTv.setText(userBean.getShirtNum() + "");
                }

                if (userBean.getShoeNum() == null || userBean.getShoeNum().isEmpty() || userBean.getShoeNum().equals(0)) {
                    userShoeSizeTv.setText("无");
                } else {
                    userShoeSizeTv.setText(userBean.getShoeNum() + "");
                }
                if (userBean.getThreeLen() == null || userBean.getThreeLen().isEmpty() || userBean.getThreeLen().equals(0)) {
                    userThreeLanTv.setText("无");
                } else {
                    userThreeLanTv.setText(userBean.getThreeLen() + "");
                }

                userWorkEnperienceTv.setText(userBean.getWorkExperience() + "");
                // The dialog is dismissed both here and in the JSONException path.
                dialog.dismiss();
            } catch (JSONException e) {
                e.printStackTrace();
                dialog.dismiss();
            }
        }
    }

    /**
     * 用于从 返回的url加载logo
     */
    class LoadLogoTask extends AsyncTask<Void, Void, Bitmap> {
        /**
         * The portrait address is the base logo URL with the login id added as a LOGINID
         * parameter.
         */
        @Override
        protected Bitmap doInBackground(Void... params) {
            //获取肖像的url
            String url = MyUrl.getMyLogoUrl + "&LOGINID=" + Tool.getNewLoginId(getApplicationContext());
            return tool.getImageFromUrl(url);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // A null bitmap leaves the current image in place.
            if (result != null && logoIv != null) {
                //圆形图片
                logoIv.setImageBitmap(RoundImageView.toRoundBitmap(result));
            }
        }
    }
}
