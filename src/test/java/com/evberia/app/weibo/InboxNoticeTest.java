package com.evberia.app.weibo;

import static com.evberia.app.weibo.AppTestSupport.PASSWORD;
import static com.evberia.app.weibo.AppTestSupport.latestToast;
import static com.evberia.app.weibo.AppTestSupport.waitFor;
import static com.evberia.app.weibo.AppTestSupport.waitForNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evberia.app.weibo.bean.InboxBean;
import com.evberia.app.weibo.bean.NotificationBean;
import com.evberia.app.weibo.bean.ResultBaseBean;
import com.evberia.app.weibo.db.InboxDBUtils;
import com.evberia.app.weibo.ui.MainActivity;
import com.evberia.app.weibo.ui.account.InitActivity;
import com.evberia.app.weibo.ui.contact.ContactMultiChatActivity;
import com.evberia.app.weibo.ui.contact.ContactSingleChatActivity;
import com.evberia.app.weibo.ui.inbox.MainInboxFragment;
import com.evberia.app.weibo.ui.notice.NotificationListActivity;
import com.evberia.app.weibo.ui.work.WorkDetailActivity;
import com.evberia.app.weibo.util.DateUtil;
import com.evberia.app.weibo.util.GsonUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.tsz.afinal.http.AjaxCallBack;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

/** Issue 3: the inbox tab, its weather header and the notice screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class InboxNoticeTest {

	@BeforeClass
	public static void startServer() throws Exception {
		AppTestSupport.server();
	}

	/** Logs in as the app does and returns MainActivity's first tab, the inbox. */
	static MainInboxFragment inboxTab(String mobile) throws Exception {
		Intent init = waitForNext(AccountStartTest.passwordLogin(mobile, PASSWORD));
		Intent next = waitForNext(Robolectric.buildActivity(InitActivity.class, init).setup().get());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("消息") != null);
		return (MainInboxFragment) main.getSupportFragmentManager().findFragmentByTag("消息");
	}

	/** Runs one of the app's DataProvider calls and waits for its reply's code. */
	static String call(Consumer<AjaxCallBack<Object>> request) throws Exception {
		String[] body = new String[1];
		request.accept(new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				body[0] = t.toString();
			}
		});
		waitFor(() -> body[0] != null);
		return ((ResultBaseBean) GsonUtil.getObject(body[0], ResultBaseBean.class)).getCode();
	}

	/** As the logged-in user, publishes a notice to the given uids through the app's addNewNotice. */
	static void publish(String title, String... uids) throws Exception {
		NotificationBean bean = new NotificationBean();
		bean.setNoticeTitle(title);
		bean.setNoticeContent("<p>" + title + "</p>");
		assertEquals("000", call(cb -> AppApplication.dataProvider.addNewNotice(bean, Arrays.asList(uids), cb)));
	}

	/** The list row that shows text, or null. */
	static View row(ListView lv, String text) {
		for (int i = 0; i < lv.getChildCount(); i++) {
			ArrayList<View> found = new ArrayList<View>();
			lv.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
			if (!found.isEmpty()) {
				return lv.getChildAt(i);
			}
		}
		return null;
	}

	static int position(ListView lv, String text) throws Exception {
		waitFor(() -> row(lv, text) != null);
		return lv.getPositionForView(row(lv, text));
	}

	static void tap(ListView lv, String text) throws Exception {
		int pos = position(lv, text);
		lv.performItemClick(row(lv, text), pos, pos);
	}

	static void longPress(ListView lv, String text) throws Exception {
		int pos = position(lv, text);
		lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, text), pos, pos);
	}

	static ListView list(View root) {
		return (ListView) root.findViewById(R.id.lv);
	}

	@Test
	public void inboxRowsOpenTheirScreensAndDelete() throws Exception {
		// 李娜 sends 张伟 a notice and a task; 张伟 chatted with 王芳 an hour ago
		inboxTab("13800000002");
		publish("周五开会", "u1001");
		assertEquals("000", call(cb -> AppApplication.dataProvider.addNewWork("bjdemo", "u1002", 1, "李娜",
				DateUtil.getCurrentDateString(), "整理报表", "本周内", new ArrayList<String>(Arrays.asList("u1001")), 0, 0, "", cb)));
		InboxBean chat = new InboxBean();
		chat.setSessionid("wangfang");
		chat.setType("2");
		chat.setTitle("王芳");
		chat.setContent("你好");
		chat.setTime(DateUtil.getdateToString(new Date(System.currentTimeMillis() - 3600000)));
		chat.setGversion(-1);
		InboxBean group = new InboxBean();
		group.setSessionid("lina_20240101");
		group.setType("3");
		group.setTitle("销售群");
		group.setGversion(1);
		group.setTime(chat.getTime());

		MainInboxFragment inbox = inboxTab(AppTestSupport.MOBILE);
		new InboxDBUtils(inbox.getActivity()).inboxCreateUpdate(new ArrayList<InboxBean>(Arrays.asList(chat, group)));
		ListView lv = list(inbox.getView());
		((com.evberia.app.weibo.view.MoMoRefreshListView) lv).onManualRefresh();
		waitFor(() -> row(lv, "销售群") != null);
		// newest first, whichever format the time has: the server's rows, then the hour-old chats
		assertTrue(position(lv, "整理报表") < position(lv, "王芳"));
		assertTrue(position(lv, "新通知：周五开会") < position(lv, "王芳"));

		Activity main = inbox.getActivity();
		tap(lv, "新通知：周五开会");
		assertEquals(NotificationListActivity.class.getName(), waitForNext(main).getComponent().getClassName());
		tap(lv, "王芳");
		Intent single = waitForNext(main);
		assertEquals(ContactSingleChatActivity.class.getName(), single.getComponent().getClassName());
		assertEquals("wangfang", single.getStringExtra("xmppid"));
		tap(lv, "销售群");
		Intent multi = waitForNext(main);
		assertEquals(ContactMultiChatActivity.class.getName(), multi.getComponent().getClassName());
		assertEquals("lina_20240101", multi.getStringExtra("sessionid"));
		tap(lv, "整理报表");
		Intent work = waitForNext(main);
		assertEquals(WorkDetailActivity.class.getName(), work.getComponent().getClassName());
		assertNotNull(work.getStringExtra("workid"));

		longPress(lv, "整理报表");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否删除这条最近记录？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> row(lv, "整理报表") == null);
		assertEquals(3, new InboxDBUtils(main).getCountSize());

		longPress(lv, "新通知：周五开会");
		assertEquals("不能删除系统通知项", latestToast());
		assertEquals(3, new InboxDBUtils(main).getCountSize());
	}

	/** The device's geocoder: every place is in Haidian, Beijing. */
	@Implements(Geocoder.class)
	public static class BeijingGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address a = new Address(Locale.CHINA);
			a.setAdminArea("北京市");
			a.setLocality("北京市");
			a.setSubLocality("海淀区");
			return Arrays.asList(a);
		}
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	@Config(shadows = BeijingGeocoder.class)
	public void weatherHeaderAfterALocationFix() throws Exception {
		MainInboxFragment inbox = inboxTab(AppTestSupport.MOBILE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.983424);
		fix.setLongitude(116.322987);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) inbox.getActivity().getSystemService(Activity.LOCATION_SERVICE)).simulateLocation(fix);
		View header = inbox.getView();
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return "海淀".equals(text(header, R.id.tv_wheather_city));
		});
		assertEquals("7℃~-3℃", text(header, R.id.tv_wheather_highlow));
		assertEquals("晴", text(header, R.id.tv_wheather_detail));
	}
}
