/*
 * Tests the resume screens under Robolectric: the read-only resume view, the editor with its
 * pickers, head-photo flow and field checks, and the province-then-school lists. Each test drives
 * activities by clicking views and dialog items, then checks either the texts shown or what the
 * server holds, read back with post calls to the form, token and update endpoints. Work ends
 * asynchronously, so the helpers wait for a loading dialog to close, a text to appear or the
 * activity to finish before anything is asserted. When one activity starts another for a result,
 * the test passes the result back itself with receiveResult.
 */
package com.elvolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvolix.activity.EditOfferActivity;
import com.elvolix.activity.ProvinceListActivity;
import com.elvolix.activity.SchoolListActivity;
import com.elvolix.activity.ShowOfferActivity;
import com.elvolix.url.MyUrl;
import com.elvolix.utils.Tool;
import com.elvolix.view.ImageViewTool;
import com.telbeto.ui.R;

import framework.Base64;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResumeTest extends AppTestBase {
	/**
	 * 31 characters long, so substring(2) gives 29 characters, which is refused, and substring(1)
	 * gives 30, which the save-check test shows is accepted.
	 */
	private static final String EXPERIENCE = "在商场做过三个月促销，也在学校活动中做过礼仪和派单工作，能吃苦";


	/** Registers the phone through the server and stores its LOGINID. */
	private void loginNewUser(String phone) throws Exception {
		post(MyUrl.captchaUrl, "PHONENUM", phone);
		// The captcha sent by the line above is read back from the server for the same phone, and
		// the password matches the one used to log in below.
		post(MyUrl.registUrl, "strLoginName", phone, "strPassword", "654321", "strCaptCha", server.lastCaptcha(phone));
		// The LOGINID from the login answer is stored, and the later requests of the test run
		// under it.
		Tool.writeToSharedPreferences((String) post(MyUrl.loginUrl, "strLoginName", phone, "strPassword", "654321").get("LOGINID"));
	}

	/**
	 * FORM holds the editor's form as a JSON string, so tests can read saved fields such as
	 * workIntentIdStr or collegeName from it.
	 */
	private static JSONObject resume() throws Exception {
		return new JSONObject((String) post(MyUrl.editMyOfferUrl).get("FORM"));
	}

	/**
	 * The fresh token's LOGINID is Base64-decoded and split on dashes, and the fifth field is
	 * returned; the tests expect "0" before a new user's first full save and "1" after it.
	 */
	private static String resumeFlag() throws Exception {
		return Base64.decode((String) post(MyUrl.getNewToken).get("LOGINID")).split("-")[4];
	}

	/**
	 * Every call resends the same name, phone and gender "2" with one extra key, so each save
	 * leaves those base fields set; gender "2" is what the resume view later shows as 女.
	 */
	private static void saveOnServer(String key, String value) throws Exception {
		post(MyUrl.updateMyOfferUrl, "applyerName", "李四", "mobile", "13900000001", "gender", "2", key, value);
	}

	/**
	 * Setup opens a loading dialog, so the newest dialog right after setup is that one; waiting
	 * for it to close means the form has been filled before any assertion reads it.
	 */
	private static EditOfferActivity editor(Intent intent) {
		EditOfferActivity e = Robolectric.buildActivity(EditOfferActivity.class, intent).setup().get();
		AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
		waitUntil(() -> !loading.isShowing());
		return e;
	}

	/**
	 * The name row stays empty until the resume has loaded, so a non-empty name marks the load as
	 * done.
	 */
	private static ShowOfferActivity showOffer() {
		ShowOfferActivity a = Robolectric.buildActivity(ShowOfferActivity.class).setup().get();
		waitUntil(() -> !text(a, R.id.resume_name_tv).isEmpty());
		return a;
	}

	/** Asserts the texts shown: id, text, id, text... */
	private static void shows(Activity a, Object... idText) {
		// Reads the arguments as id/text pairs; an odd count fails with an index error at i + 1.
		for (int i = 0; i < idText.length; i += 2) {
			assertEquals(idText[i + 1], text(a, (Integer) idText[i]));
		}
	}

	/**
	 * The click opens a list dialog, and item is the zero-based index picked in it.
	 */
	private static void choose(Activity a, int id, int item) {
		a.findViewById(id).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling the main looper runs the work the button posted, such as closing the dialog and
		// its callbacks, before the caller goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * In the photo test BUTTON_POSITIVE leads to the camera and BUTTON_NEGATIVE to the gallery;
	 * the intent returned is the one the choice started.
	 */
	private static Intent photoFrom(EditOfferActivity e, int button) {
		e.findViewById(R.id.edit_offer_select_image_iv).performClick();
		click(ShadowAlertDialog.getLatestAlertDialog(), button);
		return shadowOf(e).getNextStartedActivity();
	}


	private static void save(EditOfferActivity e) {
		e.findViewById(R.id.save_offer_bt).performClick();
		// The save answers asynchronously, so the toast is only checked once the editor has
		// finished.
		waitUntil(e::isFinishing);
		assertEquals("简历修改成功", ShadowToast.getTextOfLatestToast());
	}

	/** The rows as shown: the letter header if shown, then the name. */
	private static String rows(Activity a, int id) {
		ListView list = (ListView) a.findViewById(id);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			// Each row is built fresh with a null convertView, so every row is read whether or not
			// it is on screen.
			View row = list.getAdapter().getView(i, null, list);
			TextView key = (TextView) row.findViewById(R.id.sortkey_textview);
			// A letter header is visible only on the first row of its letter, so in "S上海 山东" the
			// 山东 row adds only its name; the trailing space is cut by trim.
			b.append(key.getVisibility() == View.VISIBLE ? key.getText() : "").append(((TextView) row.findViewById(R.id.cityName_textview)).getText()).append(' ');
		}
		return b.toString().trim();
	}

	private static ProvinceListActivity provinces(Intent intent) {
		return Robolectric.buildActivity(ProvinceListActivity.class, intent).setup().get();
	}

	private static SchoolListActivity schoolsOf(ProvinceListActivity p, int position) {
		shadowOf((ListView) p.findViewById(R.id.province_listview)).performItemClick(position);
		IntentForResult next = shadowOf(p).getNextStartedActivityForResult();
		// The province list starts the school list for a result with request code 1, and the
		// school list is built from that same intent.
		assertEquals(1, next.requestCode);
		return Robolectric.buildActivity(SchoolListActivity.class, next.intent).setup().get();
	}

	@Test
	public void showOfferShowsTheResumeAndTheEditorSavesIt() throws Exception {
		loginDemo();
		ActivityController<ShowOfferActivity> controller = Robolectric.buildActivity(ShowOfferActivity.class).setup();
		ShowOfferActivity a = controller.get();
		ImageView head = (ImageView) a.findViewById(R.id.show_my_offer_logo_iv);
		// The name and the head picture arrive separately, so the test waits for both the text and
		// a set pixel colour of the loaded bitmap.
		waitUntil(() -> !text(a, R.id.resume_name_tv).isEmpty() && ((BitmapDrawable) head.getDrawable()).getBitmap().getPixel(80, 80) == 0xFFF08C2E);
		Calendar now = Calendar.getInstance();
		shows(a, R.id.resume_name_tv, "张三", R.id.resume_gender_tv, "男", R.id.resume_phone_tv, DEMO_PHONE, R.id.resume_height_tv, "175cm",
				R.id.resume_weight_tv, "65kg", R.id.resume_college_tv, "在校生/济南大学", R.id.resume_workintent_tv, "派单 | 服务员 | 促销",
				R.id.resume_health_tv, "有健康证", R.id.txt_goodat_lan, "英语", R.id.resume_cloth_num_tv, "L", R.id.resume_shoe_num_tv, "42",
				R.id.resume_threelan_tv, "无", R.id.resume_age_tv, (now.get(Calendar.YEAR) - 1998 - (now.get(Calendar.MONTH) < Calendar.MAY ? 1 : 0)) + "岁");
		assertTrue(text(a, R.id.resume_expereice_tv).startsWith("大一暑假"));
		// Gender 男 selects the male background drawable.
		assertEquals(R.drawable.resume_man_bg, shadowOf(a.findViewById(R.id.resume_bg_layout).getBackground()).getCreatedFromResId());

		a.findViewById(R.id.edit_my_offer_layout_button).performClick();
		Intent edit = shadowOf(a).getNextStartedActivity();
		assertEquals(EditOfferActivity.class.getName(), edit.getComponent().getClassName());
		// The resume view is sent to the background while the editor runs; resuming it below is
		// what lets it show the new weight.
		controller.pause().stop();
		EditOfferActivity e = editor(edit);
		shows(e, R.id.edit_offer_name_et, "张三", R.id.edit_offer_gender_tv, "男", R.id.edit_offer_birthday_tv, "1998-05-01", R.id.edit_offer_hight_et, "175",
				R.id.edit_offer_school_or_work_tv, "在校生", R.id.edit_offer_select_school_tv, "济南大学", R.id.edit_offer_like_pos_tv, "派单 | 服务员 | 促销");
		type(e, R.id.edit_offer_weight_et, "60");
		save(e);
		// Even though only the weight changed, the save still sends the school's collegeId.
		assertTrue(server.log().toString().contains("collegeId=1502"));
		controller.restart().start().resume();
		waitUntil(() -> "60kg".equals(text(a, R.id.resume_weight_tv)));
		assertEquals("派单 | 服务员 | 促销", text(a, R.id.resume_workintent_tv));
	}

	@Test
	public void showOfferBlanksUnsetRowsAndTestsTheThreeLenItShows() throws Exception {
		// The view is opened once before any login and its loading dialog is waited out, then a
		// new user is made.
		Robolectric.buildActivity(ShowOfferActivity.class).setup();
		AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
		waitUntil(() -> !loading.isShowing());
		loginNewUser("13900000001");
		saveOnServer("threeLen", "84-61-88");
		ShowOfferActivity a = showOffer();
		// A new user has no age, height, weight or college, so those rows are blank, while the
		// shoe row shows 无 and the three-measures row shows the saved value as is.
		shows(a, R.id.resume_gender_tv, "女", R.id.resume_age_tv, "", R.id.resume_height_tv, "", R.id.resume_weight_tv, "", R.id.resume_college_tv, "",
				R.id.resume_shoe_num_tv, "无", R.id.resume_threelan_tv, "84-61-88");
		saveOnServer("stuOrWork", "2");
		// With stuOrWork "2" the college row shows 工作 and no school.
		assertEquals("工作", text(showOffer(), R.id.resume_college_tv));
	}

	@Test
	public void ageFromAMonthOrADayBirthday() throws Exception {
		loginNewUser("13900000001");
		// Twenty years back and one month on, given only as year-month, the birthday month has not
		// come yet, so the age is 19.
		Calendar notYet = Calendar.getInstance();
		notYet.add(Calendar.YEAR, -20);
		notYet.add(Calendar.MONTH, 1);
		saveOnServer("birthDay", new SimpleDateFormat("yyyy-MM").format(notYet.getTime()));
		assertEquals("19岁", text(showOffer(), R.id.resume_age_tv));
		// Twenty years and one day back, given as a full date, the birthday has passed, so the age
		// is 20.
		Calendar past = Calendar.getInstance();
		past.add(Calendar.YEAR, -20);
		past.add(Calendar.DATE, -1);
		saveOnServer("birthDay", new SimpleDateFormat("yyyy-MM-dd").format(past.getTime()));
		assertEquals("20岁", text(showOffer(), R.id.resume_age_tv));
	}

	@Test
	public void pickersFillTheFormAndASaveCompletesTheResume() throws Exception {
		loginNewUser("13900000002");
		assertEquals("0", resumeFlag());
		EditOfferActivity e = editor(null);
		shows(e, R.id.edit_offer_hight_et, "");
		choose(e, R.id.edit_offer_gender_tv, 1);
		e.findViewById(R.id.edit_offer_birthday_tv).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
		// DatePicker months are zero-based, so 2 is March; the editor then shows "2000-3-5" with
		// no zero padding, while a loaded birthday shows as "1998-05-01".
		date.updateDate(2000, 2, 5);
		click(date, DatePickerDialog.BUTTON_POSITIVE);
		choose(e, R.id.edit_offer_school_or_work_tv, 1);
		assertEquals(View.VISIBLE, e.findViewById(R.id.edit_offer_select_school_layout).getVisibility());
		e.findViewById(R.id.edit_offer_like_pos_tv).performClick();
		AlertDialog intents = ShadowAlertDialog.getLatestAlertDialog();
		// The work-intent dialog takes several choices: items 1 and 3 are ticked, then confirmed;
		// the text keeps a trailing " | " and the saved id string joins the two with a dash.
		shadowOf(intents).clickOnItem(1);
		shadowOf(intents).clickOnItem(3);
		click(intents, AlertDialog.BUTTON_POSITIVE);
		choose(e, R.id.edit_offer_health_tv, 0);
		choose(e, R.id.edit_offer_language_tv, 2);
		shows(e, R.id.edit_offer_gender_tv, "女", R.id.edit_offer_birthday_tv, "2000-3-5", R.id.edit_offer_school_or_work_tv, "在校生",
				R.id.edit_offer_like_pos_tv, "模特 | 文员 | ", R.id.edit_offer_health_tv, "有健康证", R.id.edit_offer_language_tv, "日语");
		type(e, R.id.edit_offer_name_et, "王五");
		type(e, R.id.edit_offer_hight_et, "165");
		type(e, R.id.edit_offer_weight_et, "50");
		type(e, R.id.edit_offer_exprience_et, EXPERIENCE);
		save(e);

		assertEquals("6535-6537", resume().getString("workIntentIdStr"));
		assertEquals("1", resumeFlag());
	}

	@Test
	public void headPictureFromGalleryOrCameraIsCroppedAndSent() throws Exception {
		loginDemo();
		EditOfferActivity e = editor(null);
		// BUTTON_NEGATIVE starts the gallery pick; the Uri it returns is then passed on to the
		// crop intent.
		Intent pick = photoFrom(e, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri photo = Uri.parse("content://media/external/images/media/7");
		shadowOf(e).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		Intent crop = shadowOf(e).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(photo, crop.getData());

		Intent camera = photoFrom(e, AlertDialog.BUTTON_POSITIVE);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera result has no data, so the crop uses the EXTRA_OUTPUT Uri that was given to
		// the camera.
		shadowOf(e).receiveResult(camera, Activity.RESULT_OK, null);
		crop = shadowOf(e).getNextStartedActivity();
		assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.getData());
		// A 150 px red bitmap is returned as the crop's "data" extra; the server copy is checked
		// against its size and colour at the end.
		Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.RED);
		shadowOf(e).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		// An empty name stops the save with a toast before any post.
		type(e, R.id.edit_offer_name_et, "");
		e.findViewById(R.id.save_offer_bt).performClick();
		assertEquals("请填写姓名", ShadowToast.getTextOfLatestToast());
		type(e, R.id.edit_offer_name_et, "张三");
		String url = MyUrl.updateMyOfferUrl;
		// Dropping ".do" makes the update request fail so the timeout toast shows; the finally
		// block puts the static URL back so later saves and tests use the real one.
		MyUrl.updateMyOfferUrl = url.replace(".do", "");
		try {
			e.findViewById(R.id.save_offer_bt).performClick();
			toast("请求数据超时，请重试");
		} finally {
			MyUrl.updateMyOfferUrl = url;
		}
		save(e);

		Bitmap head = new ImageViewTool().getImageFromUrl(MyUrl.getMyLogoUrl + "&LOGINID=" + Tool.getNewLoginId(null));
		assertEquals(150, head.getWidth());
		// The centre pixel is strongly red with little green, which shows the cropped bitmap was
		// uploaded and not the old head picture.
		assertTrue(Color.red(head.getPixel(75, 75)) > 200 && Color.green(head.getPixel(75, 75)) < 50);
	}

	@Test
	public void saveChecksTheFieldsInTurnBeforeItPosts() throws Exception {
		EditOfferActivity e = editor(null);
		// Step i fills exactly the field that check i refused, so each click moves on to the next
		// check; "高" as height is refused with the same toast as an empty height.
		Runnable[] fill = { () -> type(e, R.id.edit_offer_name_et, "王五"), () -> type(e, R.id.edit_offer_phone_et, "13900000003"),
				() -> choose(e, R.id.edit_offer_gender_tv, 0), () -> {
					e.findViewById(R.id.edit_offer_birthday_tv).performClick();
					// Confirming the date dialog without changing it keeps its preset date.
					click(ShadowAlertDialog.getLatestAlertDialog(), DatePickerDialog.BUTTON_POSITIVE);
				}, () -> type(e, R.id.edit_offer_hight_et, "高"), () -> type(e, R.id.edit_offer_hight_et, "170"), () -> type(e, R.id.edit_offer_weight_et, "60"),
				() -> type(e, R.id.edit_offer_exprience_et, EXPERIENCE.substring(2)), () -> type(e, R.id.edit_offer_exprience_et, EXPERIENCE.substring(1)) };
		String[] told = { "请填写姓名", "请填写手机号", "请选择性别!", "请选择生日", "请填写身高", "请填写身高", "请填写体重", "兼职经历字数不能少于30个字!", "兼职经历字数不能少于30个字!" };
		// Click, check the toast, then fill; the last two steps try 29 and then 30 characters of
		// experience.
		for (int i = 0; i < told.length; i++) {
			e.findViewById(R.id.save_offer_bt).performClick();
			assertEquals(told[i], ShadowToast.getTextOfLatestToast());
			fill[i].run();
		}
		// None of the refused saves reached the update endpoint.
		assertFalse(server.log().toString().contains("updateApplyerInfo.do"));
		e.findViewById(R.id.save_offer_bt).performClick();
		// With all fields valid but no login, the post answers 请先登录 and the editor stays open.
		waitUntil(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(e.isFinishing());
	}

	@Test
	public void provincesAndSchoolsByFirstLetter() {
		ProvinceListActivity p = provinces(null);
		// Provinces are sorted by first letter, with one header per letter, so 山东 (row 4) follows
		// 上海 under S without its own letter.
		assertEquals("B北京 G广东 J江苏 S上海 山东", rows(p, R.id.province_listview));
		// Position 4 is 山东, whose schools run from 济南大学 at 0 and 青岛大学 at 1 to 山东大学 at 2.
		assertEquals("J济南大学 Q青岛大学 S山东大学 山东师范大学 Z中国海洋大学", rows(schoolsOf(p, 4), R.id.school_listview));
	}

	@Test
	@Config(qualifiers = "w320dp-h240dp")
	public void schoolLetterBarJumpsToTheLetter() {
		SchoolListActivity s = Robolectric.buildActivity(SchoolListActivity.class, new Intent().putExtra("proId", "15")).setup().get();
		View bar = s.findViewById(R.id.school_siderbar);
		// 16.5/26 of the height is the middle of slot 16 of 26, which is Q (A is 0); 青岛大学 is row
		// 1, hence the first visible position below.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 16.5f / 26, 0));
		assertEquals("Q", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ((ListView) s.findViewById(R.id.school_listview)).getFirstVisiblePosition());
		// 18.5/26 is the middle of slot 18, S, and moving to a new letter shows a second toast.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5, bar.getHeight() * 18.5f / 26, 0));
		assertEquals(2, ShadowToast.shownToastCount());
	}

	@Test
	public void backingOutOfSchoolsKeepsProvincesOpen() {
		ProvinceListActivity p = provinces(null);
		SchoolListActivity s = schoolsOf(p, 4);
		// Back finishes the school list; its result is handed to the provinces, which neither
		// finishes nor sets a result.
		s.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(s.isFinishing());
		shadowOf(p).receiveResult(s.getIntent(), shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		assertFalse(p.isFinishing());
		assertNull(shadowOf(p).getResultIntent());
	}

	@Test
	public void aSchoolChosenByProvinceIsSaved() throws Exception {
		loginDemo();
		EditOfferActivity e = editor(null);
		e.findViewById(R.id.edit_offer_select_school_tv).performClick();
		IntentForResult toProvinces = shadowOf(e).getNextStartedActivityForResult();
		ProvinceListActivity p = provinces(toProvinces.intent);
		SchoolListActivity s = schoolsOf(p, 4);
		// Row 2 is 山东大学; choosing it finishes both lists, and the province list's result brings
		// the name back to the editor.
		shadowOf((ListView) s.findViewById(R.id.school_listview)).performItemClick(2);
		shadowOf(p).receiveResult(s.getIntent(), shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		assertTrue(p.isFinishing());
		shadowOf(e).receiveResult(toProvinces.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		assertEquals("山东大学", text(e, R.id.edit_offer_select_school_tv));
		// backing out of the provinces keeps it
		e.findViewById(R.id.edit_offer_select_school_tv).performClick();
		toProvinces = shadowOf(e).getNextStartedActivityForResult();
		p = provinces(toProvinces.intent);
		// Backing out gives the editor no school data, so it keeps the school chosen before.
		p.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(e).receiveResult(toProvinces.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		assertEquals("山东大学", text(e, R.id.edit_offer_select_school_tv));
		save(e);
		assertEquals("山东大学", resume().getString("collegeName"));
	}
}
