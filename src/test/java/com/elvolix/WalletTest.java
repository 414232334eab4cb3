/*
 * Tests the wallet screens under Robolectric against the server, each test starting logged in with
 * the demo account: the balance screen and what it opens, account binding, withdrawal and the
 * paged history. Balance, bind state and history arrive asynchronously, so tests wait for a shown
 * value before clicking. A result between screens is passed back by hand with receiveResult, and
 * withdraw screens are also built straight from an intent with BIND and SURPLUS extras to test
 * each bind case alone. The server log shows whether a request was sent at all.
 */
package com.elvolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elvolix.activity.MoneyHistoryActivity;
import com.elvolix.activity.MyMoneyActivity;
import com.elvolix.activity.WalletBindActivity;
import com.elvolix.activity.WithdrawActivity;
import com.elvolix.utils.Tool;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telbeto.ui.MyApplication;
import com.telbeto.ui.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class WalletTest extends AppTestBase {

	@Before
	public void login() throws Exception {
		loginDemo();
	}

	/**
	 * The user name is read from preferences, so it is written before the screen is built.
	 */
	@Test
	public void walletShowsNameHeadAndBalanceAndOpensItsScreens() {
		MyApplication.prefrence.edit().putString("userName", "张三").commit();
		MyMoneyActivity wallet = Robolectric.buildActivity(MyMoneyActivity.class).setup().get();
		waitUntil(() -> "500.0".equals(text(wallet, R.id.my_money_num_tv)));
		assertEquals("张三", text(wallet, R.id.my_money_name_tv));
		ImageView logo = (ImageView) wallet.findViewById(R.id.money_logo);
		// the server's head picture is 160 px, the layout's own logo 96 px
		waitUntil(() -> ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth() == 160);

		wallet.findViewById(R.id.tixian_layout).performClick();
		Intent withdraw = shadowOf(wallet).getNextStartedActivity();
		assertEquals(WithdrawActivity.class.getName(), withdraw.getComponent().getClassName());
		// The withdraw intent carries the bind letter and the balance as a float, here "Z" and 500
		// for the demo account.
		assertEquals("Z", withdraw.getStringExtra("BIND"));
		assertEquals(500f, withdraw.getFloatExtra("SURPLUS", 0f), 0f);
		wallet.findViewById(R.id.history_layout).performClick();
		assertEquals(MoneyHistoryActivity.class.getName(), shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withdrawRefusedBelowTheServersMinimum() throws Exception {
		login("13800138001", "123456");
		MyMoneyActivity wallet = Robolectric.buildActivity(MyMoneyActivity.class).setup().get();
		// until the balance arrives a tap still opens the withdraw screen; tap until the answer counts
		waitUntil(() -> {
			wallet.findViewById(R.id.tixian_layout).performClick();
			return "您的余额不够系统提现条件10.0元，不能提现".equals(ShadowToast.getTextOfLatestToast());
		});
		// Earlier taps may have started withdraw screens, so they are cleared to prove the refused
		// tap starts none.
		shadowOf(wallet).clearNextStartedActivities();
		wallet.findViewById(R.id.tixian_layout).performClick();
		assertNull(shadowOf(wallet).getNextStartedActivity());
	}

	@Test
	public void bindResultChangesTheGating() {
		MyMoneyActivity wallet = Robolectric.buildActivity(MyMoneyActivity.class).setup().get();
		waitUntil(() -> "500.0".equals(text(wallet, R.id.my_money_num_tv)));
		wallet.findViewById(R.id.bind_layout).performClick();
		ShadowActivity.IntentForResult request = shadowOf(wallet).getNextStartedActivityForResult();
		// The bind screen is started for a result with request code 1.
		assertEquals(1, request.requestCode);
		// Alipay emptied, a blank bank number: the server keeps no account
		WalletBindActivity bind = Robolectric.buildActivity(WalletBindActivity.class, request.intent).setup().get();
		waitUntil(() -> "13800138000".equals(text(bind, R.id.txt_zhifubao_num)));
		((EditText) bind.findViewById(R.id.txt_zhifubao_num)).setText("");
		((EditText) bind.findViewById(R.id.txt_bank_num)).setText(" ");
		bind.findViewById(R.id.btn_save_wallet_bind).performClick();
		waitUntil(() -> "账户绑定成功！".equals(ShadowToast.getTextOfLatestToast()));
		// This tap finishes the bind screen, and its result is then given to the wallet.
		bind.findViewById(R.id.lout_wallet_bind).performClick();
		assertTrue(bind.isFinishing());
		shadowOf(wallet).receiveResult(request.intent, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());

		shadowOf(wallet).clearNextStartedActivities();
		wallet.findViewById(R.id.tixian_layout).performClick();
		// With no account bound, the wallet refuses a withdrawal and starts nothing.
		assertEquals("您还没有绑定任何账户信息", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(wallet).getNextStartedActivity());
	}

	@Test
	public void historyPagesToTheEnd() {
		MoneyHistoryActivity history = Robolectric.buildActivity(MoneyHistoryActivity.class).setup().get();
		// The main looper is moved 300 ms on before waiting for the first page.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		PullToRefreshListView list = (PullToRefreshListView) history.findViewById(R.id.history_listview);
		ListView inner = list.getRefreshableView();
		// one header row before the 20 of page 1
		waitUntil(() -> inner.getAdapter() != null && inner.getAdapter().getCount() == 21);
		assertFalse(list.isRefreshing());
		assertEquals(PullToRefreshBase.Mode.BOTH, list.getMode());

		pullFromEnd(list);
		// Page 2 adds 7 rows, so 21 grows to 28; the short page ends the paging, and pulling from
		// the end is turned off.
		waitUntil(() -> inner.getAdapter().getCount() == 28);
		assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, list.getMode());
		assertTrue(server.log().stream().anyMatch(l -> l.contains("tradeDetailedInfo.do") && l.contains("INDEX=2")));
		// a failed reload keeps the rows
		Tool.writeToSharedPreferences(null);
		list.setRefreshing();
		waitUntil(() -> !list.isRefreshing());
		assertEquals(28, inner.getAdapter().getCount());
	}

	@Test
	public void bindShowsAccountsAndSavesOne() {
		WalletBindActivity bind = Robolectric.buildActivity(WalletBindActivity.class).setup().get();
		waitUntil(() -> "13800138000".equals(text(bind, R.id.txt_zhifubao_num)));
		assertEquals("张三", text(bind, R.id.txt_zhifubao_real_name));
		((EditText) bind.findViewById(R.id.txt_zhifubao_num)).setText("");
		bind.findViewById(R.id.btn_save_wallet_bind).performClick();
		assertEquals("请至少选择一种类型绑定", ShadowToast.getTextOfLatestToast());

		((EditText) bind.findViewById(R.id.txt_zhifubao_num)).setText("13800138000");
		((EditText) bind.findViewById(R.id.txt_bank_num)).setText("6222020200112233");
		bind.findViewById(R.id.btn_save_wallet_bind).performClick();
		waitUntil(() -> "账户绑定成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
		// Both an Alipay and a bank number give bind type "A" in the result.
		assertEquals("A", shadowOf(bind).getResultIntent().getStringExtra("BINDTYPE"));
	}

	@Test
	public void withdrawalShowsInBalanceAndHistory() {
		MyMoneyActivity wallet = Robolectric.buildActivity(MyMoneyActivity.class).setup().get();
		waitUntil(() -> "500.0".equals(text(wallet, R.id.my_money_num_tv)));
		wallet.findViewById(R.id.tixian_layout).performClick();
		WithdrawActivity withdraw = Robolectric.buildActivity(WithdrawActivity.class, shadowOf(wallet).getNextStartedActivity()).setup().get();
		// With BIND "Z" from the demo wallet only the Alipay choice is enabled, and it starts
		// checked.
		assertFalse(withdraw.findViewById(R.id.rbtn_bank_account).isEnabled());
		assertTrue(((RadioButton) withdraw.findViewById(R.id.rbtn_ali_account)).isChecked());
		AlertDialog dialog = submit(withdraw, "123456", "50");
		// The dialog stays until its button is pressed, and only then does the screen finish.
		assertEquals("您的提款申请已经成功提交，款项将在8-24小时内到达您的指定账户", shadowOf(dialog).getMessage());
		assertFalse(withdraw.isFinishing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(withdraw.isFinishing());

		MyMoneyActivity again = Robolectric.buildActivity(MyMoneyActivity.class).setup().get();
		// A 50 withdrawal from 500 leaves 450.0, and the newest history row, just after the
		// header, shows -50.00.
		waitUntil(() -> "450.0".equals(text(again, R.id.my_money_num_tv)));
		MoneyHistoryActivity history = Robolectric.buildActivity(MoneyHistoryActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		ListView inner = ((PullToRefreshListView) history.findViewById(R.id.history_listview)).getRefreshableView();
		waitUntil(() -> inner.getAdapter() != null && inner.getAdapter().getCount() > 1);
		View row = inner.getAdapter().getView(1, null, inner);
		assertEquals("提现到支付宝", ((TextView) row.findViewById(R.id.history_name)).getText().toString());
		assertEquals("-50.00", ((TextView) row.findViewById(R.id.history_money)).getText().toString());
	}

	@Test
	public void withdrawChecksRunInOrder() {
		WithdrawActivity withdraw = Robolectric.buildActivity(WithdrawActivity.class, withdrawIntent("A")).setup().get();
		assertTrue(withdraw.findViewById(R.id.rbtn_ali_account).isEnabled());
		assertTrue(withdraw.findViewById(R.id.rbtn_bank_account).isEnabled());
		String[] password = { "", "123456", "123456", "123456", "123456" };
		// "." counts as no amount, 500.5 is over the SURPLUS of 500, and 500 passes the balance
		// check but with BIND "A" no account starts checked.
		String[] amount = { "", "", ".", "500.5", "500" };
		String[] toast = { "请输入您的登录密码", "请输入提现金额", "请输入提现金额", "余额不足", "请选择提现账户" };
		for (int i = 0; i < toast.length; i++) {
			((EditText) withdraw.findViewById(R.id.txt_login_password)).setText(password[i]);
			((EditText) withdraw.findViewById(R.id.txt_withdraw_money)).setText(amount[i]);
			withdraw.findViewById(R.id.btn_withdraw).performClick();
			assertEquals(toast[i], ShadowToast.getTextOfLatestToast());
		}
		// None of these refusals sent a withdraw request.
		assertFalse(server.log().stream().anyMatch(l -> l.contains("withdrawApply.do")));

		WithdrawActivity bank = Robolectric.buildActivity(WithdrawActivity.class, withdrawIntent("B")).setup().get();
		// With BIND "B" only the bank choice is enabled, and it starts checked.
		assertFalse(bank.findViewById(R.id.rbtn_ali_account).isEnabled());
		assertTrue(((RadioButton) bank.findViewById(R.id.rbtn_bank_account)).isChecked());
	}

	@Test
	public void withdrawShowsTheServersRefusals() {
		WithdrawActivity withdraw = Robolectric.buildActivity(WithdrawActivity.class, withdrawIntent("Z")).setup().get();
		// A wrong password and an amount under 10.00 are both refused by the server and shown as
		// the dialog message.
		assertEquals("登录密码错误", shadowOf(submit(withdraw, "654321", "50")).getMessage());
		withdraw = Robolectric.buildActivity(WithdrawActivity.class, withdrawIntent("Z")).setup().get();
		assertEquals("提现金额不能低于10.00元", shadowOf(submit(withdraw, "123456", "5")).getMessage());
	}

	private Intent withdrawIntent(String bind) {
		return new Intent().putExtra("BIND", bind).putExtra("SURPLUS", 500f);
	}

	private AlertDialog submit(WithdrawActivity withdraw, String password, String amount) {
		((EditText) withdraw.findViewById(R.id.txt_login_password)).setText(password);
		((EditText) withdraw.findViewById(R.id.txt_withdraw_money)).setText(amount);
		withdraw.findViewById(R.id.btn_withdraw).performClick();
		// A progress dialog is shown while the request runs, so the wait skips it and returns the
		// answer dialog.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Drags the list up past its footer with the last row in view. */
	private static void pullFromEnd(PullToRefreshListView list) {
		ListView inner = list.getRefreshableView();
		// With the last row selected, the list is at its end, so an upward drag pulls from the
		// end.
		inner.setSelection(inner.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		long t = SystemClock.uptimeMillis();
		// Down at y 400, a small move, then a 300 px drag up to 100, and release, 10 ms apart.
		float[] ys = { 400, 380, 100, 100 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, actions[i], 100, ys[i], 0));
		}
	}
}
