/*
 * Exercises the contacts tab, discussion groups, contact pickers and the own-profile screen under
 * Robolectric, against the shared test server. Each test logs in as a directory user by mobile
 * number and reaches a contacts-tab page through page(). Rows are read through name(), names() and
 * position(), which map every bean type a list may hold to its shown name and skip header rows.
 * row() runs pending main-looper work and lays the list out before reading children, so clicks
 * land on real row views. Server-side group changes go through call(), which blocks until the
 * app's data provider reports success.
 */
package com.evberia.app.weibo;

import static com.evberia.app.weibo.AppTestSupport.PASSWORD;
import static com.evberia.app.weibo.AppTestSupport.latestToast;
import static com.evberia.app.weibo.AppTestSupport.waitFor;
import static com.evberia.app.weibo.AppTestSupport.waitForNext;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import com.dordatix.chatxmpp.util.PicturesUtils;
import com.evberia.app.weibo.bean.FileBean;
import com.evberia.app.weibo.ui.account.ChangePWActivity;
import com.evberia.app.weibo.ui.account.LoginMobileActivity;
import com.evberia.app.weibo.util.Common;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import org.robolectric.RuntimeEnvironment;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ListView;

import com.evberia.app.weibo.bean.ChatGroupBean;
import com.evberia.app.weibo.bean.ContactBean;
import com.evberia.app.weibo.bean.GroupBean;
import com.evberia.app.weibo.db.ContactDBUtils;
import com.evberia.app.weibo.ui.MainActivity;
import com.dordatix.chatxmpp.bean.GroupMemberBean;
import com.evberia.app.weibo.adapter.ContactGroupAdapter;
import com.evberia.app.weibo.adapter.SingleContactGroupAdapter;
import com.evberia.app.weibo.ui.contact.ContactChoiceAnimView;
import com.evberia.app.weibo.ui.contact.ContactInfoActivity;
import com.evberia.app.weibo.ui.contact.ContactMultiChatActivity;
import com.evberia.app.weibo.ui.contact.ContactMultiChooseActivity;
import com.evberia.app.weibo.ui.contact.MainContactFragment;
import com.evberia.app.weibo.ui.contact.ContactSingleChatActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import net.tsz.afinal.http.AjaxCallBack;

/** The contacts tab, discussion groups and the profile. */
@RunWith(RobolectricTestRunner.class)
public class ContactTest {

	@BeforeClass
	public static void startServer() throws Exception {
		AppTestSupport.server();
	}

	/**
	 * Each test is a fresh process, also for the tests after these: no database helper or XMPP
	 * connection (statics) of an earlier user is left over.
	 */
	@Before
	@After
	public void freshProcess() throws Exception {
		// It runs both before and after each test, so a test neither inherits statics nor leaves
		// them to the next test class.
		AppTestSupport.freshProcess();
	}

	/** Logs in as the user with this mobile and opens the main screen. */
	static MainActivity main(String mobile) throws Exception {
		// Only the activity is returned. Unlike ChatTest.main, this does not wait for the XMPP
		// login.
		return AppTestSupport.login(mobile).get();
	}

