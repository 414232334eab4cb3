/*
 * Settings screen with a back area and three actions: open the password change screen, clear the
 * app's internal cache with a confirming toast, or log out after a confirmation dialog. The back
 * area has its own listener that just finishes. The three text entries share the activity as their
 * click listener, and onClick tells them apart by view id. Logging out happens only when the
 * dialog's confirm button is pressed; cancel just closes the dialog.
 */
package com.elvolix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telbeto.ui.MyApplication;
import com.telbeto.ui.R;
import com.elvolix.utils.Tool;

public class SettingActivity extends Activity implements View.OnClickListener{

    //后退按钮
    private LinearLayout backLayout;
    //清除数据textview
    private TextView clearBufferTv;
    //更改密码文本框
    private TextView updatePasswordTv;
    //退出登录文本框
    private TextView outLoginTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.setting_layout);

        backLayout = (LinearLayout) findViewById(R.id.setting_back_layout);
        backLayout.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            }
        );


        //退出登录
        outLoginTv = (TextView) findViewById(R.id.setting_out_login_tv);
        outLoginTv.setOnClickListener(this);

        //更改密码
        updatePasswordTv = (TextView) findViewById(R.id.setting_update_password_tv);
        updatePasswordTv.setOnClickListener(this);

        //清除数据
        clearBufferTv = (TextView) findViewById(R.id.setting_clear_data_tv);
        clearBufferTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any other view id falls through with no action.
        switch (v.getId()){
            case R.id.setting_update_password_tv:
                Intent i = new Intent(getApplicationContext(),UpdatePasswordActivity.class);
                startActivity(i);
                break;
            case R.id.setting_clear_data_tv:
                Tool.cleanInternalCache(getApplicationContext());
                Toast.makeText(getApplicationContext(),"缓存清除成功",Toast.LENGTH_SHORT).show();
                break;
            case R.id.setting_out_login_tv:

                // The dialog is built on this activity rather than the application context, since
                // an AlertDialog needs an activity window to attach to.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("确定要退出吗?");

                builder.setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // On confirm, the stored password is overwritten with a
                                // placeholder text and the user name is emptied.
                                // Tool.writeToSharedPreferences(null) is called before the login
                                // screen is opened.
                                dialog.dismiss();
                                //清空首选项中的密码
                                MyApplication.prefrence.edit().putString("password","无密码").commit();
                                Intent logOut = new Intent(getApplicationContext(), LoginActivity.class);

                                //清空用户名userName,直接跳转回去登陆界面
                                MyApplication.prefrence.edit().putString("userName","").commit();
                                Tool.writeToSharedPreferences(null);
                                startActivity(logOut);
                                ((MyApplication)getApplicationContext()).getMainActivity().finish();
                                // The main activity held by MyApplication is finished together
                                // with this one, so neither stays behind the login screen in the
                                // back stack.
                                finish();
                            }
                        });

                builder.setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                builder.show();
                break;

        }
    }
}
