/*
 * Shows the user agreement layout; its only behaviour is the back bar, which closes the screen.
 */
package com.elvolix.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;

import com.telbeto.ui.R;

/**
 * 用户协议
 */
public class UserSchemeActivity extends Activity {

	private LinearLayout backLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_scheme_layout);

		backLayout = (LinearLayout) findViewById(R.id.user_scheme_back_layout);
		// finish returns to whichever screen opened this one.
		backLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