	/** Opens the contacts tab and returns its page i (内部, A-Z, 讨论组). */
	static Fragment page(MainActivity main, int i) {
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		shadowOf(Looper.getMainLooper()).idle();
		Fragment contacts = main.getSupportFragmentManager().findFragmentByTag("通讯录");
		// Pager pages are tagged "android:switcher:<pager id>:<index>". Page 0 is the department
		// tree, 1 the A-Z list and 2 the discussion groups.
		return contacts.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp + ":" + i);
	}

	static ListView list(Fragment page) {
		return (ListView) page.getView().findViewById(R.id.lv);
	}

	/** The name a row shows: a contact, department, discussion group or file; null for headers. */
	static String name(Object item) {
		if (item instanceof ContactBean) {
			return ((ContactBean) item).getName();
		} else if (item instanceof GroupBean) {
			return ((GroupBean) item).getName();
		} else if (item instanceof ChatGroupBean) {
			return ((ChatGroupBean) item).getGname();
		} else if (item instanceof FileBean) {
			return ((FileBean) item).getWjmc();
		}
		// Header and other rows give null, which names() and position() use to skip them.
		return null;
	}

	/** Names of the list's rows, headers left out. */
	static String names(AbsListView lv) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < lv.getCount(); i++) {
			// For example, a list holding a header row followed by two ContactBeans gives just the
			// two contact names.
			if (name(lv.getItemAtPosition(i)) != null) {
				names.add(name(lv.getItemAtPosition(i)));
			}
		}
		return names.toString();
	}

	static int position(AbsListView lv, String name) {
		for (int i = 0; i < lv.getCount(); i++) {
			if (name.equals(name(lv.getItemAtPosition(i)))) {
				return i;
			}
		}
		// -1 means no row shows that name.
		return -1;
	}

	/** The laid-out row at position. */
	static View row(AbsListView lv, int position) {
		// Idling first applies pending adapter updates, so the laid-out children match the current
		// data.
		shadowOf(Looper.getMainLooper()).idle();
		lv.layout(0, 0, lv.getWidth(), lv.getHeight());
		return lv.getChildAt(position - lv.getFirstVisiblePosition());
	}

	static void click(AbsListView lv, int position) {
		// The click passes the laid-out row view and the adapter id, as a real tap would.
		lv.performItemClick(row(lv, position), position, lv.getItemIdAtPosition(position));
	}

	@Test
	public void departmentTree() throws Exception {
		// This user's directory opens inside their own department, which lists one contact.
		MainActivity main = main("13800000004");
		ListView lv = list(page(main, 0));
		waitFor(() -> names(lv).equals("[刘洋]"));
		View up = lv.findViewById(R.id.tv_backup);
		up.performClick();
		waitFor(() -> names(lv).equals("[研发组]"));
		up.performClick();
		waitFor(() -> names(lv).equals("[总经理办公室, 销售部, 技术部]"));
		up.performClick();
		assertEquals("已经是顶级目录", latestToast());
		// Position 0 is a header row, so position 2 is the second named department.
		click(lv, 2);
		waitFor(() -> names(lv).equals("[李娜, 王芳]"));
	}

	@Test
	public void azListAndSideBar() throws Exception {
		MainActivity main = main("13800000001");
		// Forty extra contacts are added: x10 to x39 with pinyin "chen…" and x40 to x49 with
		// "zhou…". Each keeps the other fields of u1003, and the four original contacts remain,
		// for 44 rows.
		for (int i = 10; i < 50; i++) {
			final int n = i;
			storeWang(main, c -> {
				c.setUid("x" + n);
				c.setName((n < 40 ? "陈" : "周") + n);
				c.setPinyin((n < 40 ? "chen" : "zhou") + n);
			});
		}
		Fragment az = page(main, 1);
		ListView lv = list(az);
		waitFor(() -> lv.getCount() == 44);
		assertTrue(names(lv).contains("陈39, 李娜, 刘洋, 王芳, 张伟, 周40"));
		View bar = az.getView().findViewById(R.id.sideBar);
		// The side bar is split into 27 equal slots, and 'W' is slot 1 + 22 = 23. Touching at
		// 23.5/27 of its height hits the middle of that slot.
		float y = bar.getHeight() * (1 + 'W' - 'A' + 0.5f) / 27;
		bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 2, y, 0));
		row(lv, 0);
		// Sorted by pinyin, the 30 "chen" rows fill positions 0 to 29, followed by li, liu, then
		// wang at 32. That is the first entry under W.
		assertEquals(32, lv.getFirstVisiblePosition());
	}

	@Test
	public void quickMenu() throws Exception {
		MainActivity main = main("13800000001");
		// An empty xmppid makes the quick menu refuse a chat with this contact.
		storeWang(main, c -> c.setXmppid(""));
		ListView lv = list(page(main, 1));
		waitFor(() -> names(lv).equals("[李娜, 刘洋, 王芳, 张伟]"));
		View li = row(lv, 0);
		li.findViewById(R.id.contact_az_item_avatar_iv).performClick();
		// Advancing one second lets the menu's open animation finish, and invalidateViews rebinds
		// the row so isOpen() shows the state.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		lv.invalidateViews();
		assertTrue(((ContactChoiceAnimView) row(lv, 0).findViewById(R.id.contact_choice_container)).isOpen());

		li.findViewById(R.id.iv_info).performClick();
		Intent info = shadowOf(main).getNextStartedActivity();
		assertEquals(ContactInfoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals("u1002", info.getStringExtra("uid"));
		Activity profile = open(info);
		// On another user's profile, the leader and password rows are gone, exit is hidden and the
		// icon cannot be changed.
		assertEquals(View.GONE, profile.findViewById(R.id.rl_lingdao).getVisibility());
		assertEquals(View.GONE, profile.findViewById(R.id.rl_xiugaimima).getVisibility());
		assertFalse(profile.findViewById(R.id.tv_exit).isShown());
		assertFalse(profile.findViewById(R.id.rl_selecticon).isClickable());
		li.findViewById(R.id.iv_dial).performClick();
		Intent dial = shadowOf(main).getNextStartedActivity();
		// Dialling uses ACTION_CALL with the contact's mobile as a tel: URI.
		assertEquals(Intent.ACTION_CALL + " tel:13800000002", dial.getAction() + " " + dial.getData());
		li.findViewById(R.id.iv_sms).performClick();
		assertEquals("13800000002", shadowOf(main).getNextStartedActivity().getStringExtra("address"));
		li.findViewById(R.id.iv_chat).performClick();
		Intent chat = shadowOf(main).getNextStartedActivity();
		assertEquals(ContactSingleChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("lina 李娜", chat.getStringExtra("xmppid") + " " + chat.getStringExtra("nickname"));

		View wangRow = row(lv, 2);
		wangRow.findViewById(R.id.contact_az_item_avatar_iv).performClick();
		wangRow.findViewById(R.id.iv_chat).performClick();
		// A contact without an xmppid gets a toast and no started activity.
		assertEquals("王芳没有分配即时聊天的账号", latestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	/** Stores 王芳 (u1003), changed, in the local directory, as a sync would. */
	static void storeWang(Activity activity, Consumer<ContactBean> change) {
		// u1003 is read from the local directory, changed and written back. A changed uid stores
		// an extra contact, which azListAndSideBar and departmentPicks rely on.
		ContactDBUtils db = new ContactDBUtils(activity);
		ContactBean wang = db.getContactByUid("u1003");
		change.accept(wang);
		db.userCreateUpdate(wang);
	}

	/** Starts the screen an intent names, as the system would. */
	static Activity open(Intent intent) throws Exception {
		// asSubclass throws if the named class is not an Activity.
		Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	@Test
	public void pickContactsToChatOrSms() throws Exception {
		MainActivity main = main("13800000002");
		ListView lv = list(page(main, 0));
		ListView az = list(page(main, 1));
		waitFor(() -> names(lv).equals("[李娜, 王芳]") && az.getCount() == 4);
		TextView msg = (TextView) main.findViewById(R.id.msg);
		// Position 2 picks the second contact of the department (after the header). With one pick,
		// the chat button opens a one-to-one chat.
		click(lv, 2);
		msg.performClick();
		Intent single = shadowOf(main).getNextStartedActivity();
		assertEquals(ContactSingleChatActivity.class.getName(), single.getComponent().getClassName());
		assertEquals("wangfang", single.getStringExtra("xmppid"));

		click(lv, 2);
		View tabs = main.findViewById(R.id.subtab);
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			// A tap at the middle of the subtab strip switches to the A-Z page. The pick made on
			// page 0 shows as ticked there, so the one-to-one chat left no pick behind.
			tabs.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, tabs.getWidth() / 2, 5, 0));
		}
		assertTrue(((CheckBox) row(az, 2).findViewById(R.id.contact_az_item_checkbox)).isChecked());
		click(az, 3);
		assertEquals("聊天(2)", msg.getText().toString());
		main.findViewById(R.id.sms).performClick();
		Intent sms = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// Both picked mobiles are in the smsto: URI, each followed by ';', in either order.
		assertTrue(sms.getDataString(), sms.getDataString().matches("smsto:(13800000003;13800000001|13800000001;13800000003);"));

		// The same two contacts are picked again. The group that starts contains them plus the
		// logged-in user, three members in all.
		click(lv, 2);
		click(az, 3);
		msg.performClick();
		// The group screen starts asynchronously, so the test waits for the next started activity.
		Intent group = waitForNext(main);
		assertEquals(ContactMultiChatActivity.class.getName(), group.getComponent().getClassName());
		List<String> members = new ArrayList<String>();
		for (GroupMemberBean m : ((com.dordatix.chatxmpp.bean.GroupBean) group.getSerializableExtra("groupbean")).getGmembers()) {
			members.add(m.getXmppUserName());
		}
		Collections.sort(members);
		assertEquals("[lina, wangfang, zhangwei]", members.toString());
		assertEquals(0, MainContactFragment.al_selected.size());
	}

	/** Unticking a department drops its picks and icons only; over 50 picks refuse a group. */
	@Test
	public void departmentPicks() throws Exception {
		MainActivity main = main("13800000002");
		ListView lv = list(page(main, 0));
		ListView az = list(page(main, 1));
		waitFor(() -> names(lv).equals("[李娜, 王芳]") && az.getCount() == 4);
		// The logged-in user and the other department member are picked on page 0, and a third
		// contact on the A-Z page.
		click(lv, 1);
		click(lv, 2);
		click(az, 3);
		lv.findViewById(R.id.tv_backup).performClick();
		waitFor(() -> names(lv).equals("[总经理办公室, 销售部, 技术部]"));
		// Position 2 of the top level is the department holding the first two picks, and its box
		// is shown ticked.
		CheckBox sales = (CheckBox) row(lv, 2).findViewById(R.id.contact_group_parent_checkbox);
		assertTrue(sales.isChecked());
		// Unticking the department drops only its own members' picks. The contact picked elsewhere
		// (u1001) and its single icon remain.
		sales.performClick();
		LinearLayout icons = (LinearLayout) main.findViewById(R.id.contact_group_ll_icons);
		assertEquals(1, icons.getChildCount());
		assertEquals("[u1001]", MainContactFragment.al_selected.keySet().toString());

		// The 49 added contacts copy u1003's other fields, so they count as members of the same
		// department.
		for (int i = 0; i < 49; i++) {
			final String uid = "x" + i;
			storeWang(main, c -> c.setUid(uid));
		}
		// Ticking the department again picks its 51 members: the two originals plus the 49 added.
		// Together with u1001 that makes 52, over the limit of 50, so no group starts.
		sales.performClick();
		TextView msg = (TextView) main.findViewById(R.id.msg);
		assertEquals("聊天(52)", msg.getText().toString());
		msg.performClick();
		assertEquals("讨论组成员不能超过50个～", latestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	/** Creates a discussion group on the server as the logged-in user, as the contacts tab does. */
	static void createGroup(String gname, String... xmppids) throws Exception {
		ArrayList<GroupMemberBean> members = new ArrayList<GroupMemberBean>();
		for (String x : xmppids) {
			GroupMemberBean m = new GroupMemberBean();
			m.setXmppUserName(x);
			// The account name doubles as each member's display name.
			m.setXm(x);
			members.add(m);
		}
		call(cb -> AppApplication.dataProvider.addNewGroup(members, gname, cb));
	}

	/** Makes a server call as the app does and waits for its reply. */
	static void call(Consumer<AjaxCallBack<Object>> request) throws Exception {
		// Only onSuccess sets the flag. After a failure reply, waitFor keeps waiting without ever
		// seeing it set.
		final boolean[] done = new boolean[1];
		request.accept(new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				done[0] = true;
			}
		});
		waitFor(() -> done[0]);
	}

	/** The groups page after leaving the contacts tab and coming back, reloaded from the server. */
	static ListView reopenedGroups(MainActivity main) throws Exception {
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(0);
		// Switching to tab 0 and back through page() makes the groups page load from the server
		// again.
		ListView lv = list(page(main, 2));
		// The test waits 1.5 s of wall-clock time for that reply, because an absent group changes
		// nothing it could poll for.
		long replied = System.currentTimeMillis() + 1500;
		waitFor(() -> System.currentTimeMillis() > replied);
		return lv;
	}

	@Test
	public void discussionGroups() throws Exception {
		MainActivity main = main("13800000003");
		// The group is created with this user and two other members.
		createGroup("周会", "wangfang", "liuyang");
		ListView lv = list(page(main, 2));
		waitFor(() -> names(lv).contains("周会"));
		int pos = position(lv, "周会");
		ChatGroupBean group = (ChatGroupBean) lv.getItemAtPosition(pos);
		click(lv, pos);
		Intent chat = shadowOf(main).getNextStartedActivity();
		assertEquals(ContactMultiChatActivity.class.getName(), chat.getComponent().getClassName());
		// The chat intent's sessionid is the group's gid.
		assertEquals(group.getGid(), chat.getStringExtra("sessionid"));

		// A long press on the group asks whether to dissolve it. Confirming removes the group from
		// the list and from the server.
		lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, pos), pos, pos);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否解散此群组？", shadowOf(ask).getTitle().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> !names(lv).contains("周会"));
		assertFalse(names(reopenedGroups(main)).contains("周会"));
	}

	@Test
	public void groupDetail() throws Exception {
		MainActivity main = main("13800000002");
		createGroup("项目组", "lina", "wangfang", "zhangwei");
		ListView lv = list(page(main, 2));
		waitFor(() -> names(lv).contains("项目组"));
		click(lv, position(lv, "项目组"));
		Activity chat = open(shadowOf(main).getNextStartedActivity());
		// tv_groupright opens the group detail. detailIntent is kept so the detail can be reopened
		// after the changes.
		chat.findViewById(R.id.tv_groupright).performClick();
		Intent detailIntent = shadowOf(chat).getNextStartedActivity();
		Activity detail = open(detailIntent);
		GridView gv = (GridView) detail.findViewById(R.id.gv);
		waitFor(() -> names(gv).equals("[李娜, 王芳, 张伟]"));

		// With three members, grid position 3 is the add tile. The chooser opens at the user's own
		// department.
		row(gv, 3).findViewById(R.id.contact_ivup).performClick();
		Intent add = shadowOf(detail).getNextStartedActivity();
		Activity chooser = open(add);
		ListView choices = (ListView) chooser.findViewById(R.id.lv);
		waitFor(() -> names(choices).equals("[李娜, 王芳]"));
		// Clicking position 0 moves the chooser up to the top level. Then position 3 (the third
		// department), position 1 (its sub-department) and position 1 (its only contact) are
		// tapped, and that contact is picked.
		click(choices, 0);
		waitFor(() -> names(choices).equals("[总经理办公室, 销售部, 技术部]"));
		click(choices, 3);
		waitFor(() -> names(choices).equals("[研发组]"));
		click(choices, 1);
		waitFor(() -> names(choices).equals("[刘洋]"));
		click(choices, 1);
		chooser.findViewById(R.id.btn_post).performClick();
		shadowOf(detail).receiveResult(add, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		waitFor(() -> names(gv).contains("刘洋") && names(gv).split(",").length == 4);

		// With four members, position 4 is the add tile and 5 switches the grid to removal.
		// Tapping a member then asks for confirmation.
		row(gv, 5).findViewById(R.id.contact_ivup).performClick();
		row(gv, position(gv, "王芳")).findViewById(R.id.contact_ivup).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> !names(gv).contains("王芳") && names(gv).split(",").length == 3);

		detail.findViewById(R.id.ll_groupname).performClick();
		Intent rename = shadowOf(detail).getNextStartedActivity();
		Activity name = open(rename);
		name.findViewById(R.id.btn_post).performClick();
		// Posting with an empty name is refused with a toast.
		assertEquals("请输入群组名", latestToast());
		((EditText) name.findViewById(R.id.et_name)).setText("新项目组");
		name.findViewById(R.id.btn_post).performClick();
		shadowOf(detail).receiveResult(rename, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
		TextView gname = (TextView) detail.findViewById(R.id.tv_groupname);
		waitFor(() -> gname.getText().toString().equals("新项目组"));

		String gid = ((com.dordatix.chatxmpp.bean.GroupBean) chat.getIntent().getSerializableExtra("groupbean")).getGid();
		File doc = new File(detail.getFilesDir(), "计划.txt");
		Files.write(doc.toPath(), "plan".getBytes());
		// The file is uploaded to the group's service with gid and uploader appended, and it then
		// appears in the detail's file list.
		PicturesUtils.uploadToServer(doc.getPath(), ((AppApplication) detail.getApplication()).getUploadFileServiceIp()
				+ "&gid=" + gid + "&xm=李娜", "bjdemo", "u1002", 0);
		detail.findViewById(R.id.ll_files).performClick();
		ListView files = (ListView) open(shadowOf(detail).getNextStartedActivity()).findViewById(R.id.lv);
		waitFor(() -> names(files).equals("[计划.txt]"));

		// Leaving the group finishes the detail with result code 1413 and an "info" message. The
		// reloaded groups page no longer shows the group.
		detail.findViewById(R.id.btn_exit).performClick();
		waitFor(() -> detail.isFinishing());
		assertEquals(1413, shadowOf(detail).getResultCode());
		assertEquals("退出群组成功", shadowOf(detail).getResultIntent().getStringExtra("info"));
		assertFalse(names(reopenedGroups(main)).contains("新项目组"));

		// a reply without members shows none; a failed removal keeps the member the grid shows
		Activity again = open(detailIntent);
		GridView left = (GridView) again.findViewById(R.id.gv);
		// Reopened after this user left, the group shows the two members who remain.
		waitFor(() -> names(left).equals("[张伟, 刘洋]"));
		com.dordatix.chatxmpp.bean.GroupBean none = new com.dordatix.chatxmpp.bean.GroupBean();
		none.setGid(gid);
		none.setGname("空组");
		// The server-side update removes all members, so a freshly opened detail shows the new
		// name and an empty grid.
		call(cb -> AppApplication.dataProvider.updateChatGroup(none, cb));
		Activity empty = open(detailIntent);
		waitFor(() -> ((TextView) empty.findViewById(R.id.tv_groupname)).getText().toString().equals("空组"));
		assertEquals("[]", names((GridView) empty.findViewById(R.id.gv)));
		// The group is deleted on the server while `left` still shows its members.
		call(cb -> AppApplication.dataProvider.deleteChatGroup(gid, "lina", cb));
		// With two members, position 2 is the add tile and 3 switches to removal. Tapping member 0
		// and confirming fails with the dissolved toast.
		row(left, 3).findViewById(R.id.contact_ivup).performClick();
		row(left, 0).findViewById(R.id.contact_ivup).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "该群组已解散".equals(latestToast()));
		again.findViewById(R.id.ll_groupname).performClick();
		Intent renameLeft = shadowOf(again).getNextStartedActivity();
		// The failed removal keeps both members in the group data that the rename screen receives.
		assertEquals(2, ((com.dordatix.chatxmpp.bean.GroupBean) renameLeft.getSerializableExtra("groupbean")).getGmembers().size());
	}

	@Test
	public void ownProfile() throws Exception {
		MainActivity main = main("13800000002");
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(4);
		shadowOf(Looper.getMainLooper()).idle();
		GridView more = (GridView) main.findViewById(R.id.gv);
		// Grid position 5 on the fifth tab opens the user's own profile.
		click(more, 5);
		Activity info = open(shadowOf(main).getNextStartedActivity());
		TextView leader = (TextView) info.findViewById(R.id.tv_lingdao);
		// The profile shows the user's name and their leader.
		assertEquals("李娜 张伟", ((TextView) info.findViewById(R.id.tv_name)).getText() + " " + leader.getText());

		// A photo file without an extension is refused with a format toast. The ".jpg" one is
		// uploaded.
		for (String file : new String[] { "lina", "lina.jpg" }) {
			info.findViewById(R.id.rl_selecticon).performClick();
			PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			popup.getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
			File photo = new File(info.getFilesDir(), file);
			try (FileOutputStream out = new FileOutputStream(photo)) {
				Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
			if (file.equals("lina")) {
				assertEquals("图片格式不对！", latestToast());
			}
		}
		waitFor(() -> "修改成功".equals(latestToast()));
		assertEquals("lina.jpg", AppApplication.preferenceProvider.getIconImage());
		HttpURLConnection face = (HttpURLConnection) new URL(Common.getFACE_IMG_URL("bjdemo") + "lina.jpg").openConnection();
		// After the upload, the server serves the new face image with status 200.
		assertEquals(200, face.getResponseCode());
		// DataProvider.uploadImFile sends the file it is given, as the logged-in user's face
		File photo = new File(info.getFilesDir(), "lina.jpg");
		String stored = WorkTest.call(cb -> AppApplication.dataProvider.uploadImFile(photo.getPath(), cb));
		assertTrue(stored.startsWith("/oainfo/bjdemo/face/u1002_"));
		// The leading '/' of the stored path is dropped before it is appended to URL_ROOT, and the
		// served bytes must match the file.
		assertArrayEquals(Files.readAllBytes(photo.toPath()), new URL(Common.URL_ROOT + stored.substring(1)).openStream().readAllBytes());

		// Row 1 is the user themselves and is refused as a leader. Row 2 is accepted and stored as
		// sjid "1003".
		for (int row : new int[] { 1, 2 }) {
			info.findViewById(R.id.rl_lingdao).performClick();
			Intent choose = shadowOf(info).getNextStartedActivity();
			Activity chooser = open(choose);
			ListView lv = (ListView) chooser.findViewById(R.id.contact_group_lv2);
			waitFor(() -> names(lv).equals("[李娜, 王芳]"));
			click(lv, row);
			chooser.findViewById(R.id.common_title_right).performClick();
			shadowOf(info).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
			if (row == 1) {
				assertEquals("不能选自己为上级", latestToast());
			}
		}
		waitFor(() -> "修改上级成功".equals(latestToast()));
		assertEquals("王芳 1003", leader.getText() + " " + AppApplication.preferenceProvider.getSjid());

		info.findViewById(R.id.rl_xiugaimima).performClick();
		assertEquals(ChangePWActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
		info.findViewById(R.id.tv_exit).performClick();
		Intent login = shadowOf(info).getNextStartedActivity();
		assertEquals(LoginMobileActivity.class.getName(), login.getComponent().getClassName());
		// Logout clears the task and marks the user as logged out in the preferences.
		assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertFalse(AppApplication.preferenceProvider.checkUserStatus());
	}

	/** The picker's quick menu: SMS opens, the mobile is dialled, a second number asks which one. */
	@Test
	public void chooserQuickMenu() throws Exception {
		MainActivity main = main("13800000002");
		// A second number for u1003 makes dialling it ask which number to use.
		storeWang(main, c -> c.setGjdh("01012345678"));
		Activity chooser = Robolectric.buildActivity(ContactMultiChooseActivity.class).setup().get();
		ListView lv = (ListView) chooser.findViewById(R.id.lv);
		waitFor(() -> names(lv).equals("[李娜, 王芳]"));
		View li = row(lv, 1);
		li.findViewById(R.id.contact_az_item_avatar_iv).performClick();
		li.findViewById(R.id.iv_sms).performClick();
		assertEquals("13800000002", shadowOf(chooser).getNextStartedActivity().getStringExtra("address"));
		li.findViewById(R.id.iv_dial).performClick();
		assertEquals("tel:13800000002", shadowOf(chooser).getNextStartedActivity().getDataString());

		View wangRow = row(lv, 2);
		wangRow.findViewById(R.id.contact_az_item_avatar_iv).performClick();
		wangRow.findViewById(R.id.iv_dial).performClick();
		AlertDialog numbers = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(numbers.isShowing());
		assertEquals("选择拨号", shadowOf(numbers).getTitle().toString());
		// Item 1 of the dialog is the second number.
		shadowOf(numbers).clickOnItem(1);
		assertEquals("tel:01012345678", shadowOf(chooser).getNextStartedActivity().getDataString());
	}

	/** The pickers' adapters given no check list or no contacts: one unchecked row per group. */
	@Test
	public void adaptersWithoutLists() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ArrayList<GroupBean> groups = new ArrayList<GroupBean>(Arrays.asList(new GroupBean(), new GroupBean()));
		ListView lv = new ListView(activity);
		// The adapter is built with null check lists and then given a null list through setData.
		// Rows still build, the set check does not survive, and the other adapter counts one row
		// per group.
		ContactGroupAdapter adapter = new ContactGroupAdapter(activity, groups, null, null);
		adapter.getView(1, null, lv);
		adapter.setCheckStateAtPosition(1, true);
		adapter.setData(null, groups, null);
		assertFalse(((CheckBox) adapter.getView(1, null, lv).findViewById(R.id.contact_group_parent_checkbox)).isChecked());
		assertEquals(2, new SingleContactGroupAdapter(activity, groups, null).getCount());
	}

	@Test
	public void changePassword() throws Exception {
		main("13800000003");
		Activity pw = Robolectric.buildActivity(ChangePWActivity.class).setup().get();
		EditText old = (EditText) pw.findViewById(R.id.et_oldpw);
		EditText new1 = (EditText) pw.findViewById(R.id.et_newpw);
		EditText new2 = (EditText) pw.findViewById(R.id.et_newpw2);
		ViewGroup form = (ViewGroup) new2.getParent();
		// The submit button is found as the last child of the form that holds the confirmation
		// field.
		View post = form.getChildAt(form.getChildCount() - 1);
		post.performClick();
		// Validation runs in a fixed order: new password, confirmation, current password, then
		// whether the two new ones match. Only after that does the server check the old password.
		assertEquals("请输入新密码", latestToast());
		new1.setText("654321");
		post.performClick();
		assertEquals("请输入新的确认密码", latestToast());
		new2.setText("654320");
		post.performClick();
		assertEquals("请输入现在的密码", latestToast());
		old.setText("000000");
		post.performClick();
		assertEquals("新密码不一致", latestToast());
		new2.setText("654321");
		post.performClick();
		waitFor(() -> "原密码错误".equals(latestToast()));
		old.setText(PASSWORD);
		post.performClick();
		waitFor(() -> pw.isFinishing());
		assertEquals("修改密码成功", latestToast());
		// the new password is in force: changing it back with it as the old one succeeds
		final boolean[] restored = new boolean[1];
		// The password is changed back so that later tests on the same server can log in with
		// PASSWORD. A reply containing "000" means success.
		AppApplication.dataProvider.changePw("13800000003", "654321", PASSWORD, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				restored[0] = t.toString().contains("\"000\"");
			}
		});
		waitFor(() -> restored[0]);
	}
}
