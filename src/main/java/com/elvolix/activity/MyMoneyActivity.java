/*
 * Shows the user's wallet: the stored user name, a round logo loaded through LoadLogoTask, and
 * balance data fetched on a plain Thread that posts the login id to the money URL. On a SUCCESS
 * response it sets walletBind, walletSurplus and lowWithdrawMoney on the UI thread. The withdraw
 * click checks those same fields in order: first a balance below the minimum, then a wallet marked
 * "N" as unbound. Otherwise it opens WithdrawActivity with BIND and SURPLUS. A result from the
 * bind screen updates walletBind.
 */
package com.elvolix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telbeto.ui.MyApplication;
import com.telbeto.ui.R;
import com.elvolix.service.PostDataService;
import com.elvolix.url.MyUrl;
import com.elvolix.utils.CommonUtils;
import com.elvolix.utils.RoundImageView;
import com.elvolix.utils.Tool;
import com.elvolix.view.ImageViewTool;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class MyMoneyActivity extends Activity {
	private LinearLayout backLayout;
	private ImageView logoIv;
	private ImageViewTool tool = new ImageViewTool();
	private LinearLayout tixianLayout;
	private LinearLayout bindLayout;
	private LinearLayout historyLayout;
	private TextView myMoney;
	private TextView myName;
	/**
	 * Both default to 0.0 and walletBind to "". A withdraw tap before the response arrives
	 * therefore passes both checks (0.0 < 0.0 is false and "" is not "N") and opens
	 * WithdrawActivity with a surplus of 0.0.
	 */
	private Float lowWithdrawMoney = 0.0f;
	private Float walletSurplus = 0.0f;
	private String walletBind = "";
	private PostDataService service = new PostDataService();
	AlertDialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.money_count_layout);
		logoIv = (ImageView) findViewById(R.id.money_logo);
		new LoadLogoTask().execute();
		backLayout = (LinearLayout) findViewById(R.id.my_money_back_layout);
		tixianLayout = (LinearLayout) findViewById(R.id.tixian_layout);
		bindLayout = (LinearLayout) findViewById(R.id.bind_layout);
		myName = (TextView) findViewById(R.id.my_money_name_tv);
		myName.setText(MyApplication.prefrence.getString("userName", ""));
		historyLayout = (LinearLayout) findViewById(R.id.history_layout);
		historyLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(),
						MoneyHistoryActivity.class);
				startActivity(i);
			}
		});
		myMoney = (TextView) findViewById(R.id.my_money_num_tv);

		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bindLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(),
						WalletBindActivity.class);
				// Request code 1 is what onActivityResult matches to pick up the new binding.
				startActivityForResult(i, 1);
			}
		});

		tixianLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With a surplus of 5.0 and a minimum of 10.0, the toast names 10.0 and nothing
				// opens.
				if (walletSurplus < lowWithdrawMoney) {
					Toast.makeText(
							getApplicationContext(),
							"您的余额不够系统提现条件"
									+ String.valueOf(lowWithdrawMoney) + "元，不能提现",
							Toast.LENGTH_SHORT).show();
				} else if ("N".equals(walletBind)) {
					Toast.makeText(getApplicationContext(), "您还没有绑定任何账户信息",
							Toast.LENGTH_SHORT).show();
				} else {
						Intent i = new Intent(getApplicationContext(),WithdrawActivity.class);
						Bundle b = new Bundle();
						b.putString("BIND", walletBind);
						b.putFloat("SURPLUS", walletSurplus);
						i.putExtras(b);
						startActivity(i);
				}
			}
		});
		new Thread() {
			@Override
			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("LOGINID",
						Tool.getNewLoginId(getApplicationContext()));
				String reslut = service.postData(MyUrl.money, map);
				try {
					final JSONArray array = new JSONArray(reslut);
					// Only the first element is tested for SUCCESS, but CommonUtils merges the
					// whole array before the fields are read.
					if (array.getJSONObject(0).has("SUCCESS")) {
						// The fields and the balance text are written on the UI thread, where the
						// click handlers also read them.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								HashMap<String, String> map = CommonUtils
										.getObjectFromJsonArray(array);
								walletBind = map.get("BIND");
								// WALLETSURPLUS and LOWWITHDRAWMONEY must be numeric text;
								// parseFloat throws on null or bad input, and that throw happens
								// inside this UI-thread Runnable, outside the JSONException catch.
								walletSurplus = Float.parseFloat(map
										.get("WALLETSURPLUS"));
								myMoney.setText(""
										+ String.valueOf(walletSurplus));
								lowWithdrawMoney = Float.parseFloat(map
										.get("LOWWITHDRAWMONEY"));
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK from the bind screen changes walletBind, taken from BINDTYPE; the
		// balance is not refetched.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			walletBind = data.getStringExtra("BINDTYPE");
			
		}
	}

	class LoadLogoTask extends AsyncTask<Void, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(Void... params) {
			return tool.getImageFromUrl(MyUrl.getMyLogoUrl
					+ "&LOGINID=" + Tool.getNewLoginId(getApplicationContext()));
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// A null bitmap leaves the logo view's existing image in place.
			if (result != null) {
				logoIv.setImageBitmap(RoundImageView.toRoundBitmap(result));
			}
		}

	}

}
