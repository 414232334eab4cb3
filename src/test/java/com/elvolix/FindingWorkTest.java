/*
 * Drives the job-finding screens end to end under Robolectric against the stub server. Each test
 * logs in, builds activities, clicks views and dispatches touches and keys. later and idle advance
 * the main looper so posted and delayed work runs, and waitUntil holds a step until a row count, a
 * text or a toast shows the server's reply. The helpers count rows without header views, render
 * rows through the adapter to read their texts, and take the last started intent to check what a
 * tap opened. Static state such as StubServer's token lifetime and MyUrl's URLs is changed to
 * force refused or malformed replies, then set back before later steps need normal answers.
 */
package com.elvolix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;

import com.baidu.mapapi.map.MapView;
import com.easemob.chat.EMChatManager;
import com.elvolix.activity.*;
import com.elvolix.url.MyUrl;
import com.elvolix.utils.Tool;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telbeto.ui.MyApplication;
import com.telbeto.ui.R;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Finding work: the main and "my" tabs, the home list, the city choice, the job search, a position's detail and the user's lists. */
public class FindingWorkTest extends AppTestBase {
	/** How a position published today shows its time (the seed keeps its newest ones today). */
	static final String RECENT = "(刚刚|\\d+分钟前|\\d+小时前)";

	@Test
	public void tabsHighlightTheTappedOneAndBackTwiceExitsAndLeavesTheChat() throws Exception {
		loginDemo();
		// Logging into chat here lets the end of the test check that leaving the app logs chat out
		// again.
		EMChatManager.getInstance().login("ELVOLIX_1", DEMO_PASSWORD, null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The three arrays run in parallel: the tab button, its icon and a view found only on that
		// tab's page. Home comes last, so the loop ends back on the home tab.
		int[] tabs = { R.id.manage_linearlayout, R.id.chat_linearlayout, R.id.my_linearlayout, R.id.home_linearlayout };
		int[] icons = { R.id.manage_imageview, R.id.chat_imageview, R.id.my_imageview, R.id.home_imageview };
		int[] pages = { R.id.manage_postion_lsitview, R.id.chat_recive_push_button, R.id.my_fragment_name_tv, R.id.home_postion_lsitview };
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			idle();
			for (int j = 0; j < tabs.length; j++) {
				assertEquals(i == j, main.findViewById(icons[j]).isSelected());
				// A page's view may not exist until its tab is first shown, so a missing view
				// counts as not shown.
				assertEquals(i == j, main.findViewById(pages[j]) != null && main.findViewById(pages[j]).isShown());
			}
		}
		// The first back press only warns with a toast and keeps the activity. The second finishes
		// it, and the chat manager is then left with no current user.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
		assertNull(EMChatManager.getInstance().getCurrentUser());
		setLocation(36.07, 120.38, "青岛市"); // short pages, each ending in a toast
		// recreate() takes the activity through a configuration change with saved state. A
		// container holding exactly one child means the restored fragment was not added beside the
		// fresh one.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup().recreate();
		assertEquals(1, ((ViewGroup) c.get().findViewById(R.id.fragment_container)).getChildCount()); // no restored tab beside the new
		c.get().findViewById(R.id.manage_linearlayout).performClick();
		later(300);
		// The screen is torn down while the search tab's requests are still out.
		c.pause().stop().destroy(); // left while the lists load
		// Real time has to pass, not looper time, because the replies come from the stub server's
		// side.
		long left = System.currentTimeMillis();
		waitUntil(() -> System.currentTimeMillis() > left + 1500); // their replies come to no screen
	}

