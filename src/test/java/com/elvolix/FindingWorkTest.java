package com.elvolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.elvolix.activity.CityListActivity;
import com.elvolix.activity.MainActivity;
import com.elvolix.activity.MsgListActivity;
import com.elvolix.activity.MyApplyActivity;
import com.elvolix.activity.MyCollectActivity;
import com.elvolix.activity.MyHistoryActivity;
import com.elvolix.activity.MyMoneyActivity;
import com.elvolix.activity.PositionDetailedInfoActivity;
import com.elvolix.activity.SettingActivity;
import com.elvolix.activity.ShowOfferActivity;
import com.elvolix.activity.SuggestionActivity;
import com.elvolix.javabean.SamplePostionBean;
import com.elvolix.view.SiderBar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telbeto.ui.MyApplication;
import com.telbeto.ui.R;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The main tabs, the "my" tab, the home list, the city choice and the job search. */
public class FindingWorkTest extends AppTestBase {
	static final String LIST = "/company/getPositionListForApplyer.do";

	@Test
	public void tabsHighlightTheTappedOneAndBackTwiceExitsAndLogsOutOfChat() throws Exception {
		loginDemo();
		EMChatManager.getInstance().login("ELVOLIX_1", DEMO_PASSWORD, null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		int[] tabs = { R.id.manage_linearlayout, R.id.chat_linearlayout, R.id.my_linearlayout, R.id.home_linearlayout };
		int[] icons = { R.id.manage_imageview, R.id.chat_imageview, R.id.my_imageview, R.id.home_imageview };
		int[] pages = { R.id.manage_postion_lsitview, R.id.chat_recive_push_button, R.id.my_fragment_name_tv, R.id.home_postion_lsitview };
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			idle();
			for (int j = 0; j < tabs.length; j++) {
				assertEquals(i == j, main.findViewById(icons[j]).isSelected());
				View page = main.findViewById(pages[j]);
				assertEquals(i == j, page != null && page.isShown());
			}
		}
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
		assertNull(EMChatManager.getInstance().getCurrentUser());
	}

