/*
 * Runs a four-tab main screen. Each bottom-bar layout sends its click through onClick to
 * selectFragment, which works in one transaction: it hides every fragment already added, then adds
 * or shows the chosen one in a single container. initImageColor greys all tabs before the chosen
 * one is marked blue. Fragments are created on first selection and kept, except the management
 * tab, which is rebuilt when the stored city no longer matches oldCity. A second back press within
 * 2000 ms of the toast logs out of the chat SDK and finishes the activity.
 */
package com.elvolix.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.telbeto.ui.MyApplication;
import com.telbeto.ui.R;
import com.elvolix.fragment.ChatFragment;
import com.elvolix.fragment.HomeFragment;
import com.elvolix.fragment.ManageFragment;
import com.elvolix.fragment.MyFragment;
import com.umeng.update.UmengUpdateAgent;

public class MainActivity extends FragmentActivity implements View.OnClickListener {
	private LinearLayout home_layout, manage_layout,
	 chat_layout, my_layout;
	private ImageView home_iv,manage_iv,chat_iv,my_iv;
	private TextView home_tv, manage_tv, chat_tv, my_tv;
	
	/**
	 * Each fragment stays null until its tab is first chosen, and null means it was never added to
	 * the container. That is why hideFragment skips nulls and selectFragment adds instead of
	 * showing.
	 */
	HomeFragment homeFragment = null;
	ManageFragment manageFragment = null;
	
	ChatFragment chatFragment = null;
	MyFragment myFragment = null;
	
	//管理页面创建时所用的城市，城市改变后重新创建管理页面
	private String oldCity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The tab fragments are not restored from saved state: selectFragment() creates them anew.
		super.onCreate(null);
		// Window features must be requested before setContentView; Android throws if a feature is
		// requested after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_layout);
		
		//友盟自动更新检查
		UmengUpdateAgent.update(this);
		// init must run before selectFragment(0), because selectFragment and initImageColor use
		// the image and text views that init looks up.
		init();
		selectFragment(0);
		
