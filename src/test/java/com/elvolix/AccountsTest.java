/*
 * Drives the account screens end to end under Robolectric against the in-process test server:
 * login, renewal of an expired LOGINID, guest mode, registration, phone binding after
 * login_weixin_bt, settings, password change and suggestions. Each test starts real activities,
 * fills fields with type, clicks views, then waits for toasts, started intents or server log
 * lines, and checks what ends up in the preferences and as the chat user. Intents returned by
 * started are passed to start, so the next screen is built from what the app actually sent.
 */
package com.elvolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;

import com.easemob.chat.EMChatManager;
import com.elvolix.activity.LoginActivity;
import com.elvolix.activity.MainActivity;
import com.elvolix.activity.PhoneActivity;
import com.elvolix.activity.RegistActivity;
import com.elvolix.activity.SettingActivity;
import com.elvolix.activity.SuggestionActivity;
import com.elvolix.activity.UpdatePasswordActivity;
import com.elvolix.activity.UserSchemeActivity;
import com.elvolix.utils.Tool;
import com.telbeto.ui.MyApplication;
import com.telbeto.ui.R;

import framework.Base64;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountsTest extends AppTestBase {

	private static <T extends Activity> T start(Class<T> type) {
		// setup() takes the activity through create, start and resume, so its views exist and can
		// be clicked.
		return Robolectric.buildActivity(type).setup().get();
	}

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	private static String pref(String key) {
		return MyApplication.prefrence.getString(key, null);
	}

	private int logged(String path) {
		int n = 0;
		for (String line : server.log()) {
			// The trailing space keeps a path from matching a longer path that begins with it;
			// each matching POST counts once.
			n += line.startsWith("POST " + path + " ") ? 1 : 0;
		}
		return n;
	}

	/** The same LOGINID issued 31 minutes ago (the stand-in's token lifetime is 30). */
	private static String expired(String loginId) {
		// The tests read LOGINID as dash-separated fields, field 0 the user id and field 1 the
		// phone, and this helper treats field 3 as the issue time in milliseconds.
		String[] f = Base64.decode(loginId).split("-");
		// Thirty-one minutes back is just past the 30-minute token lifetime that startServer sets.
		f[3] = String.valueOf(System.currentTimeMillis() - 31 * 60 * 1000L);
		return Base64.encode(String.join("-", f));
	}

	@Test
	public void loginStoresTheUserLogsInTheChatAndOpensMain() {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.login_phone_et, DEMO_PHONE);
		type(login, R.id.login_password_et, DEMO_PASSWORD);
		click(login, R.id.login_bt);
		started(login, MainActivity.class);
		assertTrue(login.isFinishing());
		// Field 1 of the stored LOGINID is the phone; suibian 0 marks a form login, and the chat
		// user is ELVOLIX_ plus field 0, which is 1 for the demo account.
		assertEquals(DEMO_PHONE, Base64.decode(pref("LOGINID")).split("-")[1]);
		assertEquals(DEMO_PASSWORD, pref("password"));
		assertEquals("0", pref("suibian"));
		assertEquals("ELVOLIX_1", EMChatManager.getInstance().getCurrentUser());
	}

	@Test
	public void wrongPasswordShowsTheServerErrorAndTheLinkOpensRegist() {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.login_phone_et, DEMO_PHONE);
		type(login, R.id.login_password_et, "654321");
		click(login, R.id.login_bt);
		toast("密码错误");
		// A refused login stores nothing, and the register link leaves the login screen open.
		assertNull(pref("LOGINID"));
		click(login, R.id.login_regist_tv);
		started(login, RegistActivity.class);
		assertFalse(login.isFinishing());
	}

	@Test
	public void storedLoginIdIsRenewedAtLaunch() throws Exception {
		// The stored LOGINID is aged before LoginActivity starts, so the launch itself has to
		// renew it exactly once and then go on to the main screen.
		String old = expired(loginDemo());
		Tool.writeToSharedPreferences(old);
		LoginActivity login = start(LoginActivity.class);
		started(login, MainActivity.class);
		assertEquals(1, logged("/getNewToken.do"));
		assertNotEquals(old, pref("LOGINID"));
		assertEquals("ELVOLIX_1", EMChatManager.getInstance().getCurrentUser());
	}

	@Test
	public void guestIsAskedToRegisterForTheService() {
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.login_suibian_tv);
		// Guest mode stores suibian 1; a guarded entry on the main screen then answers with a
		// dialog whose positive button leads to registration.
		assertEquals("1", pref("suibian"));
		MainActivity main = start(MainActivity.class, started(login, MainActivity.class));
		click(main, R.id.home_fragment_notifaction_layout);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请先注册并登录!", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		started(main, RegistActivity.class);
	}

	@Test
	public void registerWithTheLoggedCaptchaLogsTheNewUserIn() {
		String phone = "17700001111";
		RegistActivity regist = start(RegistActivity.class);
		type(regist, R.id.regist_phone_et, phone);
		click(regist, R.id.get_captcha_bt);
		toast("验证码发送成功,请查收!");
		Button captchaBt = (Button) regist.findViewById(R.id.get_captcha_bt);
		// After a successful captcha request the button shows a countdown starting with 剩余 and
		// stays disabled; waitUntil lets the countdown advance.
		waitUntil(() -> captchaBt.getText().toString().startsWith("剩余"));
		assertFalse(captchaBt.isEnabled());
		// The captcha is read back from the server's record for this phone, so the test never has
		// to guess it.
		type(regist, R.id.regist_captcha_et, server.lastCaptcha(phone));
		type(regist, R.id.regist_first_password_et, "abc123");
		type(regist, R.id.regist_second_password_et, "abc123");
		click(regist, R.id.regist_bt);
		LoginActivity login = start(LoginActivity.class, started(regist, LoginActivity.class));
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		// The registration POST has to carry the coordinates that startServer set through
		// setLocation.
		assertTrue(server.log().stream().anyMatch(l -> l.startsWith("POST /register.do") && l.contains("LAT=36.6512") && l.contains("LNG=117.1201")));
		// logged in on registering: the login screen renews the stored LOGINID and opens the main screen
		assertEquals(phone, Base64.decode(pref("LOGINID")).split("-")[1]);
		started(login, MainActivity.class);
		assertEquals(1, logged("/getNewToken.do"));
		// a new account has no complete resume
		Tool.writeToSharedPreferences(null);
		login = start(LoginActivity.class);
		type(login, R.id.login_phone_et, phone);
		type(login, R.id.login_password_et, "abc123");
		click(login, R.id.login_bt);
		started(login, MainActivity.class);
		// Logging in through the form as the new account stores suibian 2, unlike the 0 the demo
		// account gets.
		assertEquals("2", pref("suibian"));
	}

	@Test
	public void registerRefusesABadNumberAndAWrongCaptchaAndShowsTheAgreement() {
		RegistActivity regist = start(RegistActivity.class);
		type(regist, R.id.regist_phone_et, "1234567");
		click(regist, R.id.get_captcha_bt);
		assertEquals("你输入了不合法的手机号", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// An invalid number is refused on the device with a dialog, and no captcha request reaches
		// the server.
		assertEquals(0, logged("/getCaptCha.do"));
		type(regist, R.id.regist_phone_et, "13900001111");
		type(regist, R.id.regist_captcha_et, "123456");
		type(regist, R.id.regist_first_password_et, "abc123");
		type(regist, R.id.regist_second_password_et, "abc124");
		click(regist, R.id.regist_bt);
		toast("前后密码输入不一致,请重新输入");
		// Mismatched passwords are caught before any registration request is sent.
		assertEquals(0, logged("/register.do"));
		type(regist, R.id.regist_second_password_et, "abc123");
		click(regist, R.id.regist_bt);
		// With matching passwords, a captcha the server never issued for this number gives the
		// captcha error.
		toast("验证码错误");
		click(regist, R.id.user_scheme_textview);
		Activity scheme = start(UserSchemeActivity.class, started(regist, UserSchemeActivity.class));
		assertTrue(text(scheme, R.id.user_scheme_content_tv).contains("注册即表示您已阅读并同意本协议"));
	}

	@Test
	public void weChatLoginBindsAPhoneOnce() {
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.login_weixin_bt);
		Intent intent = started(login, PhoneActivity.class);
		// The first press opens PhoneActivity with a non-empty LOGINID and the PASSWORD 123456 in
		// the intent.
		assertTrue(intent.getStringExtra("LOGINID").length() > 0);
		assertEquals("123456", intent.getStringExtra("PASSWORD"));
		PhoneActivity phone = start(PhoneActivity.class, intent);
		type(phone, R.id.three_login_phone_et, "13900002222");
		click(phone, R.id.three_login_sure_bt);
		// The test waits for the confirmation dialog to appear before pressing its positive
		// button.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		started(phone, MainActivity.class);
		String userId = Base64.decode(pref("LOGINID")).split("-")[0];
		assertEquals("ELVOLIX_" + userId, EMChatManager.getInstance().getCurrentUser());
		// after a log-out the same WeChat account goes straight to the main screen
		Tool.writeToSharedPreferences(null);
		login = start(LoginActivity.class);
		click(login, R.id.login_weixin_bt);
		started(login, MainActivity.class);
		// The second press brings back the same user id together with the phone bound the first
		// time.
		assertEquals(userId, Base64.decode(pref("LOGINID")).split("-")[0]);
		assertEquals("13900002222", Base64.decode(pref("LOGINID")).split("-")[1]);
		assertEquals("ELVOLIX_" + userId, EMChatManager.getInstance().getCurrentUser());
	}

	@Test
	public void settingsChangePasswordClearCacheAndLogOut() throws Exception {
		loginDemo();
		MainActivity main = start(MainActivity.class);
		SettingActivity setting = start(SettingActivity.class);
		click(setting, R.id.setting_update_password_tv);
		UpdatePasswordActivity update = start(UpdatePasswordActivity.class, started(setting, UpdatePasswordActivity.class));
		type(update, R.id.update_pw_old_et, DEMO_PASSWORD);
		type(update, R.id.update_pw_new_first_et, "654321");
		type(update, R.id.update_pw_new_two_et, "654321");
		click(update, R.id.submit_update);
		toast("密码修改成功");
		assertTrue(update.isFinishing());
		// The change must also appear in the server log as a changePasswd POST containing SUCCESS.
		assertTrue(server.log().stream().anyMatch(l -> l.startsWith("POST /changePasswd.do") && l.contains("SUCCESS")));

		File cached = new File(setting.getCacheDir(), "image.tmp");
		// A real file placed in the cache directory shows that clearing removes actual files.
		assertTrue(cached.createNewFile());
		click(setting, R.id.setting_clear_data_tv);
		assertFalse(cached.exists());
		assertEquals("缓存清除成功", ShadowToast.getTextOfLatestToast());

		click(setting, R.id.setting_out_login_tv);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		started(setting, LoginActivity.class);
		// Logging out finishes both the main and settings screens and removes the stored LOGINID.
		assertTrue(main.isFinishing());
		assertTrue(setting.isFinishing());
		assertNull(pref("LOGINID"));
		// the next launch shows the login screen without renewing
		LoginActivity login = start(LoginActivity.class);
		// A condition that is already true makes waitUntil idle the main looper once, flushing
		// posted work before the check that nothing was started.
		waitUntil(() -> true);
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals(0, logged("/getNewToken.do"));
	}

	@Test
	public void updatePasswordChecksLengthAndMatchBeforeAsking() throws Exception {
		loginDemo();
		UpdatePasswordActivity update = start(UpdatePasswordActivity.class);
		type(update, R.id.update_pw_new_first_et, "12345");
		type(update, R.id.update_pw_new_two_et, "12345");
		click(update, R.id.submit_update);
		// A five-character password trips the length check first.
		assertEquals("新密码长度不小于6", ShadowToast.getTextOfLatestToast());
		type(update, R.id.update_pw_new_two_et, "123456");
		type(update, R.id.update_pw_new_first_et, "123457");
		click(update, R.id.submit_update);
		assertEquals("前后密码输入不一致,请重新输入", ShadowToast.getTextOfLatestToast());
		waitUntil(() -> true);
		// Both checks happen on the device: no changePasswd request is sent.
		assertEquals(0, logged("/changePasswd.do"));
	}

	@Test
	public void suggestionIsStoredAndEmptyTextGetsTheServerError() throws Exception {
		loginDemo();
		SuggestionActivity suggestion = start(SuggestionActivity.class);
		click(suggestion, R.id.suggestion_bt);
		// An empty suggestion still gets an error message and leaves the screen open.
		toast("意见内容不能为空");
		assertFalse(suggestion.isFinishing());
		type(suggestion, R.id.suggestion_et, "希望多一些周末的兼职");
		click(suggestion, R.id.suggestion_bt);
		toast("意见反馈成功,非常感谢!");
		assertTrue(suggestion.isFinishing());
		// The log must show the text under SUGGEST together with SUCCESS.
		assertTrue(server.log().stream().anyMatch(l -> l.contains("SUGGEST=希望多一些周末的兼职") && l.contains("SUCCESS")));
	}

	@Test
	public void anExpiredLoginIdIsRenewedAndTheScreenGetsTheRetriedAnswer() throws Exception {
		String old = expired(loginDemo());
		Tool.writeToSharedPreferences(old);
		UpdatePasswordActivity update = start(UpdatePasswordActivity.class);
		type(update, R.id.update_pw_old_et, "000000");
		type(update, R.id.update_pw_new_first_et, "654321");
		type(update, R.id.update_pw_new_two_et, "654321");
		click(update, R.id.submit_update);
		// only the retried request answers this; the renewal itself answers SUCCESS
		toast("原密码错误");
		// The wrong old password keeps the screen open; one renewal sits between two changePasswd
		// requests, and the stored LOGINID is replaced.
		assertFalse(update.isFinishing());
		assertEquals(1, logged("/getNewToken.do"));
		assertEquals(2, logged("/changePasswd.do"));
		assertNotEquals(old, pref("LOGINID"));
	}
}
