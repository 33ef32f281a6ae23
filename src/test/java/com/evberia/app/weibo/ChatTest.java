/*
 * Drives the app's chat screens end to end under Robolectric, against a chat server and an HTTP
 * server that are started once for the whole class. The app logs in through AppTestSupport. Each
 * peer is a separate Smack connection that sends and receives the same JSON-encoded MessageModel
 * bodies the app exchanges. Assertions read the app's views, its t_history table and its inbox
 * database. Helpers build messages (model, say), open screens (main, chatWith, fromInbox), feed in
 * taps and files (type, pick) and read results back (rows, status, next). Every test first calls
 * main(), so the app is authenticated before any peer sends, and close() runs around each test to
 * drop peers and reset the process statics.
 */
package com.evberia.app.weibo;

import static com.evberia.app.weibo.AppTestSupport.latestToast;
import static com.evberia.app.weibo.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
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
import com.dordatix.chatxmpp.db.ContactHistoryDBHelper;
import com.dordatix.chatxmpp.db.ImDBHelper;
import com.dordatix.chatxmpp.db.MyContentProvider;
import com.dordatix.chatxmpp.logic.ImLogic;
import com.dordatix.chatxmpp.push.XmppTool;
import com.dordatix.chatxmpp.ui.bottom.ChatBottomView;
import com.dordatix.chatxmpp.util.DateUtil;
import com.dordatix.chatxmpp.util.GsonUtil;
import com.dordatix.chatxmpp.util.HttpUtil;
import com.dordatix.chatxmpp.util.PicturesUtils;
import com.dordatix.chatxmpp.util.UriUtil;
import com.evberia.app.weibo.bean.ContactBean;
import com.evberia.app.weibo.bean.InboxBean;
import com.evberia.app.weibo.db.InboxDBUtils;
import com.evberia.app.weibo.ui.MainActivity;
import com.evberia.app.weibo.ui.contact.ContactMultiChatActivity;
import com.evberia.app.weibo.ui.contact.ContactSingleChatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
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
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * One-to-one and group chat over XMPP. The app is 张伟 (zhangwei); the other users are plain
 * Smack clients that send what the chat module sends.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	static final String DOMAIN = "@usmep-voip-1";
	/**
	 * The trailing slash lets post() and the attachment addresses append a path directly, as in
	 * "oainfo/bjdemo/im/u1002/li.png".
	 */
	static final String SERVER = "http://127.0.0.1:8080/";

	/**
	 * Every connection made through peer() is kept here so that close() can disconnect it.
	 * Connections made with xmpp() alone are not tracked. JUnit creates a new instance per test,
	 * so this list only ever holds the current test's peers.
	 */
	private final List<XMPPConnection> peers = new ArrayList<XMPPConnection>();

	@BeforeClass
	public static void startServer() throws Exception {
		AppTestSupport.server();
	}

	/** Each test's login gets a new XMPP connection and chat database (the app keeps both in statics). */
	@Before
	@After
	public void close() throws Exception {
		// When this runs as @Before, the list is still empty and the loop does nothing. As @After,
		// it closes the peers before the process statics are reset.
		for (XMPPConnection c : peers) {
			c.disconnect();
		}
		AppTestSupport.freshProcess();
	}

	/** Logs in as 张伟 and opens the main screen once the app is logged in to prosody. */
	static ActivityController<MainActivity> main() throws Exception {
		ActivityController<MainActivity> main = AppTestSupport.login("13800000001");
		// login() can return before the XMPP connection is authenticated. Waiting here prevents
		// peers from sending while the app is still offline.
		waitFor(ChatTest::loggedIn);
		return main;
	}

	static boolean loggedIn() {
		// The connection is null before the first connect, so it is checked for null before
		// isAuthenticated() is called.
		return XmppTool.getConnectionWithoutConnect() != null && XmppTool.getConnectionWithoutConnect().isAuthenticated();
	}

	/** Another user's client (Smack's own resource, as the app's), answering receipts as the app does. */
	XMPPConnection peer(String user, String password, boolean receipts) throws Exception {
		// With receipts set to false, the peer never acknowledges what the app sends, so those
		// sends stay pending in BaseApplication.msgCache.
		// sendsWithoutReceiptFailWhenTheNetworkIsGone relies on this.
		XMPPConnection peer = xmpp(user, password, receipts);
		peers.add(peer);
		return peer;
	}

	/** user logged in to prosody on a connection of its own, as another device of theirs. */
	static XMPPConnection xmpp(String user, String password, boolean receipts) throws Exception {
		// Port 5222 with security disabled gives a plain, unencrypted client connection to the
		// local server.
		ConnectionConfiguration cfg = new ConnectionConfiguration("127.0.0.1", 5222, DOMAIN.substring(1));
		cfg.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection peer = new XMPPConnection(cfg);
		peer.connect();
		// Auto receipts are switched on before login so that messages arriving right after login
		// are already answered.
		if (receipts) {
			DeliveryReceiptManager.getInstanceFor(peer).enableAutoReceipts();
		}
		peer.login(user, password);
		return peer;
	}

	PacketCollector inbox(XMPPConnection peer) {
		// A collector only sees packets that arrive after it is created, so it must exist before
		// the app sends anything. Only chat-type messages are kept.
		return peer.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
	}

	/** The next chat message's body. */
	static MessageModel next(PacketCollector collector) {
		// Chat packets whose body is null are skipped, and the loop goes on to the next one. Each
		// wait lasts at most 10 s, and a timeout fails the test instead of looping forever.
		while (true) {
			Message m = (Message) collector.nextResult(10000);
			assertNotNull("no message", m);
			if (m.getBody() != null) {
				return (MessageModel) GsonUtil.getObject(m.getBody(), MessageModel.class);
			}
		}
	}

	/**
	 * The fields are fixed: gversion "-1", sendorrec "0", status "2" and a constant time.
	 * recentSessionsNewestFirstOpenAndDelete compares the displayed date against this time. Group
	 * messages overwrite gversion with "0" and add a sessionid and sessiontitle.
	 */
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

	/** Sends to 张伟 what the chat module sends for msgtype (text, or an attachment's address). */
	static void say(XMPPConnection from, String name, String msgtype, String text, String attachment) {
		// The sender is the local part of the connection's JID. For example,
		// "lina@usmep-voip-1/Smack" gives "lina".
		say(from, model(from.getUser().split("@")[0], name, msgtype, text, attachment));
	}

	static void say(XMPPConnection from, MessageModel m) {
		// Messages are always addressed to the app's account as type chat, and the body is the
		// model encoded as JSON.
		Message msg = new Message("zhangwei" + DOMAIN, Message.Type.chat);
		msg.setBody(GsonUtil.getJson(m));
		from.sendPacket(msg);
	}

	static void say(XMPPConnection from, String name, String text) {
		// msgtype "0" is used for plain text with no attachment.
		say(from, name, "0", text, null);
	}

	/** Opens the contacts tab's page i (内部, A-Z, 讨论组) and returns its list. */
	static ListView contacts(MainActivity main, int i) {
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		// Idling runs the tab switch's fragment transactions, so the pager's child fragments and
		// their views exist before the lookup.
		shadowOf(Looper.getMainLooper()).idle();
		// Pager pages are found by the tag "android:switcher:<pager id>:<index>". Index 1 is the
		// A-Z page and index 2 is the groups page.
		return (ListView) main.getSupportFragmentManager().findFragmentByTag("通讯录").getChildFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.vp + ":" + i).getView().findViewById(R.id.lv);
	}

	/** Opens the chat with the contact named name from the A-Z page's quick menu. */
	static ActivityController<ContactSingleChatActivity> chatWith(MainActivity main, String name) throws Exception {
		ListView lv = contacts(main, 1);
		// The list fills asynchronously. The A-Z list of the test directory holds at least four
		// contacts once it has loaded.
		waitFor(() -> lv.getCount() >= 4);
		int position = 0;
		// Rows that are not ContactBean, or that carry another name, are stepped over until the
		// named contact is found.
		while (!(lv.getItemAtPosition(position) instanceof ContactBean)
				|| !name.equals(((ContactBean) lv.getItemAtPosition(position)).getName())) {
			position++;
		}
		// Laying the list out creates its child views. The ListView only keeps visible rows as
		// children, so the child index is the position minus the first visible position.
		lv.layout(0, 0, lv.getWidth(), lv.getHeight());
		View row = lv.getChildAt(position - lv.getFirstVisiblePosition());
		// Tapping the avatar opens the row's quick menu. Its chat button then starts the chat,
		// which is built from the intent that main recorded.
		row.findViewById(R.id.contact_az_item_avatar_iv).performClick();
		row.findViewById(R.id.iv_chat).performClick();
		return Robolectric.buildActivity(ContactSingleChatActivity.class, shadowOf(main).getNextStartedActivity()).setup();
	}

	/** Reloads the inbox tab until it lists sessionid, clicks its row and returns the intent it starts. */
	static Intent fromInbox(ActivityController<MainActivity> main, String sessionid) throws Exception {
		((FragmentTabHost) main.get().findViewById(android.R.id.tabhost)).setCurrentTab(0);
		shadowOf(Looper.getMainLooper()).idle();
		// The inbox list sits in the fragment tagged "消息" on tab 0.
		ListView lv = (ListView) main.get().getSupportFragmentManager().findFragmentByTag("消息").getView().findViewById(R.id.lv);
		// This one-element array lets the lambda hand the matching index out to the click after
		// waitFor.
		int[] row = new int[1];
		waitFor(() -> {
			// Each poll pauses and resumes main so the inbox reloads its rows before they are
			// scanned.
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
		// The found row is clicked with no view and with the id equal to the position.
		lv.performItemClick(null, row[0], row[0]);
		return shadowOf(main.get()).getNextStartedActivity();
	}

	static void type(Activity chat, String text) {
		((EditText) chat.findViewById(R.id.chat_text_input)).setText(text);
		chat.findViewById(R.id.chat_send_btn).performClick();
	}

	/** Picks file as the gallery (or file chooser) returns it to the chat screen. */
	static void pick(Activity chat, int button, File file) {
		// The plus button opens the extra panel, and the button picks the source. The activity
		// that the button starts is then answered with RESULT_OK and the file's URI, as a picker
		// would return it.
		chat.findViewById(R.id.chat_textditor_ib_plus).performClick();
		chat.findViewById(button).performClick();
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	/** The chat list's rows: send status (own messages) and text. */
	static String rows(Activity chat) {
		ListView lv = (ListView) chat.findViewById(R.id.msg_history);
		// The fixed 480 x 2000 size makes the list create child rows. Only rows that fit within
		// that height are read.
		lv.layout(0, 0, 480, 2000);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < lv.getChildCount(); i++) {
			TextView status = (TextView) lv.getChildAt(i).findViewById(R.id.msg_status);
			TextView body = (TextView) lv.getChildAt(i).findViewById(R.id.msg_body);
			// An own message gives its status followed by its text, for example "已发送 你好". A
			// received text gives only its text. A row without a body view gives only its status,
			// or "".
			rows.add(((status == null ? "" : status.getText() + " ") + (body == null ? "" : body.getText())).trim());
		}
		return rows.toString();
	}

	/** The history status of the message with this text. */
	static String status(Context context, String content) {
		// The first t_history row whose content matches exactly is read. If there is no such row,
		// the result is null.
		Cursor c = ImDBHelper.getInstance(context).getSQLiteDatabase()
				.rawQuery("select status from t_history where content = ?", new String[] { content });
		String s = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		ImDBHelper.getInstance(context).free();
		return s;
	}

	static File png(Context context) throws Exception {
		File f = new File(context.getCacheDir(), "pic.png");
		FileOutputStream out = new FileOutputStream(f);
		// Compressing an 8 x 8 bitmap gives a real PNG file, so uploads can be compared byte for
		// byte with what is downloaded.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f;
	}

	static byte[] download(String url) throws Exception {
		return new URL(url).openStream().readAllBytes();
	}

	/** Posts to the server replacement as another user's app does. */
	static String post(String path, String body) throws Exception {
		// The body is posted raw, with no content type set. HttpURLConnection.getInputStream
		// throws on an error status, so a rejected request fails the test.
		HttpURLConnection c = (HttpURLConnection) new URL(SERVER + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(body.getBytes("UTF-8"));
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}

	@Test
	public void oneToOneText() throws Exception {
		ActivityController<MainActivity> main = main();
		XMPPConnection peer = peer("lina", "ln123456", true);
		PacketCollector lina = inbox(peer);
		say(peer, "李娜", "在吗"); // a new session: its first message creates the inbox row
		say(peer, "李娜", "收到");
		InboxDBUtils inbox = new InboxDBUtils(main.get());
		// Both messages land in the one session keyed by the sender, so the unread count reaches
		// 2.
		waitFor(() -> inbox.getUnreadNumBySessionid("lina") == 2);
		// A received message that has not been opened has status "6" in t_history.
		assertEquals("6", status(main.get(), "收到"));

		// The inbox row's intent carries the sender's display name as "nickname".
		Intent open = fromInbox(main, "lina");
		assertEquals("李娜", open.getStringExtra("nickname"));
		ContactSingleChatActivity chat = Robolectric.buildActivity(ContactSingleChatActivity.class, open).setup().get();
		// Opening the chat resets the session's unread count to 0 and the stored message's status
		// to "0".
		assertEquals(0, inbox.getUnreadNumBySessionid("lina"));
		assertEquals("0", status(chat, "收到"));
		type(chat, "你好");
		// The peer receives the typed text as a model whose sender is the app's account name.
		MessageModel sent = next(lina);
		assertEquals("你好 zhangwei", sent.getContent() + " " + sent.getSender());
		// msgCache holds sends waiting for a receipt, keyed by historyid. The entry disappears
		// once the peer's automatic receipt is handled.
		waitFor(() -> !BaseApplication.msgCache.containsKey(sent.getHistoryid())); // its receipt came
		waitFor(() -> rows(chat).equals("[在吗, 收到, 已发送 你好]"));
		// After the receipt, the own message is stored with status "2".
		assertEquals("2", status(chat, "你好"));
		// The content provider reads the same history, and exactly one row proves the message was
		// stored once.
		Cursor c = chat.getContentResolver().query(MyContentProvider.MESSAGE_URI, null, "content=?", new String[] { "收到" }, null);
		assertEquals(1, c.getCount());
		c.close();

		// These eight messages bring the session to 11 stored rows: 10 received plus the one sent.
		for (int i = 4; i <= 11; i++) {
			say(peer, "李娜", "第" + i + "条");
		}
		waitFor(() -> status(chat, "第11条") != null);
		ContactHistoryDBHelper history = ContactHistoryDBHelper.getInstance(chat);
		// Pages hold ten rows, starting from the oldest. Page 1 has the first ten (two received,
		// the one sent, then 第4条 to 第10条), so page 2 starts with 第11条.
		assertEquals(10, history.queryHistory("lina", null, 1).size()); // pages of ten
		assertEquals("第11条", history.queryHistory("lina", null, 2).get(0).getContent());
	}

	/** The device's recorder: stop() throws while no audio has been written. */
	@Implements(MediaRecorder.class)
	public static class Recorder extends ShadowMediaRecorder {
		@Implementation
		protected void stop() {
			// An output file of zero length means nothing was recorded, so stop() throws as the
			// device does. The test writes bytes into the file when it wants the stop to succeed.
			if (new File(getOutputPath()).length() == 0) {
				throw new RuntimeException("stop failed.");
			}
			super.stop();
		}
	}

	@Test
	@Config(shadows = Recorder.class)
	public void oneToOneImageAndVoice() throws Exception {
		// External storage is reported as mounted so the app can store recordings and downloads.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<MainActivity> main = main();
		XMPPConnection peer = peer("lina", "ln123456", true);
		PacketCollector lina = inbox(peer);
		ContactSingleChatActivity chat = chatWith(main.get(), "李娜").get();
		File image = png(chat);
		pick(chat, R.id.more_choose_pic, image);
		MessageModel m = next(lina);
		// A picked image is sent as msgtype "2", and its attachment address serves the same bytes
		// as the picked file.
		assertEquals("2", m.getMsgtype());
		assertArrayEquals(Files.readAllBytes(image.toPath()), download(m.getAttachment()));

		// Every media source reports a 2500 ms duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2500, 0));
		chat.findViewById(R.id.chat_textditor_iv_audio).performClick();
		View record = chat.findViewById(R.id.chat_record_btn);
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// Pressing at 0 ms and releasing at 100 ms is too short. The app shows the toast and sends
		// nothing, and the Recorder shadow's stop would throw anyway on the empty file.
		record.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 1, 1, 0)); // let go at once
		assertEquals("录音太短，取消发送", latestToast());
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// The private mSoundFilePath field gives the file the recording goes to, so the test can
		// fill it itself.
		Field recording = ChatBottomView.class.getDeclaredField("mSoundFilePath");
		recording.setAccessible(true);
		byte[] voice = "#!AMR\n2.5 s".getBytes("UTF-8");
		Files.write(new File((String) recording.get(chat.findViewById(R.id.chat_bottom))).toPath(), voice); // the recorder's part
		// Releasing at 2500 ms, with the file now non-empty, lets the stop succeed and the voice
		// message be sent.
		record.dispatchTouchEvent(MotionEvent.obtain(0, 2500, MotionEvent.ACTION_UP, 1, 1, 0));
		m = next(lina);
		// A voice message is sent as msgtype "1", with an attachment size of "2" for the 2500 ms
		// recording.
		assertEquals("1 2", m.getMsgtype() + " " + m.getAttachmentsize());
		assertArrayEquals(voice, download(m.getAttachment()));
		// Both own media messages have no body text, so their rows show only their status.
		waitFor(() -> rows(chat).equals("[已发送, 已发送]"));

		// 李娜's app uploads (type 2) and sends an image and a voice message; the app downloads both
		for (String[] media : new String[][] { { "2", "li.png", "IMAGE" }, { "1", "li.amr", "VOICE" } }) {
			post("SWFupload/uploadFile2.do?companyCode=bjdemo&uid=u1002&type=2&filename=" + media[1], media[1]);
			say(peer, "李娜", media[0], "", SERVER + "oainfo/bjdemo/im/u1002/" + media[1]);
			// Received media is saved under the user's local directory for its type (IMAGE or
			// VOICE) and keeps the file name from the address.
			File local = new File(UriUtil.getLocalStorageDir("zhangwei", UriUtil.LocalDirType.valueOf(media[2])), media[1]);
			waitFor(() -> local.exists() && new String(Files.readAllBytes(local.toPath()), "UTF-8").equals(media[1]));
		}
		// the received voice, tapped again while it plays, starts over: its first player is released
		Field player = com.dordatix.chatxmpp.MyBaseActivity.class.getDeclaredField("mMediaPlayer");
		player.setAccessible(true);
		ListView lv = (ListView) chat.findViewById(R.id.msg_history);
		// The two received media rows have empty text, which gives four rows with the last two
		// empty.
		waitFor(() -> rows(chat).equals("[已发送, 已发送, , ]"));
		// Row 3 is the received voice, and tapping its html_image starts playback.
		lv.getChildAt(3).findViewById(R.id.html_image).performClick();
		MediaPlayer first = (MediaPlayer) player.get(chat);
		// rows() lays the list out again, so getChildAt(3) refers to a current child before the
		// second tap.
		waitFor(() -> rows(chat).equals("[已发送, 已发送, , ]"));
		lv.getChildAt(3).findViewById(R.id.html_image).performClick();
		// The second tap releases the first player, which leaves it in the END state.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
	}

	@Test
	public void groupTextImageAndFileUntilDissolved() throws Exception {
		// The group is created on the server before login, so the groups page lists it when it
		// first loads. The app's user is one of its three members.
		post("UnicomWorkAppServer/voip_group2/addGroup.do", "{\"gid\":\"lina_g1\",\"gname\":\"周会\",\"gcreator\":\"lina\",\"gmembers\":["
				+ "{\"xm\":\"张伟\",\"xmppUserName\":\"zhangwei\"},{\"xm\":\"李娜\",\"xmppUserName\":\"lina\"},"
				+ "{\"xm\":\"王芳\",\"xmppUserName\":\"wangfang\"}]}");
		ActivityController<MainActivity> main = main();
		// Both members' collectors are created before anything is sent, so no packet is missed.
		PacketCollector[] members = { inbox(peer("lina", "ln123456", true)), inbox(peer("wangfang", "wf123456", true)) };
		ListView groups = contacts(main.get(), 2);
		waitFor(() -> groups.getCount() == 1);
		groups.performItemClick(null, 0, 0);
		Intent intent = shadowOf(main.get()).getNextStartedActivity();
		ActivityController<ContactMultiChatActivity> controller = Robolectric.buildActivity(ContactMultiChatActivity.class, intent).setup();
		ContactMultiChatActivity chat = controller.get();
		type(chat, "开会了");
		// Each member receives a separate one-to-one copy whose sessionid is the group id and
		// whose sessiontitle is the group name.
		for (PacketCollector member : members) {
			MessageModel m = next(member);
			assertEquals("开会了 zhangwei lina_g1 周会", m.getContent() + " " + m.getSender() + " " + m.getSessionid() + " " + m.getSessiontitle());
		}
		// The status reaches "2" once the receipts from both members have come back.
		waitFor(() -> "2".equals(status(chat, "开会了")));

		File file = new File(chat.getCacheDir(), "plan.txt");
		Files.write(file.toPath(), "计划".getBytes("UTF-8"));
		// The image goes out as msgtype "2" and the file, picked with more_choose_file, as "8".
		// Every member must receive each one, and each download must match the original bytes.
		for (File sent : new File[] { png(chat), file }) {
			pick(chat, sent == file ? R.id.more_choose_file : R.id.more_choose_pic, sent);
			for (PacketCollector member : members) {
				MessageModel m = next(member);
				assertEquals(sent == file ? "8" : "2", m.getMsgtype());
				assertArrayEquals(Files.readAllBytes(sent.toPath()), download(m.getAttachment()));
			}
		}
		// Files sent to the group are listed by the server's group file list.
		assertTrue(post("UnicomWorkAppServer/voip_group2/getGroupUpFileList.do", "{\"gid\":\"lina_g1\"}").contains("plan.txt"));

		Map<String, String> fromLina = new HashMap<String, String>(); // 李娜's app sends to the group
		fromLina.put("gid", "lina_g1");
		fromLina.put("xmppUserName", "lina");
		fromLina.put("message", GsonUtil.getJson(model("lina", "李娜", "0", "收到", null)));
		// The server relays the member's group message to the app, and the open chat shows it as
		// its last row.
		post("UnicomWorkAppServer/voip_group2/groupSendMsg.do", GsonUtil.getJson(fromLina));
		waitFor(() -> rows(chat).endsWith(", 收到]"));
		// The chat is destroyed so that, once the group is deleted, it is reopened from the inbox
		// row.
		controller.pause().stop().destroy();

		post("UnicomWorkAppServer/voip_group2/delGroup.do", "{\"gid\":\"lina_g1\",\"xmppUserName\":\"lina\"}");
		Intent open = fromInbox(main, "lina_g1");
		ContactMultiChatActivity again = Robolectric.buildActivity(ContactMultiChatActivity.class, open).setup().get();
		type(again, "还在吗");
		// Sending to a dissolved group finishes the activity, shows the toast and stores the
		// message with status "3".
		waitFor(again::isFinishing);
		assertEquals("该群组已解散", latestToast());
		assertEquals("3", status(again, "还在吗"));
		// Handing the finished chat's result back to main lets main act on it. Afterwards no inbox
		// row remains for the group id.
		shadowOf(main.get()).receiveResult(open, shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
		assertTrue(new InboxDBUtils(again).getAllInboxBean().stream().noneMatch(row -> "lina_g1".equals(row.getSessionid())));
	}

	@Test
	public void backgroundMessageNotifiesAndOpensTheChat() throws Exception {
		ActivityController<MainActivity> main = main();
		// The app's process is listed at background importance, and under that condition an
		// incoming message posts a notification.
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(main.get().getPackageName(), 1, null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		shadowOf((ActivityManager) main.get().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
		say(peer("lina", "ln123456", true), "李娜", "在吗");
		NotificationManager nm = (NotificationManager) main.get().getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		// The notification title is the sender's name followed by "发来消息", and the text is the
		// message.
		assertEquals("李娜发来消息 在吗", shadowOf(n).getContentTitle() + " " + shadowOf(n).getContentText());

		InboxDBUtils inbox = new InboxDBUtils(main.get());
		assertEquals(1, inbox.getUnreadNumBySessionid("lina"));

		n.contentIntent.send(); // through the app's NotificationClickReceiver
		shadowOf(Looper.getMainLooper()).idle();
		// The chat is started from the application context, so the started intent is read from the
		// application's shadow.
		ContactSingleChatActivity chat = AppTestSupport.open(shadowOf(main.get().getApplication()).getNextStartedActivity());
		assertEquals("[在吗]", rows(chat));
		// Opening the chat from the notification resets the status and unread count, just as
		// opening it from the inbox does.
		assertEquals("0", status(chat, "在吗"));
		assertEquals(0, inbox.getUnreadNumBySessionid("lina"));

		new com.dordatix.chatxmpp.push.NotificationClickReceiver().onReceive(chat.getApplicationContext(), // the module's own receiver
				new Intent("com.dordatix.chatxmpp.chatnotification").putExtra("xmppid", "lina"));
		Intent single = shadowOf(main.get().getApplication()).getNextStartedActivity();
		// The module's receiver starts the module's own SingleChatActivity with the xmppid it was
		// given, not the app's chat screen.
		assertEquals(SingleChatActivity.class.getName() + " lina", single.getComponent().getClassName() + " " + single.getStringExtra("xmppid"));
	}

	@Test
	public void heartbeatLogsInAgainAfterDropOrLogout() throws Exception {
		ActivityController<MainActivity> main = main();
		XMPPConnection app = XmppTool.getConnectionWithoutConnect();
		XMPPConnection elsewhere = peer("zhangwei", "zw123456", false); // same account and resource: prosody drops the app
		// The test waits until the app's connection has dropped before freeing the account.
		waitFor(() -> !app.isConnected());
		elsewhere.disconnect();
		main.get().sendBroadcast(new Intent("actiontosendheartbeat_baseline"));
		waitFor(ChatTest::loggedIn);
		XMPPConnection lina = peer("lina", "ln123456", true);
		say(lina, "李娜", "又连上了");
		// A message received after the reconnect is stored as unread (status "6"), which shows the
		// new connection delivers to the app.
		waitFor(() -> "6".equals(status(main.get(), "又连上了")));

		XmppTool.closeConnection(); // as the logout does; the next login may be another user
		BaseApplication.im_preferenceProvider.setXmppport(""); // no port set: the default one
		// The heartbeat logs in again even after closeConnection and with an empty port setting.
		main.get().sendBroadcast(new Intent("actiontosendheartbeat_baseline"));
		waitFor(ChatTest::loggedIn);
		say(lina, "李娜", "再次登录");
		waitFor(() -> "6".equals(status(main.get(), "再次登录")));

		ImDBHelper.singleton.close(); // the chat database closed; the same user logs in again
		// main() logs in again and waits for authentication, and the next message must then be
		// stored in the reopened database.
		main();
		say(lina, "李娜", "库已重开");
		waitFor(() -> "6".equals(status(main.get(), "库已重开")));
	}

	@Test
	public void recentSessionsNewestFirstOpenAndDelete() throws Exception {
		ActivityController<MainActivity> main = main();
		// the module's own app (chatxmpp AppApplication) keeps its sessions in t_recent, not in the app's inbox
		AppApplication.im_preferenceProvider.setAppName("xmppdemo");
		// The own send to one contact and the message received from another each create a recent
		// session.
		type(chatWith(main.get(), "李娜").get(), "你好");
		say(peer("wangfang", "wf123456", true), "王芳", "下午见");
		waitFor(() -> "6".equals(status(main.get(), "下午见")));

		ActivityController<RecentActivity> controller = Robolectric.buildActivity(RecentActivity.class).setup();
		RecentActivity recent = controller.get();
		ListView lv = (ListView) recent.findViewById(R.id.contact_recent_lv);
		// Sessions are listed newest first. Each row shows the name, then "接收：" or "发送：" before
		// the last text.
		waitFor(() -> sessions(lv).equals("[王芳 接收：下午见, 李娜 发送：你好]"));
		// The displayed date is the fixed model time passed through DateUtil, so the comparison
		// does not depend on the clock.
		assertEquals(DateUtil.getFormatTimeString(recent, "20260101120000"),
				((TextView) lv.getChildAt(0).findViewById(R.id.contact_recent_item_date)).getText().toString());
		// Tapping a session opens the module's SingleChatActivity for that session's xmppid.
		lv.performItemClick(null, 0, 0);
		Intent open = shadowOf(recent).getNextStartedActivity();
		assertEquals(SingleChatActivity.class.getName() + " wangfang", open.getComponent().getClassName() + " " + open.getStringExtra("xmppid"));

		// The long click on row 1 asks for confirmation, but the dialog is confirmed only after a
		// new session has pushed that row down to position 2. The deletion still removes the
		// session that was pressed.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 1);
		MessageModel group = model("lina", "李娜", "0", "开会了", null); // a group session comes first (its row shown empty)
		group.setGversion("0");
		group.setSessionid("lina_g1");
		group.setSessiontitle("周会");
		say(peer("lina", "ln123456", true), group);
		waitFor(() -> "6".equals(status(recent, "开会了")));
		// Pausing and resuming reloads the recent list so the new group session appears.
		controller.pause().resume();
		waitFor(() -> sessions(lv).equals("[ , 王芳 接收：下午见, 李娜 发送：你好]"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> sessions(lv).equals("[ , 王芳 接收：下午见]"));
		// Deleting a session also deletes its history, so the text sent in it is gone from
		// t_history.
		assertNull(status(recent, "你好"));
	}

	@Test
	public void httpHelpersReleaseRefusalsAndReadReplies() throws Exception {
		// Each round makes two refused calls, six in total. With two connections per host, the
		// later calls get through only if every 404 reply gives its connection back.
		for (int i = 0; i < 3; i++) { // the pool holds two connections to a host
			assertEquals("{\"code\":\"404\"}", GsonUtil.getJson(HttpUtil.post(SERVER + "none.do", "{}")));
			assertEquals("{\"code\":\"404\"}", GsonUtil.getJson(HttpUtil.post(SERVER + "none.do", "{}", "")));
		}
		assertEquals("{\"code\":\"001\"}", GsonUtil.getJson(HttpUtil.get(SERVER + "UnicomWorkAppServer/login2/validateNew.do")));
		// A path with no scheme or host gives no bitmap.
		assertNull(PicturesUtils.switchImgUrlToBitmap("oainfo/bjdemo/im/u1002/li.png"));
	}

	static String sessions(ListView lv) {
		// The fixed size makes the list create its rows. Each entry is the name and the second
		// line, for example "王芳 接收：下午见".
		lv.layout(0, 0, 480, 2000);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < lv.getChildCount(); i++) {
			rows.add(((TextView) lv.getChildAt(i).findViewById(R.id.contact_recent_item_name)).getText() + " "
					+ ((TextView) lv.getChildAt(i).findViewById(R.id.contact_recent_item_mobile)).getText());
		}
		return rows.toString();
	}

	@Test
	public void sendsWithoutReceiptFailWhenTheNetworkIsGone() throws Exception {
		ActivityController<MainActivity> main = main();
		// This peer sends no receipts, so both texts stay pending in msgCache.
		PacketCollector lina = inbox(peer("lina", "ln123456", false));
		ContactSingleChatActivity chat = chatWith(main.get(), "李娜").get();
		for (String text : new String[] { "一", "二" }) {
			type(chat, text);
			// The test waits for each text to reach the peer before typing the next.
			next(lina);
		}
		AlarmManager am = (AlarmManager) chat.getSystemService(Context.ALARM_SERVICE);
		checkCache(am); // with the network, a send younger than 5 s still waits for its receipt
		shadowOf(Looper.getMainLooper()).idle();
		// The pause gives the cache check time to run. Both texts are still at their send status
		// "2".
		Thread.sleep(1000);
		assertEquals("2 2", status(chat, "一") + " " + status(chat, "二"));
		// With no active network, the next check marks every pending send as failed ("3") and
		// empties the cache.
		shadowOf((ConnectivityManager) chat.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		checkCache(am);
		waitFor(() -> "3".equals(status(chat, "一")) && "3".equals(status(chat, "二")));
		assertTrue(BaseApplication.msgCache.isEmpty());

		XmppTool.closeConnection(); // a group send while the XMPP server can't be reached
		// Port "1" makes the connection attempt fail for the group send that follows.
		BaseApplication.im_preferenceProvider.setXmppport("1");
		MessageModel group = model("zhangwei", "张伟", "0", null, null);
		group.setGversion("0");
		// The group text is sent one to one to each listed member. Since it cannot be delivered,
		// its status must become "3".
		new ImLogic(chat).send1V1MessageInGroupChat("lina_g1", new ArrayList<String>(List.of("lina")), "开会了", group);
		waitFor(() -> "3".equals(status(chat, "开会了")));
	}

	static void checkCache(AlarmManager am) {
		// Only alarms whose PendingIntent carries the "actiontocheckmsgcache" action are fired,
		// and they fire at once whatever their trigger time. Other scheduled alarms are left
		// alone.
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
			if ("actiontocheckmsgcache".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
				shadowOf(am).fireAlarm(alarm);
			}
		}
	}
}