		// The cast requires the application class to be MyApplication; the activity hands itself
		// over only after the first tab is selected.
		MyApplication app = (MyApplication) getApplicationContext();
		app.setMainActivity(this);
	}

	// 根据索引选择fragment
	private void selectFragment(int i) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// Hiding everything first means only the chosen fragment is visible once the transaction
		// commits.
		hideFragment(transaction); // 隐藏全部fragment

		initImageColor(); // 将全部img变灰色，选中的变蓝色
		switch (i) {
		case 0:
			if (homeFragment == null) {
				homeFragment = new HomeFragment();
				transaction.add(R.id.fragment_container, homeFragment);
			} else {
				transaction.show(homeFragment);
			}
			home_iv.setSelected(true);
			home_tv.setTextColor(Color.parseColor("#2180BD"));
			break;
		case 1:
			if (manageFragment == null) {
				manageFragment = new ManageFragment();
				// The city is recorded when the fragment is created, so a later change to the
				// stored value can be detected. Both reads use the same default, so an unset value
				// still compares equal.
				oldCity = MyApplication.prefrence.getString("cityName", "济南市");
				transaction.add(R.id.fragment_container, manageFragment);
			} else {
				//城市改变时重新创建管理页面
				if (!oldCity.equals(MyApplication.prefrence.getString("cityName", "济南市"))) {
					oldCity = MyApplication.prefrence.getString("cityName", "济南市");
					// The old management fragment is removed and a new one added in the same
					// transaction, so the show call below applies to the new one.
					transaction.remove(manageFragment);
					manageFragment = new ManageFragment();
					transaction.add(R.id.fragment_container, manageFragment);
				}
				transaction.show(manageFragment);
			}
			manage_iv.setSelected(true);
			manage_tv.setTextColor(Color.parseColor("#2180BD"));
			break;
		case 2:
			if (chatFragment == null) {
				chatFragment = new ChatFragment();
				transaction.add(R.id.fragment_container, chatFragment);
			} else {
				transaction.show(chatFragment);
			}
			chat_iv.setSelected(true);
			chat_tv.setTextColor(Color.parseColor("#2180BD"));
			break;
		case 3:
			if (myFragment == null) {
				myFragment = new MyFragment();
				transaction.add(R.id.fragment_container, myFragment);
			} else {
				transaction.show(myFragment);
			}
			my_iv.setSelected(true);
			my_tv.setTextColor(Color.parseColor("#2180BD"));
			break;
		}
		// commit applies all the hides, adds and shows together, and it runs later on the main
		// thread rather than at once.
		transaction.commit();
	}

	// 隐藏所有fragment
	private void hideFragment(FragmentTransaction transaction) {
		if (homeFragment != null) {
			transaction.hide(homeFragment);
		}
		if (manageFragment != null) {
			transaction.hide(manageFragment);
		}
		if (chatFragment != null) {
			transaction.hide(chatFragment);
		}
		if (myFragment != null) {
			transaction.hide(myFragment);
		}
	}

	private void init() {
		// 底部按钮布局
		home_layout = (LinearLayout) findViewById(R.id.home_linearlayout);
		manage_layout = (LinearLayout) findViewById(R.id.manage_linearlayout);
		chat_layout = (LinearLayout) findViewById(R.id.chat_linearlayout);
		my_layout = (LinearLayout) findViewById(R.id.my_linearlayout);

		// imagview
		home_iv = (ImageView) findViewById(R.id.home_imageview);
		manage_iv = (ImageView) findViewById(R.id.manage_imageview);
		chat_iv = (ImageView) findViewById(R.id.chat_imageview);
		my_iv = (ImageView) findViewById(R.id.my_imageview);

		// textview
		home_tv = (TextView) findViewById(R.id.home_textview);
		manage_tv = (TextView) findViewById(R.id.manage_textview);
		chat_tv = (TextView) findViewById(R.id.chat_textview);
		my_tv = (TextView) findViewById(R.id.my_textview);

		home_layout.setOnClickListener(this);
		manage_layout.setOnClickListener(this);
		chat_layout.setOnClickListener(this);
		my_layout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// 先初始化图片为灰色
		initImageColor();
		// Any id other than the four tab layouts leaves every tab grey and the shown fragment
		// unchanged.
		switch (v.getId()) {
		case R.id.home_linearlayout:
			selectFragment(0);
			break;
		case R.id.manage_linearlayout:
			selectFragment(1);
			break;
		case R.id.chat_linearlayout:
			selectFragment(2);
			break;
		case R.id.my_linearlayout:
			selectFragment(3);
			break;
		}

	}

	// 将下面四个图片设置为灰色
	public void initImageColor() {
		home_iv.setSelected(false);
		manage_iv.setSelected(false);
		chat_iv.setSelected(false);
		my_iv.setSelected(false);

		home_tv.setTextColor(Color.parseColor("#C4C2C4"));
		manage_tv.setTextColor(Color.parseColor("#C4C2C4"));
		chat_tv.setTextColor(Color.parseColor("#C4C2C4"));
		my_tv.setTextColor(Color.parseColor("#C4C2C4"));
	}
	/**
	 * waitTime is the double-press window in milliseconds; touchTime holds the time of the last
	 * press that showed the toast.
	 */
	long waitTime = 2000;
	long touchTime = 0;

	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event){  
        // touchTime starts at 0, so the first press always shows the toast. Returning true keeps
        // the default back handling from closing the screen on the first press.
        if(event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_BACK == keyCode){  
            long currentTime = System.currentTimeMillis();  
            // Example: a press at 10000 ms shows the toast and sets touchTime to 10000. A press at
            // 11500 ms is only 1500 ms later, below 2000, so it exits. A press at 12500 ms would
            // instead show the toast again.
            if((currentTime-touchTime)>=waitTime) {  
                Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();  
                touchTime = currentTime;  
            }else{
            	//将环信的聊天环境调整为离线状态
            	EMChatManager.getInstance().logout(new EMCallBack() {
					
					@Override
					public void onProgress(int progress, String status) {
						
					}
					
					@Override
					public void onSuccess() {
						System.out.println("退出环信成功");
					}
					
					@Override
					public void onError(int code, String message) {
						
					}
				});
            	finish();  
            }
            return true;  
        }  
          
        // Other keys, and back key events that are not ACTION_DOWN, fall through to the default
        // handling.
        return super.onKeyDown(keyCode, event);  
    }  

}
