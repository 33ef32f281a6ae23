package com.evberia.app.weibo;

import static com.evberia.app.weibo.AppTestSupport.PASSWORD;
import static com.evberia.app.weibo.AppTestSupport.waitFor;
import static com.evberia.app.weibo.AppTestSupport.waitForNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dordatix.chatxmpp.bean.MessageModel;
import com.dordatix.chatxmpp.db.ImDBHelper;
import com.dordatix.chatxmpp.push.XmppTool;
import com.dordatix.chatxmpp.util.GsonUtil;
import com.evberia.app.weibo.bean.ContactBean;
import com.evberia.app.weibo.bean.InboxBean;
import com.evberia.app.weibo.db.InboxDBUtils;
import com.evberia.app.weibo.ui.MainActivity;
import com.evberia.app.weibo.ui.account.InitActivity;
import com.evberia.app.weibo.ui.contact.ContactSingleChatActivity;

import java.util.ArrayList;
import java.util.List;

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

/** Issue 6: one-to-one and group chat over XMPP. The app is one user, a plain Smack client the other. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	static final String DOMAIN = "@usmep-voip-1";

	private XMPPConnection peer;

	@BeforeClass
	public static void startServer() throws Exception {
		AppTestSupport.server();
	}

	@After
	public void close() {
		if (peer != null) {
			peer.disconnect();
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
		ConnectionConfiguration cfg = new ConnectionConfiguration("127.0.0.1", 5222, DOMAIN.substring(1));
		cfg.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		peer = new XMPPConnection(cfg);
		peer.connect();
		DeliveryReceiptManager.getInstanceFor(peer).enableAutoReceipts();
		peer.login(user, password, "zhangwei".equals(user) ? "Smack" : "test");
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
		MessageModel m = new MessageModel();
		m.setGversion("-1");
		m.setSender(from.getUser().split("@")[0]);
		m.setSendername(name);
		m.setSendorrec("0");
		m.setMsgtype("0");
		m.setStatus("2");
		m.setContent(text);
		m.setTime("20260101120000");
		Message msg = new Message(to + DOMAIN, Message.Type.chat);
		msg.setBody(GsonUtil.getJson(m));
		from.sendPacket(msg);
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

	static String status(android.content.Context context, String content) {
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
		waitFor(() -> "2".equals(status(main.get(), "你好")));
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

	/** Reloads the inbox tab and clicks the row of sessionid; returns the intent it starts. */
	static Intent fromInbox(ActivityController<MainActivity> main, String sessionid) {
		((FragmentTabHost) main.get().findViewById(android.R.id.tabhost)).setCurrentTab(0);
		main.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		ListView lv = (ListView) main.get().getSupportFragmentManager().findFragmentByTag("消息").getView().findViewById(R.id.lv);
		for (int i = 0; i < lv.getCount(); i++) {
			if (lv.getItemAtPosition(i) instanceof InboxBean && sessionid.equals(((InboxBean) lv.getItemAtPosition(i)).getSessionid())) {
				lv.performItemClick(null, i, i);
			}
		}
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
}
