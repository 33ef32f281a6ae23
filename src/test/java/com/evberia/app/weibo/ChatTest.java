package com.evberia.app.weibo;

import static com.evberia.app.weibo.AppTestSupport.PASSWORD;
import static com.evberia.app.weibo.AppTestSupport.waitFor;
import static com.evberia.app.weibo.AppTestSupport.waitForNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dordatix.chatxmpp.BaseApplication;
import com.dordatix.chatxmpp.RecentActivity;
import com.dordatix.chatxmpp.SingleChatActivity;
import com.dordatix.chatxmpp.bean.MessageModel;
import com.dordatix.chatxmpp.db.ImDBHelper;
import com.dordatix.chatxmpp.push.XmppTool;
import com.dordatix.chatxmpp.ui.bottom.ChatBottomView;
import com.dordatix.chatxmpp.util.DateUtil;
import com.dordatix.chatxmpp.util.GsonUtil;
import com.dordatix.chatxmpp.util.UriUtil;
import com.evberia.app.weibo.bean.ContactBean;
import com.evberia.app.weibo.bean.InboxBean;
import com.evberia.app.weibo.db.InboxDBUtils;
import com.evberia.app.weibo.ui.MainActivity;
import com.evberia.app.weibo.ui.account.InitActivity;
import com.evberia.app.weibo.ui.contact.ContactMultiChatActivity;
import com.evberia.app.weibo.ui.contact.ContactSingleChatActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Issue 6: one-to-one and group chat over XMPP. The app is one user, a plain Smack client the other. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	static final String DOMAIN = "@usmep-voip-1";

	private XMPPConnection peer;
	private final List<XMPPConnection> peers = new ArrayList<XMPPConnection>();

	@BeforeClass
	public static void startServer() throws Exception {
		AppTestSupport.server();
	}

	@After
	public void close() {
		for (XMPPConnection c : peers) {
			c.disconnect();
		}
		XmppTool.closeConnection();
		ImDBHelper.singleton.close(); // the next test's user gets a chat database of its own
	}

	/** Logs in (mobile) and opens the main screen once the app is logged in to prosody. */
	static ActivityController<MainActivity> main(String mobile) throws Exception {
		Intent init = waitForNext(AccountStartTest.passwordLogin(mobile, PASSWORD));
		InitActivity activity = Robolectric.buildActivity(InitActivity.class, init).setup().get();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, waitForNext(activity)).setup();
		waitFor(() -> XmppTool.getConnectionWithoutConnect() != null && XmppTool.getConnectionWithoutConnect().isAuthenticated());
		return main;
	}

	/** The other user: a Smack client that answers receipts as the app does. */
	XMPPConnection peer(String user, String password) throws Exception {
		return peer(user, password, true);
	}

	XMPPConnection peer(String user, String password, boolean receipts) throws Exception {
		ConnectionConfiguration cfg = new ConnectionConfiguration("127.0.0.1", 5222, DOMAIN.substring(1));
		cfg.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		peer = new XMPPConnection(cfg);
		peer.connect();
		if (receipts) {
			DeliveryReceiptManager.getInstanceFor(peer).enableAutoReceipts();
		}
		peer.login(user, password, "zhangwei".equals(user) ? "Smack" : "test");
		peers.add(peer);
		return peer;
	}

	static MessageModel next(PacketCollector collector) {
		while (true) {
			Message m = (Message) collector.nextResult(10000);
			assertTrue("no message", m != null);
			if (m.getBody() != null) {
				return (MessageModel) GsonUtil.getObject(m.getBody(), MessageModel.class);
			}
		}
	}

	/** Sends text from peer to the app's user as the chat module does. */
	static void say(XMPPConnection from, String name, String to, String text) {
		say(from, name, to, "0", text, null);
	}

	/** Sends a message of msgtype (text, or an attachment's address) as the chat module does. */
	static void say(XMPPConnection from, String name, String to, String msgtype, String text, String attachment) {
		Message msg = new Message(to + DOMAIN, Message.Type.chat);
		msg.setBody(GsonUtil.getJson(model(from.getUser().split("@")[0], name, msgtype, text, attachment)));
		from.sendPacket(msg);
	}

	static MessageModel model(String sender, String name, String msgtype, String text, String attachment) {
		MessageModel m = new MessageModel();
		m.setGversion("-1");
		m.setSender(sender);
		m.setSendername(name);
		m.setSendorrec("0");
		m.setMsgtype(msgtype);
		m.setStatus("2");
		m.setContent(text);
		m.setAttachment(attachment);
		m.setTime("20260101120000");
		return m;
	}

	/** Opens the contacts tab's A-Z page and the chat with the contact named name. */
	static Intent chatFromContacts(MainActivity main, String name) throws Exception {
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		shadowOf(Looper.getMainLooper()).idle();
		Fragment page = main.getSupportFragmentManager().findFragmentByTag("通讯录").getChildFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.vp + ":1");
		ListView lv = (ListView) page.getView().findViewById(R.id.lv);
		waitFor(() -> lv.getCount() >= 4);
		int position = 0;
		while (!(lv.getItemAtPosition(position) instanceof ContactBean)
				|| !name.equals(((ContactBean) lv.getItemAtPosition(position)).getName())) {
			position++;
		}
		lv.layout(0, 0, lv.getWidth(), lv.getHeight());
		View row = lv.getChildAt(position - lv.getFirstVisiblePosition());
		row.findViewById(R.id.contact_az_item_avatar_iv).performClick();
		row.findViewById(R.id.iv_chat).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	static String status(Context context, String content) {
		Cursor c = ImDBHelper.getInstance(context).getSQLiteDatabase()
				.rawQuery("select status from t_history where content = ?", new String[] { content });
		String s = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		ImDBHelper.getInstance(context).free();
		return s;
	}

	@Test
	public void oneToOneText() throws Exception {
		ActivityController<MainActivity> main = main("13800000001");
		PacketCollector got = peer("lina", "ln123456").createPacketCollector(new MessageTypeFilter(Message.Type.chat));
		Intent intent = chatFromContacts(main.get(), "李娜");
		assertEquals("lina", intent.getStringExtra("xmppid"));
		ActivityController<ContactSingleChatActivity> chat = Robolectric.buildActivity(ContactSingleChatActivity.class, intent).setup();
		((EditText) chat.get().findViewById(R.id.chat_text_input)).setText("你好");
		chat.get().findViewById(R.id.chat_send_btn).performClick();
		MessageModel sent = next(got);
		assertEquals("你好 zhangwei", sent.getContent() + " " + sent.getSender());
		waitFor(() -> "2".equals(status(main.get(), "你好")) && !BaseApplication.msgCache.containsKey(sent.getHistoryid())); // the receipt came
		ListView list = (ListView) chat.get().findViewById(R.id.msg_history);
		waitFor(() -> list.getCount() == 1);
		chat.pause().stop().destroy();

		say(peer, "李娜", "zhangwei", "收到");
		InboxDBUtils inbox = new InboxDBUtils(main.get());
		waitFor(() -> inbox.getUnreadNumBySessionid("lina") == 1);
		assertEquals("6", status(main.get(), "收到"));

		Intent open = fromInbox(main, "lina");
		assertEquals(ContactSingleChatActivity.class.getName(), open.getComponent().getClassName());
		ContactSingleChatActivity again = Robolectric.buildActivity(ContactSingleChatActivity.class, open).setup().get();
		ListView msgs = (ListView) again.findViewById(R.id.msg_history);
		assertEquals("[已发送 你好, 收到]", texts(msgs));
		assertEquals("0", status(again, "收到"));
		assertEquals(0, inbox.getUnreadNumBySessionid("lina"));
	}

	/** Reloads the inbox tab until it lists sessionid and clicks its row; returns the intent it starts. */
	static Intent fromInbox(ActivityController<MainActivity> main, String sessionid) throws Exception {
		((FragmentTabHost) main.get().findViewById(android.R.id.tabhost)).setCurrentTab(0);
		shadowOf(Looper.getMainLooper()).idle();
		ListView lv = (ListView) main.get().getSupportFragmentManager().findFragmentByTag("消息").getView().findViewById(R.id.lv);
		int[] row = new int[1];
		waitFor(() -> {
			main.pause().resume();
			shadowOf(Looper.getMainLooper()).idle();
			for (row[0] = 0; row[0] < lv.getCount(); row[0]++) {
				Object item = lv.getItemAtPosition(row[0]);
				if (item instanceof InboxBean && sessionid.equals(((InboxBean) item).getSessionid())) {
					return true;
				}
			}
			return false;
		});
		lv.performItemClick(null, row[0], row[0]);
		return shadowOf(main.get()).getNextStartedActivity();
	}

	/** The chat list's rows: send status (own messages) and text. */
	static String texts(ListView lv) {
		lv.layout(0, 0, 480, 2000);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < lv.getChildCount(); i++) {
			TextView status = (TextView) lv.getChildAt(i).findViewById(R.id.msg_status);
			TextView body = (TextView) lv.getChildAt(i).findViewById(R.id.msg_body);
			rows.add(((status == null ? "" : status.getText() + " ") + (body == null ? "" : body.getText())).trim());
		}
		return rows.toString();
	}

	/** Sends a heartbeat as the alarm does and waits until the app is logged in to prosody again. */
	static void heartbeat(MainActivity main) throws Exception {
		main.sendBroadcast(new Intent("actiontosendheartbeat_baseline"));
		waitFor(() -> XmppTool.getConnectionWithoutConnect() != null && XmppTool.getConnectionWithoutConnect().isAuthenticated());
	}

	@Test
	public void heartbeatLogsInAgainAfterDropOrLogout() throws Exception {
		ActivityController<MainActivity> main = main("13800000001");
		XMPPConnection app = XmppTool.getConnectionWithoutConnect();
		peer("zhangwei", "zw123456"); // the same account and resource elsewhere: prosody drops the app's stream
		waitFor(() -> !app.isConnected());
		peer.disconnect();
		heartbeat(main.get());
		peer("lina", "ln123456");
		say(peer, "李娜", "zhangwei", "又连上了");
		waitFor(() -> "6".equals(status(main.get(), "又连上了")));

		XmppTool.closeConnection(); // as the logout does
		heartbeat(main.get());
		say(peer, "李娜", "zhangwei", "再次登录");
		waitFor(() -> "6".equals(status(main.get(), "再次登录")));
	}

	@Test
	public void backgroundMessageNotifiesAndOpensTheChat() throws Exception {
		ActivityController<MainActivity> main = main("13800000001");
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(main.get().getPackageName(), 1, null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		shadowOf((ActivityManager) main.get().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
		say(peer("lina", "ln123456"), "李娜", "zhangwei", "在吗");
		NotificationManager nm = (NotificationManager) main.get().getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("李娜发来消息 在吗", shadowOf(n).getContentTitle() + " " + shadowOf(n).getContentText());

		n.contentIntent.send();
		Intent open = shadowOf(main.get().getApplication()).getNextStartedActivity();
		SingleChatActivity chat = Robolectric.buildActivity(SingleChatActivity.class, open).setup().get();
		assertEquals("[在吗]", texts((ListView) chat.findViewById(R.id.msg_history)));
		assertEquals("0", status(chat, "在吗"));
	}

	/** Posts json to the server replacement's call, as another member's app does. */
	static String post(String call, String json) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8080/UnicomWorkAppServer/" + call).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(json.getBytes("UTF-8"));
		return new String(readAll(c.getInputStream()), "UTF-8");
	}

	static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	static final String MEMBERS = "[{\"xm\":\"张伟\",\"xmppUserName\":\"zhangwei\"},{\"xm\":\"李娜\",\"xmppUserName\":\"lina\"},"
			+ "{\"xm\":\"王芳\",\"xmppUserName\":\"wangfang\"}]";

	@Test
	public void groupTextToEveryOtherMemberUntilDissolved() throws Exception {
		post("voip_group2/addGroup.do", "{\"gid\":\"lina_g1\",\"gname\":\"周会\",\"gcreator\":\"lina\",\"gmembers\":" + MEMBERS + "}");
		ActivityController<MainActivity> main = main("13800000001");
		PacketCollector lina = peer("lina", "ln123456").createPacketCollector(new MessageTypeFilter(Message.Type.chat));
		PacketCollector wang = peer("wangfang", "wf123456").createPacketCollector(new MessageTypeFilter(Message.Type.chat));
		((FragmentTabHost) main.get().findViewById(android.R.id.tabhost)).setCurrentTab(2);
		shadowOf(Looper.getMainLooper()).idle();
		Fragment page = main.get().getSupportFragmentManager().findFragmentByTag("通讯录").getChildFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.vp + ":2");
		ListView groups = (ListView) page.getView().findViewById(R.id.lv);
		waitFor(() -> groups.getCount() == 1);
		groups.performItemClick(null, 0, 0);
		Intent intent = shadowOf(main.get()).getNextStartedActivity();
		ActivityController<ContactMultiChatActivity> chat = Robolectric.buildActivity(ContactMultiChatActivity.class, intent).setup();
		((EditText) chat.get().findViewById(R.id.chat_text_input)).setText("开会了");
		chat.get().findViewById(R.id.chat_send_btn).performClick();
		for (PacketCollector member : new PacketCollector[] { lina, wang }) {
			MessageModel m = next(member);
			assertEquals("开会了 zhangwei lina_g1 周会", m.getContent() + " " + m.getSender() + " " + m.getSessionid() + " " + m.getSessiontitle());
		}
		waitFor(() -> "2".equals(status(main.get(), "开会了")));

		File image = png(main.get().getCacheDir(), "pic.png");
		File file = new File(main.get().getCacheDir(), "plan.txt");
		Files.write(file.toPath(), "计划".getBytes("UTF-8"));
		for (File sent : new File[] { image, file }) {
			pick(chat.get(), sent == image ? R.id.more_choose_pic : R.id.more_choose_file, sent);
			for (PacketCollector member : new PacketCollector[] { lina, wang }) {
				MessageModel m = next(member);
				assertEquals(sent == image ? "2" : "8", m.getMsgtype());
				assertTrue(Arrays.equals(Files.readAllBytes(sent.toPath()), download(m.getAttachment())));
			}
		}
		assertTrue(post("voip_group2/getGroupUpFileList.do", "{\"gid\":\"lina_g1\",\"pageNo\":1,\"pageSize\":10}").contains("plan.txt"));

		Map<String, String> fromLina = new HashMap<String, String>(); // 李娜's app sends to the group
		fromLina.put("gid", "lina_g1");
		fromLina.put("xmppUserName", "lina");
		fromLina.put("message", GsonUtil.getJson(model("lina", "李娜", "0", "收到", null)));
		post("voip_group2/groupSendMsg.do", GsonUtil.getJson(fromLina));
		waitFor(() -> texts((ListView) chat.get().findViewById(R.id.msg_history)).endsWith("收到]"));
		chat.pause().stop().destroy();

		post("voip_group2/delGroup.do", "{\"gid\":\"lina_g1\",\"xmppUserName\":\"lina\"}");
		Intent open = fromInbox(main, "lina_g1");
		ContactMultiChatActivity again = Robolectric.buildActivity(ContactMultiChatActivity.class, open).setup().get();
		((EditText) again.findViewById(R.id.chat_text_input)).setText("还在吗");
		again.findViewById(R.id.chat_send_btn).performClick();
		waitFor(again::isFinishing);
		assertEquals("该群组已解散", AppTestSupport.latestToast());
		assertEquals("3", status(again, "还在吗"));
		shadowOf(main.get()).receiveResult(open, shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
		assertTrue(new InboxDBUtils(main.get()).getAllInboxBean().stream().noneMatch(row -> "lina_g1".equals(row.getSessionid())));
	}

	/** A small PNG file. */
	static File png(File dir, String name) throws Exception {
		Bitmap bmp = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		File f = new File(dir, name);
		FileOutputStream out = new FileOutputStream(f);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f;
	}

	/** Picks file as the gallery (or file chooser) would return it to the chat screen. */
	static void pick(Activity chat, int button, File file) {
		chat.findViewById(R.id.chat_textditor_ib_plus).performClick();
		chat.findViewById(button).performClick();
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	static byte[] download(String url) throws Exception {
		return readAll(new URL(url).openStream());
	}

	@Test
	public void oneToOneImageAndVoice() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<MainActivity> main = main("13800000001");
		PacketCollector got = peer("lina", "ln123456").createPacketCollector(new MessageTypeFilter(Message.Type.chat));
		ContactSingleChatActivity chat = Robolectric.buildActivity(ContactSingleChatActivity.class, chatFromContacts(main.get(), "李娜")).setup().get();
		File image = png(main.get().getCacheDir(), "pic.png");
		pick(chat, R.id.more_choose_pic, image);
		MessageModel m = next(got);
		assertEquals("2", m.getMsgtype());
		assertTrue(Arrays.equals(Files.readAllBytes(image.toPath()), download(m.getAttachment())));

		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2500, 0));
		chat.findViewById(R.id.chat_textditor_iv_audio).performClick();
		View record = chat.findViewById(R.id.chat_record_btn);
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		Field recording = ChatBottomView.class.getDeclaredField("mSoundFilePath");
		recording.setAccessible(true);
		byte[] voice = "#!AMR\n2.5 s".getBytes("UTF-8");
		Files.write(new File((String) recording.get(chat.findViewById(R.id.chat_bottom))).toPath(), voice); // what the recorder writes
		record.dispatchTouchEvent(MotionEvent.obtain(0, 2500, MotionEvent.ACTION_UP, 1, 1, 0));
		m = next(got);
		assertEquals("1 2", m.getMsgtype() + " " + m.getAttachmentsize());
		assertTrue(Arrays.equals(voice, download(m.getAttachment())));
		waitFor(() -> "[已发送, 已发送]".equals(texts((ListView) chat.findViewById(R.id.msg_history))));

		// 李娜's app uploads (type 2) and sends an image and a voice message: the app downloads both
		String base = "http://127.0.0.1:8080/oainfo/bjdemo/im/u1002/";
		for (String[] media : new String[][] { { "2", "li.png", "IMAGE" }, { "1", "li.amr", "VOICE" } }) {
			HttpURLConnection up = (HttpURLConnection) new URL("http://127.0.0.1:8080/SWFupload/uploadFile2.do?companyCode=bjdemo&uid=u1002&type=2&filename=" + media[1]).openConnection();
			up.setDoOutput(true);
			up.getOutputStream().write(voice);
			assertEquals(200, up.getResponseCode());
			say(peer, "李娜", "zhangwei", media[0], "", base + media[1]);
			File local = new File(UriUtil.getLocalStorageDir("zhangwei", UriUtil.LocalDirType.valueOf(media[2])), media[1]);
			waitFor(() -> local.exists() && Arrays.equals(voice, Files.readAllBytes(local.toPath())));
		}
	}

	@Test
	public void recentSessionsNewestFirstOpenAndDelete() throws Exception {
		ActivityController<MainActivity> main = main("13800000001");
		// the module's own app (chatxmpp AppApplication) keeps its sessions in t_recent, not in the app's inbox
		AppApplication.im_preferenceProvider.setAppName("xmppdemo");
		ContactSingleChatActivity chat = Robolectric.buildActivity(ContactSingleChatActivity.class, chatFromContacts(main.get(), "李娜")).setup().get();
		((EditText) chat.findViewById(R.id.chat_text_input)).setText("你好");
		chat.findViewById(R.id.chat_send_btn).performClick();
		say(peer("wangfang", "wf123456"), "王芳", "zhangwei", "下午见");
		waitFor(() -> "6".equals(status(main.get(), "下午见")));

		RecentActivity recent = Robolectric.buildActivity(RecentActivity.class).setup().get();
		ListView lv = (ListView) recent.findViewById(R.id.contact_recent_lv);
		waitFor(() -> sessions(lv).equals("[王芳 接收：下午见, 李娜 发送：你好]"));
		assertEquals(DateUtil.getFormatTimeString(recent, "20260101120000"),
				((TextView) lv.getChildAt(0).findViewById(R.id.contact_recent_item_date)).getText().toString());
		lv.performItemClick(null, 0, 0);
		Intent open = shadowOf(recent).getNextStartedActivity();
		assertEquals(SingleChatActivity.class.getName() + " wangfang", open.getComponent().getClassName() + " " + open.getStringExtra("xmppid"));

		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> sessions(lv).equals("[王芳 接收：下午见]"));
		assertEquals(null, status(recent, "你好"));
	}

	static String sessions(ListView lv) {
		lv.layout(0, 0, 480, 2000);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < lv.getChildCount(); i++) {
			rows.add(((TextView) lv.getChildAt(i).findViewById(R.id.contact_recent_item_name)).getText() + " "
					+ ((TextView) lv.getChildAt(i).findViewById(R.id.contact_recent_item_mobile)).getText());
		}
		return rows.toString();
	}

	@Test
	public void firstMessageOfANewSessionGetsAnInboxRow() throws Exception {
		ActivityController<MainActivity> main = main("13800000001");
		say(peer("wangfang", "wf123456"), "王芳", "zhangwei", "第一次");
		Intent open = fromInbox(main, "wangfang");
		assertEquals("王芳", open.getStringExtra("nickname"));
		ContactSingleChatActivity chat = Robolectric.buildActivity(ContactSingleChatActivity.class, open).setup().get();
		assertEquals("[第一次]", texts((ListView) chat.findViewById(R.id.msg_history)));
	}

	@Test
	public void sendsWithoutReceiptFailWhenTheNetworkIsGone() throws Exception {
		ActivityController<MainActivity> main = main("13800000001");
		PacketCollector got = peer("lina", "ln123456", false).createPacketCollector(new MessageTypeFilter(Message.Type.chat));
		ContactSingleChatActivity chat = Robolectric.buildActivity(ContactSingleChatActivity.class, chatFromContacts(main.get(), "李娜")).setup().get();
		for (String text : new String[] { "一", "二" }) {
			((EditText) chat.findViewById(R.id.chat_text_input)).setText(text);
			chat.findViewById(R.id.chat_send_btn).performClick();
			next(got);
		}
		shadowOf((ConnectivityManager) main.get().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		AlarmManager am = (AlarmManager) main.get().getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
			if ("actiontocheckmsgcache".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
				shadowOf(am).fireAlarm(alarm);
			}
		}
		waitFor(() -> "3".equals(status(main.get(), "一")) && "3".equals(status(main.get(), "二")));
		assertTrue(BaseApplication.msgCache.isEmpty());
	}
}
