/*
 * Robolectric tests that drive the app's inbox tab, its weather header and the notice list,
 * detail, editor, preview and attachment screens from end to end. Each test first acts as one user
 * through the helpers, for example publishing notices, tasks or group messages through the app's
 * own DataProvider. It then logs in as the receiver and checks what the screens show and which
 * intents they start. Each next screen is built by Robolectric from the intent the previous screen
 * started, so a user's path through the app is rebuilt one activity at a time. Rows are found and
 * tapped by the text they show, not by position. BeijingGeocoder.place is static and must be set
 * before any location fix reaches the app.
 */
package com.evberia.app.weibo;

import static com.evberia.app.weibo.AppTestSupport.latestToast;
import static com.evberia.app.weibo.AppTestSupport.waitFor;
import static com.evberia.app.weibo.AppTestSupport.waitForNext;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.OpenableColumns;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dordatix.chatxmpp.bean.GroupBean;
import com.dordatix.chatxmpp.bean.GroupMemberBean;
import com.dordatix.chatxmpp.logic.ImLogic;
import com.dordatix.chatxmpp.ui.bottom.ChatBottomView;
import com.evberia.app.weibo.adapter.NotiCommentAdapter;
import com.evberia.app.weibo.bean.ContactBean;
import com.evberia.app.weibo.bean.InboxBean;
import com.evberia.app.weibo.bean.NoticeAttachment;
import com.evberia.app.weibo.bean.NotificationBean;
import com.evberia.app.weibo.bean.NotificationCommentBean;
import com.evberia.app.weibo.bean.ResultBaseBean;
import com.evberia.app.weibo.db.ContactDBUtils;
import com.evberia.app.weibo.db.InboxDBUtils;
import com.evberia.app.weibo.ui.MainActivity;
import com.evberia.app.weibo.ui.contact.ContactMultiChatActivity;
import com.evberia.app.weibo.ui.contact.ContactMultiChooseActivity;
import com.evberia.app.weibo.ui.contact.ContactSingleChatActivity;
import com.evberia.app.weibo.ui.inbox.MainInboxFragment;
import com.evberia.app.weibo.ui.notice.AttachListActivity;
import com.evberia.app.weibo.ui.notice.NotificationDetailActivity;
import com.evberia.app.weibo.ui.notice.NotificationNewActivity;
import com.evberia.app.weibo.ui.notice.NotificationListActivity;
import com.evberia.app.weibo.ui.notice.NotificationPreviewActivity;
import com.evberia.app.weibo.ui.work.WorkDetailActivity;
import com.evberia.app.weibo.util.Common;
import com.evberia.app.weibo.util.DateUtil;
import com.evberia.app.weibo.util.GsonUtil;
import com.evberia.app.weibo.util.UploadAsyncTask;
import com.evberia.app.weibo.util.UriUtil;
import com.evberia.app.weibo.view.selectpic.PhotoActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.http.AjaxCallBack;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;

/** The inbox tab, its weather header and the notice screens. */
@RunWith(RobolectricTestRunner.class)
public class InboxNoticeTest {

	@BeforeClass
	public static void startServer() throws Exception {
		// Runs once for the whole class, before the first @Before, so every test uses what
		// AppTestSupport.server sets up.
		AppTestSupport.server();
	}

	/**
	 * Each test is a fresh process: no XMPP connection of an earlier test's user is left online to
	 * take a message that this test's server holds for that user.
	 */
	@Before
	@After
	public void freshProcess() throws Exception {
		// Carrying both @Before and @After, this runs on each side of every test, so a test
		// neither inherits nor leaves behind a logged-in process.
		AppTestSupport.freshProcess();
	}