	@Test
	public void myTabShowsTheResumeNameAndHeadPictureAndOpensItsEntries() throws Exception {
		String loginId = loginDemo();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.my_linearlayout).performClick();
		idle();
		ImageView logo = (ImageView) main.findViewById(R.id.my_fragment_logo_iv);
		// the server's 160 px head picture in place of the 96 px logo
		waitUntil(() -> "张三".equals(text(main, R.id.my_fragment_name_tv)) && ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth() == 160);
		assertEquals("张三", MyApplication.prefrence.getString("userName", ""));
		assertTrue(server.log().stream().anyMatch(l -> l.startsWith("GET /applyer/showMyHeadPic.do") && l.contains(loginId.substring(0, 20))));
		int[] entries = { R.id.my_offer_layout, R.id.my_apply_layout, R.id.my_collect_layout, R.id.my_history_layout,
				R.id.my_money_layout, R.id.my_msg_layout, R.id.my_setting_layout, R.id.my_suggestion_layout };
		Class<?>[] screens = { ShowOfferActivity.class, MyApplyActivity.class, MyCollectActivity.class, MyHistoryActivity.class,
				MyMoneyActivity.class, MsgListActivity.class, SettingActivity.class, SuggestionActivity.class };
		for (int i = 0; i < entries.length; i++) {
			main.findViewById(entries[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void homeShowsCarouselCountsCityAndPagesToTheEndAndOpensARow() throws Exception {
		loginDemo();
		MainActivity main = startHome();
		PullToRefreshListView home = (PullToRefreshListView) main.findViewById(R.id.home_postion_lsitview);
		assertEquals("济南市", text(main, R.id.address_textview));
		waitUntil(() -> "30".equals(text(main, R.id.home_fragment_total_pos_tv)));
		assertEquals("5", text(main, R.id.home_fragment_new_pos_tv));
		assertEquals(3, ((ViewPager) main.findViewById(R.id.news_viewpager)).getAdapter().getCount());
		int[] dots = { R.id.dot1_imageview, R.id.dot2_imageview, R.id.dot3_imageview, R.id.dot4_imageview, R.id.dot5_imageview };
		for (int i = 0; i < dots.length; i++) {
			assertEquals(i < 3 ? View.VISIBLE : View.GONE, main.findViewById(dots[i]).getVisibility());
		}
		assertEquals("泉城广场商场促销员", rowText(home.getRefreshableView(), 0, R.id.postion_title_tv));
		pullFromEnd(home);
		waitUntil(() -> rows(home) == 20);
		pullFromEnd(home);
		waitUntil(() -> rows(home) == 25);
		assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, home.getMode());
		assertOpensDetail(main, home.getRefreshableView(), 1, "P1001");
	}

	@Test
	public void cityListSortsByLetterJumpsAndItsChoiceReloadsTheHomeList() throws Exception {
		loginDemo();
		MainActivity main = startHome();
		PullToRefreshListView home = (PullToRefreshListView) main.findViewById(R.id.home_postion_lsitview);
		CityListActivity cities = chooseCity(main, null);
		ListView list = (ListView) cities.findViewById(R.id.city_listview);
		String[] sorted = { "北京市", "广州市", "济南市", "南京市", "青岛市", "上海市", "烟台市" };
		for (int i = 0; i < sorted.length; i++) {
			assertEquals(sorted[i], rowText(list, i, R.id.cityName_textview));
			assertEquals("BGJNQSY".substring(i, i + 1), rowText(list, i, R.id.sortkey_textview));
		}
		SiderBar bar = (SiderBar) cities.findViewById(R.id.siderbar);
		float y = bar.getHeight() * 16.5f / 26; // Q
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
		assertEquals("Q", ShadowToast.getTextOfLatestToast());
		// back: the located city stays and nothing reloads
		later(400);
		assertEquals("济南市", text(main, R.id.address_textview));
		assertFalse(home.isRefreshing());
		chooseCity(main, "青岛市");
		later(300);
		waitUntil(() -> rows(home) == 3);
		assertEquals("青岛市", text(main, R.id.address_textview));
		assertEquals("啤酒节服务员", rowText(home.getRefreshableView(), 0, R.id.postion_title_tv));
		assertEquals("青岛市", MyApplication.prefrence.getString("cityName", ""));
		// a longer list pages again after the short one
		chooseCity(main, "济南市");
		later(300);
		waitUntil(() -> rows(home) == 10);
		pullFromEnd(home);
		waitUntil(() -> rows(home) == 20);
	}

	@Test
	public void jobSearchTabsPageOpenRowsAndAreRebuiltForANewCity() throws Exception {
		loginDemo();
		MainActivity main = startSearch();
		PullToRefreshListView search = (PullToRefreshListView) shown(main, R.id.manage_postion_lsitview);
		assertEquals("泉城广场商场促销员", rowText(search.getRefreshableView(), 0, R.id.manage_postion_title_tv));
		pullFromEnd(search);
		waitUntil(() -> rows(search) == 20);
		main.findViewById(R.id.nearby_button).performClick();
		later(300);
		waitUntil(() -> rows(search) == 10);
		double last = 0;
		for (int i = 0; i < 10; i++) {
			String d = rowText(search.getRefreshableView(), i, R.id.manage_position_distance_tv);
			double metres = d.endsWith("km") ? Double.parseDouble(d.replace("km", "")) * 1000 : Double.parseDouble(d.replace("m", ""));
			assertTrue(d, metres >= last);
			last = metres;
		}
		main.findViewById(R.id.interest_button).performClick();
		later(300);
		waitUntil(() -> rows(search) == 7);
		for (int i = 0; i < 7; i++) {
			assertTrue(Arrays.asList("派单", "服务员", "促销").contains(rowText(search.getRefreshableView(), i, R.id.manage_position_type_tv)));
		}
		SamplePostionBean row = (SamplePostionBean) search.getRefreshableView().getAdapter().getItem(1);
		assertOpensDetail(main, search.getRefreshableView(), 1, row.getEncrypedId());
		main.findViewById(R.id.home_linearlayout).performClick();
		chooseCity(main, "青岛市");
		main.findViewById(R.id.manage_linearlayout).performClick();
		idle();
		later(300);
		PullToRefreshListView rebuilt = (PullToRefreshListView) shown(main, R.id.manage_postion_lsitview);
		assertTrue(rebuilt != search);
		waitUntil(() -> rows(rebuilt) == 3);
	}

	@Test
	public void filtersSendTheChosenZonePayWayAndType() throws Exception {
		loginDemo();
		MainActivity main = startSearch();
		PullToRefreshListView search = (PullToRefreshListView) shown(main, R.id.manage_postion_lsitview);
		AlertDialog zones = choose(main, R.id.manage_select_area_layout, "历下区", 5, search);
		assertEquals(6, shadowOf(zones).getItems().length); // 全部 and the five zones of 济南市
		assertEquals("1501", lastListRequest().get("ZONEID"));
		assertEquals("历下区", text(main, R.id.manage_area_tv));
		choose(main, R.id.manage_select_count_way_layout, "月结", 1, search);
		assertEquals("月结", lastListRequest().get("COMPLETEWAY"));
		choose(main, R.id.manage_select_type_layout, "文员", 1, search);
		assertEquals("6537", lastListRequest().get("POSTYPEID"));
		choose(main, R.id.manage_select_area_layout, "全部", 2, search);
		Map<String, String> sent = lastListRequest();
		assertEquals(Arrays.asList("", "月结", "6537", "M", "1"),
				Arrays.asList(sent.get("ZONEID"), sent.get("COMPLETEWAY"), sent.get("POSTYPEID"), sent.get("QUERYPOSTYPE"), sent.get("INDEX")));
	}

	@Test
	public void aShortPageEndsThePagingAndLaterPullsAskNothing() throws Exception {
		loginDemo();
		MainActivity main = startSearch();
		PullToRefreshListView search = (PullToRefreshListView) shown(main, R.id.manage_postion_lsitview);
		choose(main, R.id.manage_select_type_layout, "派单", 3, search);
		assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
		int requests = listRequests().size(), toasts = ShadowToast.shownToastCount();
		pullFromEnd(search);
		waitUntil(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
		assertEquals(requests, listRequests().size());
		assertEquals(3, rows(search));
	}

	// ---------------------------------------------------------------- helpers

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void later(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** MainActivity after the location fix and the first page of the home list. */
	MainActivity startHome() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		later(300);
		waitUntil(() -> rows((PullToRefreshListView) main.findViewById(R.id.home_postion_lsitview)) == 10);
		return main;
	}

	/** The job search tab with its first page. */
	MainActivity startSearch() {
		MainActivity main = startHome();
		main.findViewById(R.id.manage_linearlayout).performClick();
		idle();
		later(300);
		waitUntil(() -> rows((PullToRefreshListView) shown(main, R.id.manage_postion_lsitview)) == 10);
		return main;
	}

	/** The view with this id in the fragment on show. */
	static View shown(Activity main, int id) {
		ViewGroup container = (ViewGroup) main.findViewById(R.id.fragment_container);
		for (int i = 0; i < container.getChildCount(); i++) {
			View v = container.getChildAt(i).findViewById(id);
			if (v != null && v.isShown()) {
				return v;
			}
		}
		return null;
	}

	static int rows(PullToRefreshListView list) {
		return rows(list.getRefreshableView());
	}

	static int rows(ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount();
	}

	static View row(ListView list, int row) {
		return list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list);
	}

	static String rowText(ListView list, int row, int id) {
		return ((TextView) row(list, row).findViewById(id)).getText().toString();
	}

	static void assertOpensDetail(Activity activity, ListView list, int position, String id) {
		list.performItemClick(null, position, 0);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(PositionDetailedInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(id, next.getStringExtra("ENCRYPEDID"));
	}

	/** Scrolls the list to its end and drags the footer into view by touch. */
	static void pullFromEnd(PullToRefreshListView list) {
		ListView inner = list.getRefreshableView();
		inner.setSelection(inner.getCount() - 1);
		idle();
		float y = list.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		int[][] moves = { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, -50 }, { MotionEvent.ACTION_MOVE, -400 }, { MotionEvent.ACTION_UP, -400 } };
		for (int[] m : moves) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, m[0], 10, y + m[1], 0));
		}
	}

	/** Opens the city list from the home tab and picks a city, or backs out with null. */
	static CityListActivity chooseCity(MainActivity main, String city) {
		main.findViewById(R.id.address_linearlayout).performClick();
		IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		CityListActivity cities = Robolectric.buildActivity(CityListActivity.class, request.intent).setup().get();
		ListView list = (ListView) cities.findViewById(R.id.city_listview);
		waitUntil(() -> list.getAdapter() != null);
		if (city == null) {
			cities.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		} else {
			for (int i = 0; i < rows(list); i++) {
				if (city.equals(rowText(list, i, R.id.cityName_textview))) {
					list.performItemClick(null, i, 0);
				}
			}
		}
		assertTrue(cities.isFinishing());
		shadowOf(main).receiveResult(request.intent, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
		return cities;
	}

	/** Picks an item of a filter's dialog and waits for that many rows. */
	static AlertDialog choose(Activity main, int filter, String item, int expectedRows, PullToRefreshListView list) {
		main.findViewById(filter).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(Arrays.asList(shadowOf(dialog).getItems()).indexOf(item));
		later(300);
		waitUntil(() -> !list.isRefreshing() && rows(list) == expectedRows);
		return dialog;
	}

	List<String> listRequests() {
		List<String> found = new java.util.ArrayList<String>();
		for (String line : server.log()) {
			if (line.startsWith("POST " + LIST)) {
				found.add(line);
			}
		}
		return found;
	}

	/** The form of the last position-list request, from the server's log. */
	Map<String, String> lastListRequest() {
		List<String> lines = listRequests();
		Map<String, String> form = new HashMap<String, String>();
		for (String kv : lines.get(lines.size() - 1).split(" ")[2].split("&")) {
			form.put(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
		}
		return form;
	}
}