	@Test
	public void myTabShowsTheResumeNameAndHeadPictureAndOpensItsEntries() throws Exception {
		loginDemo();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.my_linearlayout).performClick();
		idle();
		ImageView logo = (ImageView) main.findViewById(R.id.my_fragment_logo_iv);
		// the server's 160 px head picture in place of the 96 px logo
		waitUntil(() -> "张三".equals(text(main, R.id.my_fragment_name_tv)) && ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth() == 160);
		// The name shown on the tab is also saved in preferences under userName.
		assertEquals("张三", MyApplication.prefrence.getString("userName", ""));
		// entries and screens are parallel arrays. getNextStartedActivity consumes each intent, so
		// every pass sees only the activity its own click started.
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
	public void homeShowsCarouselCountsCityAndPagesToTheEnd() throws Exception {
		loginDemo();
		MainActivity main = startHome();
		PullToRefreshListView home = (PullToRefreshListView) main.findViewById(R.id.home_postion_lsitview);
		// The total and the new count come from the server: 30 positions in all, 5 of them new, in
		// the located city.
		waitUntil(() -> "30".equals(text(main, R.id.home_fragment_total_pos_tv)));
		assertEquals("5 济南市", text(main, R.id.home_fragment_new_pos_tv) + " " + text(main, R.id.address_textview));
		// Three carousel pages, so only the first three of the five dots are visible.
		assertEquals(3, ((ViewPager) main.findViewById(R.id.news_viewpager)).getAdapter().getCount());
		int[] dots = { R.id.dot1_imageview, R.id.dot2_imageview, R.id.dot3_imageview, R.id.dot4_imageview, R.id.dot5_imageview };
		for (int i = 0; i < dots.length; i++) {
			assertEquals(i < 3, main.findViewById(dots[i]).getVisibility() == View.VISIBLE);
		}
		StubServer.setTokenLifetimeMillis(0); // a page refused: the spinner stops, the page is asked again
		// Pages hold ten rows. The refused page leaves the count at 10, the next two pulls give 20
		// and then 25, and the short page of 5 ends the paging.
		pullFromEnd(home, 10);
		toast("请求数据超时，请重试");
		StubServer.setTokenLifetimeMillis(1800000);
		pullFromEnd(home, 20);
		pullFromEnd(home, 25);
		// With the last page loaded, the list drops pulling from the end and keeps only the pull
		// from the start.
		assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, home.getMode());
		home.setRefreshing(); // a reload pages again
		// The reload restarts at the first page, 10 rows, and paging from the end works again,
		// reaching 20.
		waitUntil(() -> !home.isRefreshing() && rows(home) == 10);
		pullFromEnd(home, 20);
		// Position 1 here and position 0 in the plain lists of myLists both open P1001, because
		// this list's positions count one leading view.
		assertOpensDetail(main, home.getRefreshableView(), 1, "P1001");
	}

	@Test
	public void cityListSortsByLetterJumpsAndItsChoiceReloadsTheHomeList() throws Exception {
		loginDemo();
		MainActivity main = startHome();
		PullToRefreshListView home = (PullToRefreshListView) main.findViewById(R.id.home_postion_lsitview);
		CityListActivity cities = chooseCity(main, null);
		ListView list = (ListView) cities.findViewById(R.id.city_listview);
		// Each row shows its sort letter followed by the city name, and the rows are ordered by
		// that letter.
		String[] sorted = { "B北京市", "G广州市", "J济南市", "N南京市", "Q青岛市", "S上海市", "Y烟台市" };
		for (int i = 0; i < sorted.length; i++) {
			assertEquals(sorted[i], rowText(list, i, R.id.sortkey_textview) + rowText(list, i, R.id.cityName_textview));
		}
		View bar = cities.findViewById(R.id.siderbar);
		// y = height × 16.5/26 falls in the middle of the 17th of 26 letter slots, which is Q. The
		// bar reports the letter it lands on in a toast.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 16.5f / 26, 0));
		assertEquals("Q", ShadowToast.getTextOfLatestToast());
		later(400); // backed out: the located city stays, nothing reloads
		assertEquals("济南市", text(main, R.id.address_textview));
		assertFalse(home.isRefreshing());
		// Choosing 青岛市 shows it on the home tab, stores it under cityName and reloads home with
		// that city's 3 positions.
		chooseCity(main, "青岛市");
		later(300);
		waitUntil(() -> rows(home) == 3);
		assertEquals("青岛市 青岛市", text(main, R.id.address_textview) + " " + MyApplication.prefrence.getString("cityName", ""));
		assertEquals("啤酒节服务员", rowText(home.getRefreshableView(), 0, R.id.postion_title_tv));
		StubServer.setTokenLifetimeMillis(0); // the city list refused
		Robolectric.buildActivity(CityListActivity.class).setup();
		// A refused city list shows this toast instead of rows.
		toast("暂无信息");
		StubServer.setTokenLifetimeMillis(1800000);
		MainActivity fresh = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The list must end on the chosen city's 3 rows. The 10 of the first page still loading
		// must not replace them.
		chooseCity(fresh, "青岛市"); // before the first page came
		later(300);
		waitUntil(() -> rows((PullToRefreshListView) fresh.findViewById(R.id.home_postion_lsitview)) == 3);
	}

	@Test
	public void jobSearchTabsPageAndAreRebuiltForANewCity() throws Exception {
		loginDemo();
		MainActivity main = startSearch();
		PullToRefreshListView search = (PullToRefreshListView) shown(main, R.id.manage_postion_lsitview);
		// The first pull from the end takes the list from 10 to 20 rows.
		pullFromEnd(search, 20);
		String url = MyUrl.getPosListUrl;
		MyUrl.getPosListUrl = url.replace("List", "Lost"); // a reply that is no JSON: the spinner stops, the page is asked again
		try {
			// The failed page leaves the list at 20, and the same pull then gives 25 once the URL
			// is put back.
			pullFromEnd(search, 20);
			toast("请求数据超时，请重试");
		} finally {
			MyUrl.getPosListUrl = url;
		}
		pullFromEnd(search, 25);
		// The nearby button reloads the list by distance from the device.
		main.findViewById(R.id.nearby_button).performClick();
		later(300);
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) { // a touch while it reloads
			search.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, search.getHeight() / 2f, 0));
		}
		// A touch during the reload must not stop it. The list still settles on a first page of
		// 10.
		waitUntil(() -> rows(search) == 10);
		assertEquals("平面设计实习生 2.5km", rowText(search.getRefreshableView(), 0, R.id.manage_postion_title_tv) + " "
				+ rowText(search.getRefreshableView(), 0, R.id.manage_position_distance_tv)); // the nearest to the device
		main.findViewById(R.id.interest_button).performClick();
		later(300);
		waitUntil(() -> rows(search) == 7); // the demo user's intents 派单, 服务员, 促销
		// Every one of the 7 rows carries one of the user's intent types.
		for (int i = 0; i < 7; i++) {
			assertTrue(Arrays.asList("派单", "服务员", "促销").contains(rowText(search.getRefreshableView(), i, R.id.manage_position_type_tv)));
		}
		assertOpensDetail(main, search.getRefreshableView(), 1, "P1001");
		main.findViewById(R.id.home_linearlayout).performClick();
		// After a city change the search tab builds a new list view (assertNotSame), which loads
		// the new city's 3 positions.
		chooseCity(main, "青岛市");
		main.findViewById(R.id.manage_linearlayout).performClick();
		idle();
		later(300);
		PullToRefreshListView rebuilt = (PullToRefreshListView) shown(main, R.id.manage_postion_lsitview);
		assertNotSame(search, rebuilt);
		waitUntil(() -> rows(rebuilt) == 3);
	}

	@Test
	public void filtersSendTheChosenValuesAndAShortPageEndsThePaging() throws Exception {
		loginDemo();
		MainActivity main = startHome();
		main.findViewById(R.id.manage_linearlayout).performClick();
		idle();
		PullToRefreshListView search = (PullToRefreshListView) shown(main, R.id.manage_postion_lsitview);
		AlertDialog zones;
		synchronized (server) { // a filter picked while the first page loads
			later(300);
			// expectedRows −1 makes choose return without waiting for the list, so the pick is
			// made while the lock on server is still held.
			zones = choose(main, R.id.manage_select_area_layout, "历下区", -1, search);
		}
		// The area filter alone leaves the 5 positions of 历下区.
		waitUntil(() -> !search.isRefreshing() && rows(search) == 5);
		assertEquals(6, shadowOf(zones).getItems().length); // 全部 and the five zones of 济南市
		choose(main, R.id.manage_select_count_way_layout, "月结", 1, search);
		choose(main, R.id.manage_select_type_layout, "文员", 1, search);
		// Each pick keeps the earlier ones. The request sends the zone id, the pay way as its text
		// and the type's code together.
		assertEquals("1501 月结 6537", sent("ZONEID", "COMPLETEWAY", "POSTYPEID"));
		choose(main, R.id.manage_select_area_layout, "全部", 2, search);
		// Picking 全部 sends ZONEID with an empty value, which gives the leading space. INDEX is
		// back at 1 because a new filter restarts the paging.
		assertEquals(" 月结 6537 M 1", sent("ZONEID", "COMPLETEWAY", "POSTYPEID", "QUERYPOSTYPE", "INDEX"));
		// A first page of only 2 rows is short, so it ends the paging at once.
		assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
		String request = lastListRequest();
		int toasts = ShadowToast.shownToastCount();
		// Pulling after the last page only raises a toast and asks the server for nothing. The
		// newest logged list request is therefore unchanged.
		pullFromEnd(search, 2);
		waitUntil(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals(request, lastListRequest()); // nothing asked after the last page
	}

	@Test
	public void detailShowsEveryFieldReportsTheBrowseAndAnswersApplyAndCollect() throws Exception {
		loginDemo();
		MyApplication.prefrence.edit().putString("LAT", "36.6512").putString("LNG", "117.1201").commit(); // as the home tab's fix stores them
		Activity detail = openDetail("P1004");
		// shownText of the title's parent joins every text on the screen. The distance is matched
		// loosely because it follows from the stored LAT/LNG, and the work dates lie 6 and 7 days
		// ahead.
		assertTrue(shownText(detail.findViewById(R.id.detail_pos_title_tv).getParent()).matches("车展礼仪模特 招聘单位 齐鲁会展礼仪服务有限公司 信用 ★★★★☆ "
				+ "职位类型 模特 薪资 ￥300元/天 结算方式 完工结算 工作日期 " + day(6) + " 至 " + day(7) + " 招聘人数 8人 工作地点 槐荫区济南国际会展中心 "
				+ "距离 [0-9.]+km 浏览次数 141 身高要求 170cm以上 鞋码要求 38 服装尺码 M 健康证 需健康证 语言要求 不限 联系人 赵女士 "
				+ "联系电话 0531-88880003 发布人电话 0531-88880003 工作内容 配合活动展示产品.*"));
		// The map is centred on 36.649, not on the stored device latitude 36.6512.
		assertEquals(36.649, ((MapView) detail.findViewById(R.id.detail_bmapView)).getMap().getLocationData().latitude, 1e-9);
		assertEquals("申请成功", tap(detail, R.id.detail_apply_button));
		// The server remembers the first tap, so a second apply or collect gets the already-done
		// message.
		assertEquals("您已申请过该职位", tap(detail, R.id.detail_apply_button));
		assertEquals("收藏成功", tap(detail, R.id.detail_collect_button));
		assertEquals("您已收藏过该职位", tap(detail, R.id.detail_collect_button));
	}

	@Test
	public void myListsShowTheirPositionsWithTimeAndPayWayAndOpenThem() throws Exception {
		loginDemo();
		Activity detail = openDetail("P1001");
		// Applying and collecting P1001 puts it at row 0 of both lists, beside one entry that was
		// already there.
		assertEquals("申请成功", tap(detail, R.id.detail_apply_button));
		assertEquals("收藏成功", tap(detail, R.id.detail_collect_button));
		Activity applied = Robolectric.buildActivity(MyApplyActivity.class).setup().get();
		ListView list = loaded(applied, R.id.my_apply_position_listview, 2);
		// A row reads title, type, address, a relative time for a position published today, then
		// pay. The pay-way icon tells pay by the day from pay by the month.
		assertRow(list, 0, "泉城广场商场促销员 促销 历下区泉城路188号恒隆广场 " + RECENT + " ￥120元/天", R.drawable.day_money_pay);
		assertRow(list, 1, "地铁口派发传单 .* " + RECENT + " .*", R.drawable.day_money_pay);
		assertOpensDetail(applied, list, 0, "P1001");
		Activity collected = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
		list = loaded(collected, R.id.my_collect_position_listview, 2);
		// A position not published today shows a date in place of the relative time.
		assertRow(list, 1, "写字楼前台文员 .* \\d{4}-\\d\\d-\\d\\d ￥2800元/月", R.drawable.month_money_pay);
		assertOpensDetail(collected, list, 0, "P1001");
		Activity history = Robolectric.buildActivity(MyHistoryActivity.class).setup().get();
		// The history screen reuses the apply list's view id under its own title.
		assertEquals("历史岗位", text(history, R.id.apply_title_text_tv));
		assertRow(loaded(history, R.id.my_apply_position_listview, 1), 0, "春节商场促销 .* \\d{4}-\\d\\d-\\d\\d .*", R.drawable.day_money_pay);
	}

	@Test
	public void applyNeedsALoginAndACompleteResumeWhileAGuestStillSeesTheMyTab() throws Exception {
		// With only suibian set and no login, the main screen opens as a guest.
		MyApplication.prefrence.edit().putString("suibian", "1").commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.my_linearlayout).performClick();
		idle();
		// Even as a guest, the my tab asks the server for a head picture.
		waitUntil(() -> server.log().stream().anyMatch(l -> l.startsWith("GET /applyer/showMyHeadPic.do")));
		Activity detail = openDetail("P1001");
		assertEquals("请先登录", tap(detail, R.id.detail_apply_button));
		assertEquals("请先登录", tap(detail, R.id.detail_collect_button));
		// a new WeChat user: no resume yet
		Tool.writeToSharedPreferences((String) post(MyUrl.threeLoginUrl, "OPENID", "wx_new", "NICKNAME", "小王").get("LOGINID"));
		detail = openDetail("P1001");
		// Collecting needs only a login, while applying also needs a resume.
		assertEquals("请先完善个人简历", tap(detail, R.id.detail_apply_button));
		assertEquals("收藏成功", tap(detail, R.id.detail_collect_button));
	}

	static void idle() {
		later(0);
	}

	/**
	 * Runs main-looper tasks due within ms of fake time. idle() passes 0, so only tasks already
	 * due run.
	 */
	static void later(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** MainActivity after the location fix and the home list's first page. */
	static MainActivity startHome() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Lets work posted during start-up, such as the location fix, run before the first page is
		// awaited.
		later(300);
		waitUntil(() -> rows((PullToRefreshListView) main.findViewById(R.id.home_postion_lsitview)) == 10);
		return main;
	}

	/**
	 * Same as startHome, then switches to the search tab and waits for its first page of 10.
	 */
	static MainActivity startSearch() {
		MainActivity main = startHome();
		main.findViewById(R.id.manage_linearlayout).performClick();
		idle();
		later(300);
		waitUntil(() -> rows((PullToRefreshListView) shown(main, R.id.manage_postion_lsitview)) == 10);
		return main;
	}

	/**
	 * The container may hold several tab fragments, hidden ones among them, so only a visible
	 * match counts. Returns null when none is shown.
	 */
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
		// Header views are part of the adapter's count, so they are subtracted. A list with no
		// adapter yet counts as 0 rows.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount();
	}

	static View row(ListView list, int row) {
		// Builds a fresh row view from the adapter, offset past the headers, so rows that are off
		// screen can be read too.
		return list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list);
	}

	static String rowText(ListView list, int row, int id) {
		return ((TextView) row(list, row).findViewById(id)).getText().toString();
	}

	static void assertOpensDetail(Activity activity, ListView list, int position, String id) {
		// The click must start the detail screen, because getNextStartedActivity consumes whatever
		// intent was started last.
		list.performItemClick(null, position, 0);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(PositionDetailedInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(id, next.getStringExtra("ENCRYPEDID"));
	}

	/** Scrolls to the end, drags the footer up by touch and waits for that many rows. */
	static void pullFromEnd(PullToRefreshListView list, int expectedRows) {
		// Selecting the last item scrolls to the end, so the drag below counts as a pull from the
		// end and not from the start.
		list.getRefreshableView().setSelection(list.getRefreshableView().getCount() - 1);
		idle();
		float y = list.getHeight() / 2f;
		// Offsets are from the list's middle: a small and then a large upward move past the pull
		// threshold, released at −400.
		int[][] moves = { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, -50 }, { MotionEvent.ACTION_MOVE, -400 }, { MotionEvent.ACTION_UP, -400 } };
		for (int[] m : moves) {
			list.dispatchTouchEvent(MotionEvent.obtain(0, 0, m[0], 10, y + m[1], 0));
		}
		waitUntil(() -> !list.isRefreshing() && rows(list) == expectedRows);
	}

	/** Opens the city list from the home tab and picks a city, or backs out (null). */
	static CityListActivity chooseCity(MainActivity main, String city) {
		main.findViewById(R.id.address_linearlayout).performClick();
		// The city list is started for a result, so the choice must travel back through
		// receiveResult.
		IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		CityListActivity cities = Robolectric.buildActivity(CityListActivity.class, request.intent).setup().get();
		ListView list = (ListView) cities.findViewById(R.id.city_listview);
		waitUntil(() -> list.getAdapter() != null);
		// Taps the row whose name equals city. With null nothing matches, and the back key below
		// leaves instead.
		for (int i = 0; i < rows(list); i++) {
			if (rowText(list, i, R.id.cityName_textview).equals(city)) {
				list.performItemClick(null, i, 0);
			}
		}
		if (city == null) {
			cities.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		}
		// Activities built separately don't pass results to each other, so the city list's result
		// code and intent are handed to main by hand.
		shadowOf(main).receiveResult(request.intent, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
		return cities;
	}

	static AlertDialog choose(Activity main, int filter, String item, int expectedRows, PullToRefreshListView list) {
		main.findViewById(filter).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Clicks the dialog item by its label, looked up among the dialog's items.
		shadowOf(dialog).clickOnItem(Arrays.asList(shadowOf(dialog).getItems()).indexOf(item));
		later(300);
		waitUntil(() -> expectedRows < 0 || !list.isRefreshing() && rows(list) == expectedRows);
		return dialog;
	}

	String lastListRequest() {
		// Log lines start with the method and path. The last matching line is the newest list
		// request, and the call throws if there is none.
		List<String> lines = new ArrayList<String>(server.log());
		lines.removeIf(l -> !l.startsWith("POST /company/getPositionListForApplyer.do"));
		return lines.get(lines.size() - 1);
	}

	/** These fields' values in the last position-list request. */
	String sent(String... keys) {
		HashMap<String, String> form = new HashMap<String, String>();
		// The third space-separated field of the log line is the form body. It is split at each
		// key's first '=', and a key not sent comes out as "null".
		for (String kv : lastListRequest().split(" ")[2].split("&")) {
			form.put(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
		}
		List<String> values = new ArrayList<String>();
		for (String key : keys) {
			values.add(form.get(key));
		}
		return String.join(" ", values);
	}

	static Activity openDetail(String id) {
		Activity detail = Robolectric.buildActivity(PositionDetailedInfoActivity.class, new Intent().putExtra("ENCRYPEDID", id)).setup().get();
		// A non-empty title is the sign that the detail reply has arrived.
		waitUntil(() -> !text(detail, R.id.detail_pos_title_tv).isEmpty());
		return detail;
	}

	static String tap(Activity activity, int id) {
		// Counting toasts before the click means only a new toast ends the wait, even one whose
		// text equals the previous toast.
		int toasts = ShadowToast.shownToastCount();
		activity.findViewById(id).performClick();
		waitUntil(() -> ShadowToast.shownToastCount() > toasts);
		return ShadowToast.getTextOfLatestToast();
	}

	static ListView loaded(Activity activity, int id, int expectedRows) {
		ListView list = (ListView) activity.findViewById(id);
		waitUntil(() -> list.getAdapter() != null);
		// The count is asserted as soon as an adapter exists, so the whole list must arrive in one
		// reply.
		assertEquals(expectedRows, rows(list));
		return list;
	}

	static void assertRow(ListView list, int i, String texts, int payWayIcon) {
		View row = row(list, i);
		// shownText doubles as the failure message. The pay icon is checked through the resource
		// id it was created from.
		assertTrue(shownText(row), shownText(row).matches(texts));
		assertEquals(payWayIcon, shadowOf(((ImageView) row.findViewById(R.id.position_payway_iv)).getDrawable()).getCreatedFromResId());
	}

	/** The texts shown in a view and its children, in order. */
	static String shownText(Object v) {
		// v is an Object because a view's parent is a ViewParent. Empty texts are dropped so the
		// joined string keeps single spaces, and anything that is neither a TextView nor a
		// ViewGroup yields "".
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString();
		}
		List<String> texts = new ArrayList<String>();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			String t = shownText(((ViewGroup) v).getChildAt(i));
			if (!t.isEmpty()) {
				texts.add(t);
			}
		}
		return String.join(" ", texts);
	}

	static String day(int fromToday) {
		// Local date that many days ahead, as yyyy-MM-dd. 86400000 ms is one day, and the long
		// literal keeps the product from overflowing int.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + fromToday * 86400000L));
	}
}