	/** Logs in as the app does and returns MainActivity's first tab, the inbox. */
	static MainInboxFragment inboxTab(String mobile) throws Exception {
		// The caller gets the activity from what login returns; the inbox is looked up by its tag
		// rather than kept from an earlier test, because each test starts a fresh process.
		MainActivity main = AppTestSupport.login(mobile).get();
		// The fragment tagged "消息" may be added after login returns, so the lookup is repeated
		// inside waitFor before the cast.
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("消息") != null);
		return (MainInboxFragment) main.getSupportFragmentManager().findFragmentByTag("消息");
	}

	/** Runs one of the app's DataProvider calls and waits for its reply. */
	static ResultBaseBean call(Consumer<AjaxCallBack<Object>> request) throws Exception {
		// A one-element array lets the anonymous callback hand the reply back, since captured
		// locals must be effectively final. The reply may arrive on another thread.
		String[] body = new String[1];
		// Only onSuccess is overridden, so a failed request leaves body[0] null and the condition
		// below never holds.
		request.accept(new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				body[0] = t.toString();
			}
		});
		waitFor(() -> body[0] != null);
		// The reply text is parsed as a ResultBaseBean; callers treat code "000" as success and
		// read getData for the payload.
		return (ResultBaseBean) GsonUtil.getObject(body[0], ResultBaseBean.class);
	}

	/** As the logged-in user, publishes a notice (attachments of zid) to uid through the app's addNewNotice. */
	static void publish(String title, String zid, String uid) throws Exception {
		// The notice is sent by whoever is logged in at the time of the call, so tests log in as
		// the sender before publishing.
		NotificationBean bean = new NotificationBean();
		bean.setNoticeTitle(title);
		// The content is the title wrapped in a paragraph; the detail test later finds exactly
		// this markup in the WebView's HTML.
		bean.setNoticeContent("<p>" + title + "</p>");
		// A null zid publishes without attachments; a zid links the notice to files uploaded under
		// the same zid beforehand.
		bean.setAttachUrl(zid);
		assertEquals("000", call(cb -> AppApplication.dataProvider.addNewNotice(bean, Arrays.asList(uid), cb)).getCode());
	}

	/** The position of the first list row that shows text, or -1. */
	static int find(ListView lv, String text) {
		try {
			// Every row is built afresh with no convertView, so no recycled view can hide or
			// duplicate a match.
			for (int i = 0; i < lv.getAdapter().getCount(); i++) {
				ArrayList<View> found = new ArrayList<View>();
				// FIND_VIEWS_WITH_TEXT matches any view whose text contains the given text,
				// ignoring case. For example, "分页通知1" would also match a row showing "分页通知12", and
				// the first such row wins.
				lv.getAdapter().getView(i, null, lv).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
				if (!found.isEmpty()) {
					return i;
				}
			}
		} catch (IndexOutOfBoundsException e) {
			// the app's worker threads change some lists' data before they tell the list: look again
		}
		// Returned both when no row matches and when the adapter shrank during the scan; callers
		// retry through waitFor.
		return -1;
	}

	/** The list row that shows text, or null. */
	static View row(ListView lv, String text) {
		int i = find(lv, text);
		// A second, separate view is built for the row, so the view handed to click listeners is
		// never the one the list itself shows.
		return i < 0 ? null : lv.getAdapter().getView(i, null, lv);
	}

	static int position(ListView lv, String text) throws Exception {
		// The row may move between the wait and the second lookup; the returned position comes
		// from the later scan.
		waitFor(() -> find(lv, text) >= 0);
		return find(lv, text);
	}

	static void tap(ListView lv, String text) throws Exception {
		int pos = position(lv, text);
		// The position is also passed as the row id, so listeners that read the id get the
		// position, not the adapter's own id.
		lv.performItemClick(row(lv, text), pos, pos);
	}

	static void longPress(ListView lv, String text) throws Exception {
		int pos = position(lv, text);
		// The long-click listener is called directly, skipping the touch timing of a real long
		// press; a list without such a listener would throw here.
		lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, text), pos, pos);
	}

	static ListView list(View root) {
		// Every list screen these tests touch uses the same view id lv for its list.
		return (ListView) root.findViewById(R.id.lv);
	}

	/** A finger pulling the list down from its top. */
	static void pull(ListView lv) {
		// All four events share the same down time t, so the list sees a single gesture: a press
		// near the top, two moves and a release at 800 pixels, 300 ms in all.
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 300, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, 100, 800, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, 800, 0));
	}

	@Test
	public void inboxRowsOpenTheirScreensAndDelete() throws Exception {
		// 李娜 sends 张伟 a notice, a task and a group message; 张伟 chatted with 王芳 an hour ago
		inboxTab("13800000002");
		// The notice goes to uid u1001, the receiver who logs in later with AppTestSupport.MOBILE.
		publish("周五开会", null, "u1001");
		// The work item's title "整理报表" is the text later looked for in the receiver's inbox and
		// tapped to open WorkDetailActivity.
		assertEquals("000", call(cb -> AppApplication.dataProvider.addNewWork("bjdemo", "u1002", 1, "李娜",
				DateUtil.getCurrentDateString(), "整理报表", "本周内", new ArrayList<String>(Arrays.asList("u1001")), 0, 0, "", cb)).getCode());
		ArrayList<GroupMemberBean> members = new ArrayList<GroupMemberBean>();
		// The group is made of these two XMPP user names, so the sender and the receiver are both
		// members.
		for (String xmpp : new String[] { "lina", "zhangwei" }) {
			GroupMemberBean m = new GroupMemberBean();
			m.setXmppUserName(xmpp);
			members.add(m);
		}
		// The created group is read back from the reply's data; its gid is later compared with the
		// sessionid extra of the group-chat intent.
		GroupBean group = (GroupBean) GsonUtil.getObject(call(cb -> AppApplication.dataProvider.addNewGroup(members, "销售群", cb)).getData(), GroupBean.class);
		// 张伟 is online on another device as it goes out, so the server's XMPP copy has gone there
		// before the app logs in, and the app gets the message from the server's inbox alone
		XMPPConnection device = ChatTest.xmpp("zhangwei", "zw123456", false);
		try {
			// The collector is created before the send, so the message cannot arrive before
			// anything listens for it.
			PacketCollector got = device.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
			new ImLogic(RuntimeEnvironment.getApplication()).sendMultiGroupChatMessage("u1002", group, "大家好");
			// Receiving it here shows the XMPP copy went to this other connection before the app
			// logs in.
			assertEquals("大家好", ChatTest.next(got).getContent());
		} finally {
			// Disconnected in finally, so this connection is never left online to take messages
			// when the app logs in as the same user.
			device.disconnect();
		}
		InboxBean chat = new InboxBean();
		// For a chat row, the session id is the peer's XMPP name; tapping the row later passes it
		// on as the xmppid extra.
		chat.setSessionid("wangfang");
		chat.setType("2");
		chat.setTitle("王芳");
		chat.setContent("你好");
		// 3,600,000 ms is one hour, placing this row after the fresh server rows in the
		// newest-first order checked below.
		chat.setTime(DateUtil.getdateToString(new Date(System.currentTimeMillis() - 3600000)));
		chat.setGversion(-1);

		// a finger on the screen puts the window in touch mode; these events go to the list, not the window
		ActivityThread.currentActivityThread().getInstrumentation().setInTouchMode(true);
		MainInboxFragment inbox = inboxTab(AppTestSupport.MOBILE);
		ListView lv = list(inbox.getView());
		// The assertion shows the instrumentation's touch mode has reached the list's view tree.
		assertTrue(lv.isInTouchMode());
		// The server rows appear without a pull; the group message shows with the "收到：" prefix in
		// front of its text.
		waitFor(() -> row(lv, "整理报表") != null && row(lv, "收到：大家好") != null);
		// chats are stored by the chat screens; a pull shows them
		new InboxDBUtils(inbox.getActivity()).inboxCreateUpdate(chat);
		pull(lv);
		waitFor(() -> row(lv, "王芳") != null);
		// newest first, whichever format the time has: the server's rows, then the hour-old chat
		assertTrue(position(lv, "整理报表") < position(lv, "王芳"));
		assertTrue(position(lv, "新通知：周五开会") < position(lv, "王芳"));

		Activity main = inbox.getActivity();
		tap(lv, "新通知：周五开会");
		// Each tap starts exactly one intent, and waitForNext(main) takes the next one, so the
		// taps must stay in this order to pair with their intents.
		assertEquals(NotificationListActivity.class.getName(), waitForNext(main).getComponent().getClassName());
		tap(lv, "王芳");
		Intent single = waitForNext(main);
		assertEquals(ContactSingleChatActivity.class.getName(), single.getComponent().getClassName());
		assertEquals("wangfang", single.getStringExtra("xmppid"));
		tap(lv, "收到：大家好");
		Intent multi = waitForNext(main);
		assertEquals(ContactMultiChatActivity.class.getName(), multi.getComponent().getClassName());
		assertEquals(group.getGid(), multi.getStringExtra("sessionid"));
		tap(lv, "整理报表");
		Intent work = waitForNext(main);
		assertEquals(WorkDetailActivity.class.getName(), work.getComponent().getClassName());
		assertNotNull(work.getStringExtra("workid"));

		// The count is read before deleting so the check after it does not depend on how many rows
		// the test data made.
		long rows = new InboxDBUtils(main).getCountSize();
		longPress(lv, "整理报表");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否删除这条最近记录？", shadowOf(dialog).getMessage().toString());
		// Only the positive button of the confirm dialog deletes; the row must leave both the list
		// and the inbox table.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> row(lv, "整理报表") == null);
		assertEquals(rows - 1, new InboxDBUtils(main).getCountSize());

		longPress(lv, "新通知：周五开会");
		// The notice row gives a toast instead of a dialog, and the table count stays one below
		// the start.
		assertEquals("不能删除系统通知项", latestToast());
		assertEquals(rows - 1, new InboxDBUtils(main).getCountSize());

		// a finger held on the weather header: no row of the list is meant
		View header = AppTestSupport.around(inbox.getView().findViewById(R.id.tv_wheather_city), R.id.tv_name);
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, header.getTop() + 10, 0));
		// The main looper is idled for two seconds between down and up, longer than a long press
		// needs, so a long press on a row would open a dialog here.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 100, header.getTop() + 10, 0));
		// The latest dialog is still the earlier delete dialog, so holding the finger on the
		// header opened none.
		assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
	}

	/** The device's geocoder: every place is in the province, city and district of place (Haidian, Beijing at first). */
	@Implements(Geocoder.class)
	public static class BeijingGeocoder {
		/**
		 * Static and shared by every geocoder instance; each test that uses this shadow must set
		 * it before the app geocodes.
		 */
		static String[] place;

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address a = new Address(Locale.CHINA);
			a.setAdminArea(place[0]);
			a.setLocality(place[1]);
			a.setSubLocality(place[2]);
			return Arrays.asList(a);
		}
	}

	static String text(View root, int id) {
		// Throws ClassCastException if the view with that id is not a TextView, and
		// NullPointerException if there is none.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	@Config(shadows = BeijingGeocoder.class)
	public void weatherHeaderAfterALocationFix() throws Exception {
		// Province, city and district, in the order getFromLocation reads them.
		BeijingGeocoder.place = new String[] { "北京市", "北京市", "海淀区" };
		MainInboxFragment inbox = inboxTab(AppTestSupport.MOBILE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.983424);
		fix.setLongitude(116.322987);
		fix.setTime(System.currentTimeMillis());
		// The fix goes to the activity's LocationManager shadow, so any listener the app
		// registered there receives it.
		shadowOf((LocationManager) inbox.getActivity().getSystemService(Activity.LOCATION_SERVICE)).simulateLocation(fix);
		View header = inbox.getView();
		// Each check idles the main looper a second first, letting posted and delayed work run
		// before the header is read.
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			// The geocoder gives "海淀区", and the header is expected to show "海淀".
			return "海淀".equals(text(header, R.id.tv_wheather_city));
		});
		// Both weather values are checked only after the city has changed, so they belong to the
		// new location.
		assertEquals("7℃~-3℃", text(header, R.id.tv_wheather_highlow));
		assertEquals("晴", text(header, R.id.tv_wheather_detail));

		// the next fix is in another district of Beijing, the one after in a place city.xml does not list
		BeijingGeocoder.place = new String[] { "北京市", "北京市", "朝阳区" };
		// relocate returns only once the app's stored county is the new district, so the wait
		// below concerns the header alone.
		relocate(inbox, fix, "朝阳区");
		waitFor(() -> "朝阳".equals(text(header, R.id.tv_wheather_city)));
		BeijingGeocoder.place = new String[] { "河北省", "石家庄市", "长安区" };
		relocate(inbox, fix, "长安区");
		// Checked at once with no wait: relocate has already seen the app store "长安区", yet the
		// header still shows the previous district.
		assertEquals("朝阳", text(header, R.id.tv_wheather_city));
	}

	/** A new fix a minute after fix, taken by the app's location client, reaching the district. */
	static void relocate(MainInboxFragment inbox, Location fix, String district) throws Exception {
		// The caller's Location is changed in place; adding 60,000 ms makes this fix one minute
		// newer than the last one sent.
		fix.setTime(fix.getTime() + 60000);
		shadowOf((LocationManager) inbox.getActivity().getSystemService(Activity.LOCATION_SERVICE)).simulateLocation(fix);
		((AppApplication) inbox.getActivity().getApplication()).mLocationClient.start();
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			// The stored county shows the app has processed the fix, whether or not the header
			// changes afterwards.
			return district.equals(AppApplication.preferenceProvider.getBDCounty());
		});
	}

	/** Opens the notice list as the inbox tab's title button does. */
	static ActivityController<NotificationListActivity> noticeList(MainInboxFragment inbox) throws Exception {
		// This is the inbox title's right button, which starts the notice list.
		inbox.getView().findViewById(R.id.common_title_right).performClick();
		// The controller is returned, not only the activity, so callers can drive its lifecycle
		// later.
		return Robolectric.buildActivity(NotificationListActivity.class, waitForNext(inbox.getActivity())).setup();
	}

	@Test
	public void noticeListPagesRefreshesAndOpensTheDetail() throws Exception {
		inboxTab("13800000002");
		// Twelve notices are sent, more than the ten rows of a first page, so a second page
		// exists.
		for (int i = 1; i <= 12; i++) {
			publish("分页通知" + i, null, "u1003");
		}
		MainInboxFragment inbox = inboxTab("13800000003");
		ActivityController<NotificationListActivity> screen = noticeList(inbox);
		NotificationListActivity list = screen.get();
		ListView lv = list(list.getWindow().getDecorView());
		// The adapter counts two items besides the notices, so the ten rows of the first page give
		// 12.
		waitFor(() -> lv.getAdapter().getCount() == 2 + 10);
		assertNotNull(row(lv, "分页通知12"));

		// a load-more offline, and one that fails on the network (the JVM's proxy pointed at a closed
		// port), each end; the next load-more still gets page 2
		View more = list.findViewById(R.id.refreshing_footer_layout_container);
		ConnectivityManager cm = (ConnectivityManager) list.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// A null active network stands for the device being offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		more.performClick();
		assertEquals("请检查网络连接", latestToast());
		// After the refused load, the footer's title is back to its idle text, so it can be
		// clicked again.
		assertEquals("查看更多", text(more, R.id.refreshing_footer_htv_title));
		shadowOf(cm).setActiveNetworkInfo(online);
		// Port 0 binds any free port; the socket closes at the end of the block, leaving a port
		// that refuses connections.
		try (ServerSocket closed = new ServerSocket(0)) {
			// An empty nonProxyHosts means even local hosts go through the proxy, so this
			// load-more fails on the network.
			System.setProperty("http.nonProxyHosts", "");
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		try {
			more.performClick();
			waitFor(() -> "查看更多".equals(text(more, R.id.refreshing_footer_htv_title)));
		} finally {
			// Restored in finally so a failed wait does not leave later requests of this process
			// pointed at the closed port.
			System.clearProperty("http.nonProxyHosts");
			System.setProperty("http.proxyPort", "8080");
		}
		more.performClick();
		// The third click still fetches page 2: 10 + 2 notice rows plus the two extra items give
		// 14.
		waitFor(() -> lv.getAdapter().getCount() == 2 + 12);
		// The footer is looked up again and is GONE after the last page.
		assertEquals(View.GONE, list.findViewById(R.id.refreshing_footer_layout_container).getVisibility());

		tap(lv, "分页通知12");
		Intent detail = waitForNext(list);
		assertEquals(NotificationDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail screen gets the whole notice as a serializable bean extra, not just its id.
		assertEquals("分页通知12", ((NotificationBean) detail.getSerializableExtra("bean")).getNoticeTitle());
		// back from the detail: the list stays as it was
		screen.pause().stop().restart().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(2 + 12, lv.getAdapter().getCount());

		// Sent while 13800000003 is logged in, to uid u1004, so this notice is one more row in the
		// list being watched.
		publish("分页通知13", null, "u1004");
		pull(lv);
		// A pull reloads from the first page: back to ten notice rows, with the new notice among
		// them.
		waitFor(() -> lv.getAdapter().getCount() == 2 + 10 && row(lv, "分页通知13") != null);
		// With more pages on the server again, the load-more footer is shown once more.
		assertEquals(View.VISIBLE, list.findViewById(R.id.refreshing_footer_layout_container).getVisibility());
	}

	/** Opens the notice titled title from the inbox tab, as a user does. */
	static NotificationDetailActivity openNotice(MainInboxFragment inbox, String title) throws Exception {
		NotificationListActivity list = noticeList(inbox).get();
		tap(list(list.getWindow().getDecorView()), title);
		// setup brings the detail activity to resumed, so its views are filled from the intent's
		// bean.
		return Robolectric.buildActivity(NotificationDetailActivity.class, waitForNext(list)).setup().get();
	}

	@Test
	public void noticeDetailShowsHtmlAttachmentsAndComments() throws Exception {
		inboxTab("13800000002");
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "报价单.jpg");
		// Three known bytes, so the later download can be compared byte for byte.
		Files.write(file.toPath(), new byte[] { 1, 2, 3 });
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("companyCode", "bjdemo");
		param.put("uid", "u1002");
		param.put("type", 4);
		// The zid ties this upload to the notice published below with the same attachUrl.
		param.put("zid", "z_detail");
		// uploaded as AttachListActivity's rows do
		NoticeAttachment attachment = NoticeAttachment.GetNoticeFileInfo(file.getPath());
		// The URL is built from the upload address and these parameters; the TextView only
		// receives the shown percentage.
		UploadAsyncTask stored = upload(attachment, Common.getHttpAddress(Common.URL_SWFUPLOAD, param), new TextView(RuntimeEnvironment.getApplication()));
		// FINISHED is the AsyncTask's own status, set after its work and result are done.
		waitFor(() -> stored.getStatus() == AsyncTask.Status.FINISHED);
		assertTrue(attachment.isComplete());
		publish("带附件的通知", "z_detail", "u1004");
		// an upload the server refuses (here a 404) is not complete
		NoticeAttachment refused = NoticeAttachment.GetNoticeFileInfo(file.getPath());
		// The same file is sent to a path the server does not serve, so the answer is a 404.
		UploadAsyncTask refusal = upload(refused, Common.URL_ROOT + "SWFupload/none.do", new TextView(RuntimeEnvironment.getApplication()));
		waitFor(() -> refusal.getStatus() == AsyncTask.Status.FINISHED);
		assertFalse(refused.isComplete());
		// to a server that takes no bytes, the progress stops where the transfer stops
		File big = new File(RuntimeEnvironment.getApplication().getCacheDir(), "big.bin");
		try (RandomAccessFile out = new RandomAccessFile(big, "rw")) {
			// 16 << 20 is 16,777,216 bytes; setLength makes the file without writing its contents.
			out.setLength(16 << 20);
		}
		// No accept is ever called on this socket, so nothing reads the body and the sending side
		// blocks once the buffers are full.
		try (ServerSocket stalled = new ServerSocket(0)) {
			TextView per = new TextView(RuntimeEnvironment.getApplication());
			upload(NoticeAttachment.GetNoticeFileInfo(big.getPath()), "http://127.0.0.1:" + stalled.getLocalPort() + "/", per);
			// Some percentage has been shown, so the transfer has started.
			waitFor(() -> per.length() > 0);
			Thread.sleep(1000);
			// After a second of stall, idling runs any progress posts still queued; the percentage
			// must not have reached 100%.
			shadowOf(Looper.getMainLooper()).idle();
			assertNotEquals("100%", per.getText().toString());
		}

		// Opened as 13800000004, the receiver the notice was published to.
		NotificationDetailActivity detail = openNotice(inboxTab("13800000004"), "带附件的通知");
		assertTrue(shadowOf((WebView) detail.findViewById(R.id.wb)).getLastLoadDataWithBaseURL().data.contains("<p>带附件的通知</p>"));
		assertEquals("李娜", text(detail.getWindow().getDecorView(), R.id.tv_username));
		LinearLayout attachments = (LinearLayout) detail.findViewById(R.id.news_fujian);
		assertEquals(1, attachments.getChildCount());
		assertEquals("报价单.jpg", text(attachments, R.id.attach_name));
		// Clicking the attachment row starts an intent whose data is the file's download URL.
		attachments.getChildAt(0).performClick();
		try (InputStream in = new URL(waitForNext(detail).getDataString()).openStream()) {
			// The download returns the same three bytes written before the upload.
			assertArrayEquals(new byte[] { 1, 2, 3 }, in.readAllBytes());
		}

		ChatBottomView bar = (ChatBottomView) detail.findViewById(R.id.chat_bottom_notice);
		bar.getInputView().setText("收到，谢谢");
		bar.findViewById(R.id.chat_send_btn).performClick();
		ListView lv = list(detail.getWindow().getDecorView());
		waitFor(() -> row(lv, "收到，谢谢") != null);
		// The comment row shows the commenter's name, taken from the logged-in user.
		assertEquals("刘洋", text(row(lv, "收到，谢谢"), R.id.tv_from));

		// a recycled comment row of a creator who is not a contact does not keep the last avatar
		ContactDBUtils contacts = new ContactDBUtils(detail);
		// The commenter is given an avatar file name and saved, so the adapter finds a contact
		// with an icon.
		ContactBean liu = contacts.getContactByUid("u1004");
		liu.setIcon("liuyang.jpg");
		contacts.userCreateUpdate(liu);
		contacts.release();
		// The JPEG is copied into the face storage directory, where the avatar file is expected
		// locally.
		Files.copy(new File(picture("liuyang.jpg").getPath()).toPath(),
				new File(UriUtil.getLocalStorageDir(null, UriUtil.LocalDirType.FACE), "liuyang.jpg").toPath(), StandardCopyOption.REPLACE_EXISTING);
		NotiCommentAdapter comments = new NotiCommentAdapter(detail);
		// The first comment's creator is a contact with an avatar; uid u9999 is not a contact.
		comments.setData(new ArrayList<NotificationCommentBean>(Arrays.asList(comment("u1004"), comment("u9999"))));
		View recycled = comments.getView(0, null, lv);
		ImageView icon = (ImageView) recycled.findViewById(R.id.iv_icon);
		Drawable placeholder = icon.getDrawable();
		// The avatar loads asynchronously and replaces the placeholder drawable.
		waitFor(() -> icon.getDrawable() != placeholder);
		Drawable avatar = icon.getDrawable();
		// The first row's view is reused for the non-contact's comment, as a list does when it
		// recycles a row.
		comments.getView(1, recycled, lv);
		shadowOf(Looper.getMainLooper()).idle();
		// After idling, the reused image no longer shows the previous creator's avatar.
		assertNotSame(avatar, icon.getDrawable());
	}

	/** Starts an upload of attachment to url as AttachListActivity's rows do, its percentage shown in per. */
	static UploadAsyncTask upload(NoticeAttachment attachment, String url, TextView per) {
		// The task is returned without waiting; callers wait on its status themselves or let it
		// run.
		UploadAsyncTask upload = new UploadAsyncTask(RuntimeEnvironment.getApplication(), attachment);
		upload.setBar(new ProgressBar(RuntimeEnvironment.getApplication()));
		upload.setTv_per(per);
		// The first argument is the attachment's file path, the second the target URL.
		upload.execute(attachment.getWjlj(), url);
		return upload;
	}

	static NotificationCommentBean comment(String uid) {
		NotificationCommentBean c = new NotificationCommentBean();
		c.setCreateUid(uid);
		// A fixed time and content; only the creator uid differs between comments.
		c.setCreateTime("2024-01-01 08:00:00");
		c.setCommentContent("好");
		return c;
	}

	/** A JPEG file in the app's cache dir, as a picker hands it over. */
	static Uri picture(String name) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A 40 by 30 bitmap saved as JPEG at quality 90, overwriting any earlier file of that
			// name.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return Uri.fromFile(file);
	}

	/** Answers the activity that screen started last with data, as the picker screen does. */
	static void answer(Activity screen, Intent data) throws Exception {
		// The result must carry the intent the screen started, so waitForNext takes that last
		// started intent first.
		shadowOf(screen).receiveResult(waitForNext(screen), Activity.RESULT_OK, data);
	}

	/** The notice editor opened from the notice list, with title and text typed in. */
	static NotificationNewActivity compose(MainInboxFragment inbox, String title, String text) throws Exception {
		NotificationListActivity list = noticeList(inbox).get();
		// The notice list's own title-right button opens the editor.
		list.findViewById(R.id.common_title_right).performClick();
		NotificationNewActivity edit = Robolectric.buildActivity(NotificationNewActivity.class, waitForNext(list)).setup().get();
		((EditText) edit.findViewById(R.id.et_title)).setText(title);
		EditText content = (EditText) edit.findViewById(R.id.et_content);
		content.setText(text);
		// The caret is put at the end, so inserted pictures follow the typed text.
		content.setSelection(text.length());
		return edit;
	}

	/** Inserts an album picture into the notice text through the 插入图片 popup. */
	static void insertPicture(NotificationNewActivity edit, String name) throws Exception {
		// The insert button shows a popup; its photo item starts the picker that answer then
		// replies to.
		edit.findViewById(R.id.tv_insertimg).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
		answer(edit, new Intent().setData(picture(name)));
	}

	/** Picks a file in AttachListActivity and waits for its upload. */
	static void pick(AttachListActivity attach, String name) throws Exception {
		// The add button starts the file picker that answer then replies to.
		attach.findViewById(R.id.common_title_right_add).performClick();
		Uri file = picture(name);
		answer(attach, new Intent().setData(file));
		// 100% is written, not answered: the upload has ended when its task has
		waitFor(() -> Common.asyncMap.containsKey(file.getPath())
				&& Common.asyncMap.get(file.getPath()).getStatus() == AsyncTask.Status.FINISHED);
	}

	/** Attaches file to the notice in edit through AttachListActivity. */
	static void attach(NotificationNewActivity edit, String name) throws Exception {
		edit.findViewById(R.id.rl_selectattach).performClick();
		Intent request = waitForNext(edit);
		// The request intent is kept so the result can be paired with it below.
		AttachListActivity attach = Robolectric.buildActivity(AttachListActivity.class, request).setup().get();
		pick(attach, name);
		// The title's left button closes the attachment screen and leaves its result intent for
		// the editor.
		attach.findViewById(R.id.common_title_left).performClick();
		shadowOf(edit).receiveResult(request, Activity.RESULT_OK, shadowOf(attach).getResultIntent());
	}

	@Test
	public void newNoticeReachesItsReceiver() throws Exception {
		MainInboxFragment mine = inboxTab(AppTestSupport.MOBILE);
		// An empty text makes the publish check fail.
		NotificationNewActivity dropped = compose(mine, "新产品发布", "");
		dropped.findViewById(R.id.tv_publishnotice).performClick();
		assertEquals("通知内容或标题不能为空", latestToast());
		// a dropped notice's attachment stays with it (the notice id is a time stamp in seconds)
		attach(dropped, "old.jpg");
		// The dropped editor is closed with its own left button before a second one is opened.
		dropped.findViewById(R.id.common_title_left).performClick();
		// Because the notice id counts in seconds, this second keeps the next notice's id apart
		// from the dropped one's.
		Thread.sleep(1000);
		NotificationNewActivity edit = compose(mine, "新产品发布", "样品图：");
		edit.findViewById(R.id.tv_publishnotice).performClick();
		// The title and text are now filled, so the receivers check is the one that fails.
		assertEquals("接收人不能为空", latestToast());
		insertPicture(edit, "sample.jpg");
		insertPicture(edit, "sample2.jpg");
		// viewing one picture keeps both for the upload
		edit.onClickED(edit.findViewById(R.id.et_content), UriUtil.getLocalStorageDir(null, UriUtil.LocalDirType.TEMP) + "sample.jpg");
		assertEquals(PhotoActivity.class.getName(), waitForNext(edit).getComponent().getClassName());

		edit.findViewById(R.id.rl_selectpeople).performClick();
		Intent choose = waitForNext(edit);
		// The chooser is told u1001 is already chosen.
		assertEquals(Arrays.asList("u1001"), choose.getStringArrayListExtra("exist"));
		ContactMultiChooseActivity chooser = Robolectric.buildActivity(ContactMultiChooseActivity.class, choose).setup().get();
		chooser.findViewById(R.id.btn_post).performClick();
		shadowOf(edit).receiveResult(choose, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
		edit.findViewById(R.id.tv_publishnotice).performClick();
		// With only the preselected uid chosen, publishing asks whether the notice is meant for
		// the sender alone.
		assertEquals("发布范围确定只有您自己么？", latestToast());
		attach(edit, "plan.jpg");
		// Only the new file is counted; the dropped notice's attachment is not carried over.
		assertEquals("已选择附件(1)个", text(edit.getWindow().getDecorView(), R.id.tv_attach_num));

		edit.findViewById(R.id.rl_selectpeople).performClick();
		choose = waitForNext(edit);
		chooser = Robolectric.buildActivity(ContactMultiChooseActivity.class, choose).setup().get();
		ListView people = list(chooser.getWindow().getDecorView());
		// The chooser opens below the top level, so the test goes up one level and then down
		// through the department and group to the person.
		tap(people, "返回上一级");
		tap(people, "技术部");
		tap(people, "研发组");
		tap(people, "刘洋");
		chooser.findViewById(R.id.btn_post).performClick();
		// the editor is recreated (e.g. rotated) a second later while the chooser is open
		Thread.sleep(1000);
		Bundle state = new Bundle();
		Instrumentation system = ActivityThread.currentActivityThread().getInstrumentation();
		// The state is saved and the old instance destroyed, as the system does when it recreates
		// an activity.
		system.callActivityOnSaveInstanceState(edit, state);
		system.callActivityOnDestroy(edit);
		// The new instance is built from the same intent and the saved bundle.
		edit = Robolectric.buildActivity(NotificationNewActivity.class, edit.getIntent()).setup(state).get();
		// The chooser's result reaches the new instance with the request intent of the old one.
		shadowOf(edit).receiveResult(choose, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
		assertTrue(text(edit.getWindow().getDecorView(), R.id.tv_reciver).contains("刘洋"));

		edit.findViewById(R.id.tv_publishnotice).performClick();
		// Publishing finishes the editor, so waiting on isFinishing waits for the request to end.
		waitFor(edit::isFinishing);
		assertEquals("发布成功", latestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

		MainInboxFragment inbox = inboxTab("13800000004");
		waitFor(() -> row(list(inbox.getView()), "新通知：新产品发布") != null);
		NotificationDetailActivity detail = openNotice(inbox, "新产品发布");
		LinearLayout attachments = (LinearLayout) detail.findViewById(R.id.news_fujian);
		// The notice carries only plan.jpg, not the dropped notice's old.jpg.
		assertEquals(1, attachments.getChildCount());
		assertEquals("plan.jpg", text(attachments, R.id.attach_name));
		String html = shadowOf((WebView) detail.findViewById(R.id.wb)).getLastLoadDataWithBaseURL().data;
		// Each match captures one src attribute; the loop needs two, one per inserted picture.
		Matcher img = Pattern.compile("src=\"([^\"]+)\"").matcher(html);
		for (int i = 0; i < 2; i++) {
			assertTrue(html, img.find());
			try (InputStream in = new URL(img.group(1)).openStream()) {
				// Each picture URL in the published HTML must give back a non-empty body.
				assertTrue(in.readAllBytes().length > 0);
			}
		}
	}

	@Test
	public void previewAndAttachmentUpload() throws Exception {
		NotificationNewActivity edit = compose(inboxTab(AppTestSupport.MOBILE), "预览", "");
		// Previewing with empty text still starts the preview screen, which then shows the error
		// toast.
		edit.findViewById(R.id.common_title_right).performClick();
		Robolectric.buildActivity(NotificationPreviewActivity.class, waitForNext(edit)).setup();
		assertEquals("预览错误", latestToast());

		EditText content = (EditText) edit.findViewById(R.id.et_content);
		content.setText("效果图：");
		content.setSelection(content.length());
		insertPicture(edit, "look.jpg");
		edit.findViewById(R.id.common_title_right).performClick();
		Intent preview = waitForNext(edit);
		String html = preview.getStringExtra("html");
		assertTrue(html, html.startsWith("效果图：") && html.contains("src=\"file://" + UriUtil.getLocalStorageDir(null, UriUtil.LocalDirType.TEMP) + "look.jpg\""));
		Activity shown = Robolectric.buildActivity(NotificationPreviewActivity.class, preview).setup().get();
		// The preview loads exactly the HTML it was given.
		assertEquals(html, shadowOf((WebView) shown.findViewById(R.id.wb_preview)).getLastLoadDataWithBaseURL().data);

		edit.findViewById(R.id.rl_selectattach).performClick();
		AttachListActivity attach = Robolectric.buildActivity(AttachListActivity.class, waitForNext(edit)).setup().get();
		pick(attach, "look.jpg");
		assertEquals("look.jpg", text(attach.getWindow().getDecorView(), R.id.tv_titile));
		// The progress bar shows the finished upload as 100.
		assertEquals(100, ((ProgressBar) attach.findViewById(R.id.pb_bar)).getProgress());
		pick(attach, "look.jpg");
		// Picking the same path twice is refused, and the row count stays at one.
		assertEquals("不能重复选择文件", latestToast());
		ListView rows = list(attach.getWindow().getDecorView());
		// Two of the adapter's items are not file rows, so subtracting two leaves the files.
		assertEquals(1, rows.getAdapter().getCount() - 2);

		// a file of the same name from another folder is uploaded too
		File other = new File(RuntimeEnvironment.getApplication().getCacheDir(), "other/look.jpg");
		other.getParentFile().mkdirs();
		Files.write(other.toPath(), new byte[] { 4, 5, 6 });
		attach.findViewById(R.id.common_title_right_add).performClick();
		answer(attach, new Intent().setData(Uri.fromFile(other)));
		// Uploads are tracked in Common.asyncMap by full path, so a same-named file from another
		// folder is a separate entry.
		waitFor(() -> Common.asyncMap.get(other.getPath()).getStatus() == AsyncTask.Status.FINISHED);
		assertEquals(2, rows.getAdapter().getCount() - 2);
		try (InputStream in = new URL(Common.getURL_DOWNLOAD_PIC(AppApplication.preferenceProvider.getCompanyCode(), "notice",
				AppApplication.preferenceProvider.getUid(), "look.jpg")).openStream()) {
			// The server file named look.jpg now holds the second file's bytes, so the later
			// upload of the same name replaced the first.
			assertArrayEquals(new byte[] { 4, 5, 6 }, in.readAllBytes());
		}
		// a document provider's file has no path column: it is refused
		Uri doc = Uri.parse("content://com.android.providers.downloads.documents/document/7");
		RoboCursor docRow = new RoboCursor();
		docRow.setColumnNames(Arrays.asList(OpenableColumns.DISPLAY_NAME));
		// The cursor has only a display-name column, no path column.
		docRow.setResults(new Object[][] { { "报告.pdf" } });
		shadowOf(attach.getContentResolver()).setCursor(doc, docRow);
		attach.findViewById(R.id.common_title_right_add).performClick();
		answer(attach, new Intent().setData(doc));
		// The file is refused with a toast, and no row is added.
		assertEquals("无法读取所选文件", latestToast());
		assertEquals(2, rows.getAdapter().getCount() - 2);
	}
}
