/*
 * Checks the messaging screens against the stub server and the chat manager: pushed job
 * invitations, the work group chat, the customer-service chat and the news list. A @Before step
 * logs the demo user in for every test. Incoming chat messages are injected through
 * EMChatManager.receiveMessage and sent ones read back from it, while list contents are read as
 * the app's bean objects from the adapters. openChat keeps the last built ChatActivity's
 * controller in a field, so a test can destroy that screen and check that it stops hearing.
 */
package com.elvolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.MessageBody;
import com.easemob.chat.TextMessageBody;
import com.elvolix.activity.ChatActivity;
import com.elvolix.activity.GroupUserListActivity;
import com.elvolix.activity.MainActivity;
import com.elvolix.activity.MsgListActivity;
import com.elvolix.activity.MyApplyActivity;
import com.elvolix.activity.MyBorwserActivity;
import com.elvolix.activity.SerChatActivity;
import com.elvolix.javabean.MsgBean;
import com.elvolix.javabean.SamplePostionBean;
import com.elvolix.javabean.SystemInfoBean;
import com.elvolix.url.MyUrl;
import com.elvolix.utils.Tool;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telbeto.ui.R;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class MessagesTest extends AppTestBase {

	@Before
	public void login() throws Exception {
		loginDemo();
	}

	/** The chat tab of the main screen, its first (push) tab loaded. */
	private ListView chatTab(MainActivity main, int listId) {
		main.findViewById(R.id.chat_linearlayout).performClick();
		// Idles the looper so the tab's fragment is attached before the list is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) main.findViewById(listId);
	}

	/**
	 * Casts every item to SamplePostionBean, so it only suits lists of positions.
	 */
	private static List<String> titles(ListAdapter adapter) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			out.add(((SamplePostionBean) adapter.getItem(i)).getPosTitle());
		}
		return out;
	}

	/** Taps the push at this row and answers the dialog with this button. */
	private void answerPush(ListView list, int row, int button) {
		shadowOf(list).performItemClick(row);
		// seen: the list follows before any answer
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "已查看".equals(((SamplePostionBean) list.getAdapter().getItem(row)).getEmployState()));
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
	}

	private List<String> myApplications() {
		// Opens a fresh apply screen to see whether an answered push became an application.
		MyApplyActivity apply = Robolectric.buildActivity(MyApplyActivity.class).setup().get();
		ListView list = (ListView) apply.findViewById(R.id.my_apply_position_listview);
		waitUntil(() -> list.getAdapter() != null);
		return titles(list.getAdapter());
	}

	@Test
	public void pushSeenThenAcceptedBecomesAnApplication() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = chatTab(main, R.id.position_invite_listview);
		// Two invitations are waiting, and the first has not been seen yet.
		waitUntil(() -> list.getAdapter().getCount() == 2);
		String title = titles(list.getAdapter()).get(0);
		assertEquals("未查看", ((SamplePostionBean) list.getAdapter().getItem(0)).getEmployState());

		answerPush(list, 0, DialogInterface.BUTTON_POSITIVE);
		// Accepting removes the push from the list, and its position then appears among the user's
		// applications.
		waitUntil(() -> "已接受该职位".equals(ShadowToast.getTextOfLatestToast()) && list.getAdapter().getCount() == 1);
		assertFalse(titles(list.getAdapter()).contains(title));
		assertTrue(myApplications().contains(title));
	}

	@Test
	public void rejectedPushLeavesTheListAndIsNoApplication() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = chatTab(main, R.id.position_invite_listview);
		waitUntil(() -> list.getAdapter().getCount() == 2);
		String title = titles(list.getAdapter()).get(1);

		answerPush(list, 1, DialogInterface.BUTTON_NEGATIVE);
		// Rejecting removes the push too, but adds no application.
		waitUntil(() -> "已拒绝该职位".equals(ShadowToast.getTextOfLatestToast()) && list.getAdapter().getCount() == 1);
		assertFalse(titles(list.getAdapter()).contains(title));
		assertFalse(myApplications().contains(title));
	}

	@Test
	public void workGroupShowsItsUnreadCountAndOpensItsChat() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		chatTab(main, R.id.position_invite_listview);
		main.findViewById(R.id.chat_work_group_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) main.findViewById(R.id.work_group_listview);
		// A child count of 1 waits for the row to be laid out, since the name and the unread count
		// are read from its views by id.
		waitUntil(() -> list.getAdapter().getCount() == 1 && list.getChildCount() == 1);
		assertEquals("派单兼职群", text(main, R.id.work_group_name_tv));
		assertEquals("25", text(main, R.id.work_group_msg_no_tv));

		shadowOf(list).performItemClick(0);
		Intent chat = shadowOf(main).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The chat is opened with the group's id and name as extras.
		assertEquals("G1001", chat.getStringExtra("groupId"));
		assertEquals("派单兼职群", chat.getStringExtra("groupName"));
	}

	/**
	 * Holds the controller of the chat openChat built last. A second call overwrites it.
	 */
	private ActivityController<ChatActivity> chatController;

	private ChatActivity openChat() {
		Intent intent = new Intent().putExtra("groupId", "G1001").putExtra("groupName", "派单兼职群");
		ChatActivity chat = (chatController = Robolectric.buildActivity(ChatActivity.class, intent).setup()).get();
		// 300 ms of looper time lets the chat's posted start-up work run before its first page is
		// awaited.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		waitUntil(() -> messages(chat) != null && messages(chat).getCount() == 21); // one header row
		return chat;
	}

	private static ListAdapter messages(ChatActivity chat) {
		return ((PullToRefreshListView) chat.findViewById(R.id.chat_content_listview)).getRefreshableView().getAdapter();
	}

	private static MsgBean last(ChatActivity chat) {
		return (MsgBean) messages(chat).getItem(messages(chat).getCount() - 1);
	}

	@Test
	public void groupChatShowsTheNewestPageSendsAndReceives() throws Exception {
		ChatActivity chat = openChat();
		assertEquals("派单兼职群", text(chat, R.id.group_name_tv));
		// Item 1 is the first message after the header and item 19 one of the user's own. L marks
		// other people's messages and R the user's.
		MsgBean first = (MsgBean) messages(chat).getItem(1), mine = (MsgBean) messages(chat).getItem(19);
		assertEquals("中午提供盒饭，12点到12点半休息。", first.getMessage());
		assertEquals("L", first.getPosition());
		assertEquals("济南快聘人力资源有限公司", first.getPersonName());
		assertEquals("R", mine.getPosition());
		// The user's own head picture is cached under the key Tool.getPerHxIdByLoginId gives.
		assertNotNull(chat.getBitmapFromMemCache(Tool.getPerHxIdByLoginId(chat)));

		((EditText) chat.findViewById(R.id.chat_content_et)).setText("我到了");
		chat.findViewById(R.id.sendMsg_button).performClick();
		// The sent message shows at once, before the server has heard of it.
		assertEquals("我到了", last(chat).getMessage());
		assertEquals("R", last(chat).getPosition());
		waitUntil(() -> server.log().toString().contains("/msg/sendMessage.do"));
		// Page 1 of the group's history then holds it, so the server stored it.
		assertTrue(post(MyUrl.getHistoryMsg, "ENCRYPEDID", "G1001", "INDEX", "1").get("FORMLIST").toString().contains("我到了"));

		EMChatManager.getInstance().receiveMessage("ELVOLIX_2", "我也到了");
		waitUntil(() -> "我也到了".equals(last(chat).getMessage()));
		// A message from another member shows on the L side with the sender's looked-up name.
		assertEquals("李四", last(chat).getPersonName());
		assertEquals("L", last(chat).getPosition());

		// a failed name lookup still shows the message; a body not text is passed over
		String lookup = MyUrl.getRealNameByHxId;
		// Pointing the name lookup at a path that doesn't exist makes it fail.
		MyUrl.getRealNameByHxId = lookup.replace("getPerNameByHxId", "none");
		EMChatManager.getInstance().receiveMessage("ELVOLIX_2", "收到");
		waitUntil(() -> "收到".equals(last(chat).getMessage()));
		MyUrl.getRealNameByHxId = lookup;
		// A body that isn't text adds no row, so the last item stays 收到.
		EMChatManager.getInstance().receiveMessage("ELVOLIX_2", new MessageBody() {});
		// a closed chat hears no more
		chatController.destroy();
		ChatActivity open = openChat();
		EMChatManager.getInstance().receiveMessage("ELVOLIX_2", "再见");
		waitUntil(() -> "再见".equals(last(open).getMessage()));
		// Real time plus an idle pass give the destroyed chat every chance to take 再见 had it still
		// been listening.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("收到", last(chat).getMessage());
	}

	@Test
	public void olderPagesGoAboveUntilNoMoreMessages() {
		ChatActivity chat = openChat();
		PullToRefreshListView list = (PullToRefreshListView) chat.findViewById(R.id.chat_content_listview);
		list.setRefreshing();
		// Pulling down loads the older page above the rest: 5 more items make 26, and because that
		// page is short the toast reports no more.
		waitUntil(() -> messages(chat).getCount() == 26);
		assertEquals("没有更多消息", ShadowToast.getTextOfLatestToast());
		// The oldest message now sits at index 1, and the former first has moved to index 6.
		assertEquals("各位同学好，明天早上8点在经四路万达广场北门集合，请准时到达。", ((MsgBean) messages(chat).getItem(1)).getMessage());
		assertEquals("中午提供盒饭，12点到12点半休息。", ((MsgBean) messages(chat).getItem(6)).getMessage());

		int toasts = ShadowToast.shownToastCount();
		// A further pull adds nothing, repeats the toast and stops the spinner.
		list.setRefreshing();
		waitUntil(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals("没有更多消息", ShadowToast.getTextOfLatestToast());
		assertEquals(26, messages(chat).getCount());
		assertFalse(list.isRefreshing());

		// a failed older page adds nothing
		ChatActivity again = openChat();
		PullToRefreshListView older = (PullToRefreshListView) again.findViewById(R.id.chat_content_listview);
		// With no login stored, the request for the older page fails.
		Tool.writeToSharedPreferences(null);
		older.setRefreshing();
		waitUntil(() -> !older.isRefreshing());
		// The count stays at 20 messages plus the header.
		assertEquals(21, messages(again).getCount());
	}

	@Test
	public void membersAndSignInOutOfTheGroup() {
		ChatActivity chat = openChat();
		chat.findViewById(R.id.qiandao_qiantui).performClick();
		// The same button signs in and, on the next tap, signs out. Each toast starts with the
		// result and may carry more. valueOf turns a missing toast into "null" rather than
		// throwing.
		waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("签到成功"));
		chat.findViewById(R.id.qiandao_qiantui).performClick();
		waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("签退成功"));

		chat.findViewById(R.id.group_look_user_list_layout).performClick();
		Intent intent = shadowOf(chat).getNextStartedActivity();
		assertEquals(GroupUserListActivity.class.getName(), intent.getComponent().getClassName());
		// The member list is built from the very intent the click started.
		GroupUserListActivity users = Robolectric.buildActivity(GroupUserListActivity.class, intent).setup().get();
		ListView list = (ListView) users.findViewById(R.id.group_user_listview);
		waitUntil(() -> list.getAdapter().getCount() == 3);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < 3; i++) {
			names.add(((MsgBean) list.getAdapter().getItem(i)).getPersonName());
		}
		// The members are checked as a set, in any order.
		assertTrue(names.toString(), names.contains("张三") && names.contains("李四") && names.contains("济南快聘人力资源有限公司"));
	}

	@Test
	public void customerServiceChatSendsAndReceives() {
		Intent intent = new Intent().putExtra("userId", "customers").putExtra("image", "").putExtra("price", "");
		org.robolectric.android.controller.ActivityController<SerChatActivity> controller = Robolectric.buildActivity(SerChatActivity.class, intent).setup();
		SerChatActivity chat = controller.get();
		ListView list = (ListView) chat.findViewById(R.id.ser_chat_listview);
		((EditText) chat.findViewById(R.id.ser_chat_content_et)).setText("请问怎么提现？");
		chat.findViewById(R.id.ser_chat_send_button).performClick();
		// The typed text becomes row 0 at once.
		assertEquals("请问怎么提现？", ((MsgBean) list.getAdapter().getItem(0)).getMessage());
		List<EMMessage> sent = EMChatManager.getInstance().getSentMessages();
		// The newest message the chat manager recorded as sent is the one this screen sent.
		EMMessage message = sent.get(sent.size() - 1);
		assertEquals("customers", message.getTo());
		assertEquals("请问怎么提现？", ((TextMessageBody) message.getBody()).getMessage());

		EMChatManager.getInstance().receiveMessage("ELVOLIX_2", "不是客服");
		// Only messages from customers join this chat. The other sender's message is ignored,
		// leaving 2 rows.
		EMChatManager.getInstance().receiveMessage("customers", "在钱包里申请提现即可");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("L", ((MsgBean) list.getAdapter().getItem(1)).getPosition());
		assertEquals("在钱包里申请提现即可", ((MsgBean) list.getAdapter().getItem(1)).getMessage());

		controller.destroy();
		// Once the screen is destroyed it adds no more rows.
		EMChatManager.getInstance().receiveMessage("customers", "还在吗");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void newsTitlesOpenTheirPage() throws Exception {
		MsgListActivity msgs = Robolectric.buildActivity(MsgListActivity.class).setup().get();
		ListView list = (ListView) msgs.findViewById(R.id.notification_listview);
		// Three notices, each row laid out, so the first title can be read by id.
		waitUntil(() -> list.getAdapter().getCount() == 3 && list.getChildCount() == 3);
		assertEquals("平台上线签到签退功能", text(msgs, R.id.notifaction_title_tv));

		shadowOf(list).performItemClick(0);
		Intent intent = shadowOf(msgs).getNextStartedActivity();
		assertEquals(MyBorwserActivity.class.getName(), intent.getComponent().getClassName());
		Activity browser = Robolectric.buildActivity(MyBorwserActivity.class, intent).setup().get();
		String url = shadowOf((WebView) browser.findViewById(R.id.my_browser_webview)).getLastLoadedUrl();
		// The browser loads a URL carrying the tapped notice's ENCRYPEDID.
		assertTrue(url, url.contains("ENCRYPEDID=" + ((SystemInfoBean) list.getAdapter().getItem(0)).getEncrypedId()));
		// Fetches that page from the stub server. The \A delimiter makes the whole stream one
		// token.
		try (InputStream in = new URL(url).openStream(); Scanner page = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			assertTrue(page.next().contains("<h3>平台上线签到签退功能</h3>"));
		}
		// a reply without the list still closes the loading dialog
		StubServer.setTokenLifetimeMillis(0);
		Robolectric.buildActivity(MsgListActivity.class).setup();
		// The newest dialog is the loading one, and it must be closed even without a list.
		waitUntil(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}
}
