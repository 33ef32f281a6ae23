/*
 * Exercises the work tab and its task screens against the server started once for the class.
 * Helpers log a user in and open the tab, and they create tasks, progress entries and endings
 * directly through AppApplication.dataProvider. The tests then drive the UI by tapping rows,
 * dialogs and buttons, polling with waitFor until asynchronous replies land. Tasks created this
 * way reach a list only after it reloads, which is why a manual refresh or a resume precedes each
 * lookup. offline() replaces the JVM-wide default ProxySelector with one that sends every http URL
 * to a socket that hangs up at once, and always restores the old selector. Each test uses its own
 * task titles, and some use their own users.
 */
package com.evberia.app.weibo;

import static com.evberia.app.weibo.AppTestSupport.open;
import static com.evberia.app.weibo.AppTestSupport.latestToast;
import static com.evberia.app.weibo.AppTestSupport.waitFor;
import static com.evberia.app.weibo.AppTestSupport.waitForNext;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dordatix.chatxmpp.ui.bottom.ChatBottomView;
import com.evberia.app.weibo.adapter.WorkAdapter;
import com.evberia.app.weibo.adapter.WorkProceeLVAdapter;
import com.evberia.app.weibo.bean.ResultBaseBean;
import com.evberia.app.weibo.bean.WorkBean;
import com.evberia.app.weibo.bean.WorkProceeBean;
import com.evberia.app.weibo.ui.MainActivity;
import com.evberia.app.weibo.ui.work.DoneWorkActivity;
import com.evberia.app.weibo.ui.work.MainWorkFragment;
import com.evberia.app.weibo.ui.work.WorkDetailActivity;
import com.evberia.app.weibo.util.Common;
import com.evberia.app.weibo.util.DateUtil;
import com.evberia.app.weibo.util.GsonUtil;
import com.evberia.app.weibo.util.UriUtil;
import com.evberia.app.weibo.view.MoMoRefreshListView;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import net.tsz.afinal.http.AjaxCallBack;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.util.ReflectionHelpers;

/** The work tab, its task screens and their server calls. */
@RunWith(RobolectricTestRunner.class)
public class WorkTest {

	@BeforeClass
	public static void startServer() throws Exception {
		AppTestSupport.server();
	}

	/** Logs in as the app does and returns MainActivity's work tab. */
	static MainWorkFragment workTab(String mobile) throws Exception {
		// Tab index 1 is passed to mainTab; the fragment is then looked up by its tag, which
		// exists only once the tab host has attached it.
		MainActivity main = AppTestSupport.mainTab(mobile, 1);
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("工作") != null);
		MainWorkFragment tab = (MainWorkFragment) main.getSupportFragmentManager().findFragmentByTag("工作");
		// The tab's own first load ends before a test refreshes it, as a pull can't start while the
		// header refreshes: a load started before the test's tasks could land later and shift rows.
		waitFor(() -> !text(tab.getView(), R.id.refreshing_header_htv_title).equals("正在刷新..."));
		return tab;
	}

	/**
	 * Taps (or long-presses) the row of the task titled text, or else the shown row that shows text;
	 * returns whether the list's listener consumed it.
	 */
	static boolean tapRow(ListView lv, String text, boolean longPress) throws Exception {
		// One-element arrays let the waitFor lambdas store the found position and row, since
		// lambdas may only capture effectively final locals.
		int[] pos = { -1 };
		// Polls until a load puts the text into the list; positions come from ListView.getCount,
		// so header views count too.
		waitFor(() -> (pos[0] = find(lv, text)) >= 0);
		// Scrolling the position into view makes it a laid-out child, whose index is its position
		// minus the first visible position.
		lv.setSelection(pos[0]);
		View[] row = new View[1];
		waitFor(() -> (row[0] = lv.getChildAt(pos[0] - lv.getFirstVisiblePosition())) != null);
		if (longPress) {
			// ListView has no public way to simulate a long press, so the listener is called
			// directly, with the position doubling as the id.
			return lv.getOnItemLongClickListener().onItemLongClick(lv, row[0], pos[0], pos[0]);
		}
		// performItemClick returns true only when an item click listener is set and was called.
		return lv.performItemClick(row[0], pos[0], pos[0]);
	}

	/**
	 * A WorkBean row matches only when its title equals text exactly. Any other row (contacts,
	 * headers, footers) matches when a view in its laid-out child contains text; findViewsWithText
	 * compares case-insensitive substrings. Such rows off screen have no child and cannot match.
	 * Returns -1 when nothing matches.
	 */
	static int find(ListView lv, String text) {
		for (int p = 0; p < lv.getCount(); p++) {
			Object item = lv.getItemAtPosition(p);
			View row = lv.getChildAt(p - lv.getFirstVisiblePosition());
			ArrayList<View> found = new ArrayList<View>();
			if (row != null && !(item instanceof WorkBean)) {
				row.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
			}
			if (item instanceof WorkBean ? text.equals(((WorkBean) item).getTitle()) : !found.isEmpty()) {
				return p;
			}
		}
		return -1;
	}

	static MoMoRefreshListView list(Object screen) {
		// Accepts an Activity or a MainWorkFragment; any other type fails the cast.
		View root = screen instanceof Activity ? ((Activity) screen).getWindow().getDecorView()
				: ((MainWorkFragment) screen).getView();
		return (MoMoRefreshListView) root.findViewById(R.id.lv);
	}

	static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	static String text(View view, int id) {
		// A missing id gives NullPointerException, and a view that is not a TextView gives
		// ClassCastException.
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** bean as the server would send it, with owner as its owner. */
	@SuppressWarnings("unchecked")
	static <T> T ownedBy(T bean, String owner) {
		// Round-trips through the app's Gson: the bean becomes a JSON tree, ownerId is
		// overwritten, and a new object is read back, leaving the argument unchanged.
		JsonObject json = GsonUtil.getGson().toJsonTree(bean).getAsJsonObject();
		json.addProperty("ownerId", owner);
		// The unchecked cast holds because fromJson is given the bean's own runtime class.
		return (T) GsonUtil.getGson().fromJson(json, bean.getClass());
	}

	/** Does action with every http request of the app hung up, as when the network drops, until until holds. */
	static void offline(Runnable action, Callable<Boolean> until) throws Exception {
		// Port 0 lets the OS pick a free port; closing the socket at the end of the try makes
		// accept throw, which ends the thread.
		try (ServerSocket hangUp = new ServerSocket(0)) {
			new Thread(() -> {
				try {
					while (true) {
						// Each connection is accepted and closed without a reply, so a request
						// through it fails as if the network dropped.
						hangUp.accept().close();
					}
				} catch (IOException e) {
					// closed at the end of the step
				}
			}).start();
			ProxySelector direct = ProxySelector.getDefault();
			// The selector is process-wide: during action, every http connection that consults the
			// default selector goes to the hang-up socket, while other schemes connect directly.
			ProxySelector.setDefault(new ProxySelector() {
				@Override
				public List<Proxy> select(URI uri) {
					return Arrays.asList(uri.getScheme().equals("http") ? new Proxy(Proxy.Type.HTTP,
							new InetSocketAddress("127.0.0.1", hangUp.getLocalPort())) : Proxy.NO_PROXY);
				}

				@Override
				public void connectFailed(URI uri, SocketAddress sa, IOException e) {
				}
			});
			try {
				// The wait sits inside the try so the failing selector stays in place until until
				// holds; the finally restores it even if the action or the wait throws.
				action.run();
				waitFor(until);
			} finally {
				ProxySelector.setDefault(direct);
			}
		}
	}

	/** Taps the list's "more" footer while offline and waits until the footer is back from loading. */
	static void moreOffline(ListView lv) throws Exception {
		View more = lv.findViewById(R.id.refreshing_footer_layout_container);
		// The footer's title returning to its idle text marks the end of the failed load, so the
		// next tap tests a real load after a failure.
		offline(more::performClick, () -> "查看更多".equals(text(more, R.id.refreshing_footer_htv_title)));
	}

	static AlertDialog dialog() {
		// Returns the latest AlertDialog Robolectric saw; if no new dialog was shown, this is an
		// older one.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Runs one of the app's DataProvider calls and returns the data of its reply. */
	static String call(Consumer<AjaxCallBack<Object>> request) throws Exception {
		// The callback overrides only onSuccess, so only a successful reply sets body and ends the
		// wait.
		String[] body = new String[1];
		request.accept(new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				body[0] = t.toString();
			}
		});
		waitFor(() -> body[0] != null);
		// The reply is parsed as ResultBaseBean, and its data string is returned for the caller to
		// parse further.
		return ((ResultBaseBean) GsonUtil.getObject(body[0], ResultBaseBean.class)).getData();
	}

	/** A task of the logged-in user, published through the app's addNewWork. */
	static WorkBean newTask(String title, String... joiners) throws Exception {
		// The reply data is parsed as the created WorkBean, so callers get the server's uid for
		// later calls; joiners are copied into a fresh list.
		return (WorkBean) GsonUtil.getObject(call(cb -> AppApplication.dataProvider.addNewWork(
				AppApplication.preferenceProvider.getCompanyCode(), AppApplication.preferenceProvider.getUid(), 1, "",
				DateUtil.getCurrentDateString(), title, "", new ArrayList<String>(Arrays.asList(joiners)), 0, 0, "", cb)),
				WorkBean.class);
	}

	static void newProgress(WorkBean work, String content) throws Exception {
		// Adds the entry to work by its uid, as the logged-in user.
		call(cb -> AppApplication.dataProvider.addNewProcee(AppApplication.preferenceProvider.getCompanyCode(), "1",
				work.getUid(), content, DateUtil.getCurrentDateString(), AppApplication.preferenceProvider.getUid(), "0", "",
				"0", "0", "", "0", AppApplication.preferenceProvider.getUsername(), cb));
	}

	static void endTask(WorkBean work) throws Exception {
		call(cb -> AppApplication.dataProvider.doneWork(work.getUid(), AppApplication.preferenceProvider.getCompanyCode(),
				"1", cb));
	}

	/** Opens the task from the work tab as a tap on its row does. */
	static ActivityController<WorkDetailActivity> detail(MainWorkFragment tab, String title) throws Exception {
		// The refresh comes first because a task made through newTask shows only after a reload;
		// tapRow then polls until the title appears.
		list(tab).onManualRefresh();
		tapRow(list(tab), title, false);
		// The detail is built from the intent the tap started and returned as a controller, so
		// callers can pause and resume it later.
		ActivityController<WorkDetailActivity> c = Robolectric.buildActivity(WorkDetailActivity.class,
				waitForNext(tab.getActivity()));
		return c.setup();
	}

	static int rows(ListView lv) {
		// A ListView's adapter counts its header and footer views, so subtracting them leaves only
		// data rows.
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	@Test
	public void ongoingListPagesAndFinishedList() throws Exception {
		MainWorkFragment tab = workTab("13800000004");
		// Twelve tasks with the first one ended leave 11 ongoing: a first page of 10 plus one
		// more.
		WorkBean first = newTask("巡检0", "u1004");
		for (int i = 1; i < 12; i++) {
			newTask("巡检" + i, "u1004");
		}
		endTask(first);
		MoMoRefreshListView lv = list(tab);
		lv.onManualRefresh();
		waitFor(() -> rows(lv) == 10);
		View more = lv.findViewById(R.id.refreshing_footer_layout_container);
		// With 11 ongoing tasks, the first page of 10 leaves the "more" footer visible.
		assertEquals(View.VISIBLE, more.getVisibility());
		// A failed "more" comes first; the real tap after it must still load exactly the 11th row.
		moreOffline(lv);
		more.performClick();
		waitFor(() -> rows(lv) == 11);
		// Once all 11 rows are in, the footer hides.
		assertEquals(View.GONE, more.getVisibility());
		// BasePageFragmentExample pages the same list
		BasePageFragmentExample example = new BasePageFragmentExample();
		// Added over the activity's content so it lays out and loads without replacing the tab.
		tab.getActivity().getSupportFragmentManager().beginTransaction().add(android.R.id.content, example).commit();
		waitFor(() -> example.getView() != null && rows((ListView) example.getView().findViewById(R.id.lv)) == 10);
		example.getView().findViewById(R.id.refreshing_footer_layout_container).performClick();
		waitFor(() -> rows((ListView) example.getView().findViewById(R.id.lv)) == 11);

		tab.getView().findViewById(R.id.common_title_donework).performClick();
		DoneWorkActivity done = open(waitForNext(tab.getActivity()));
		// The done list holds the ended first task and none of the ongoing ones.
		waitFor(() -> titles(list(done)).contains("巡检0"));
		assertFalse(titles(list(done)).contains("巡检1"));
	}

	@Test
	public void publishTaskWithJoinersAndLevelsThenEdit() throws Exception {
		MainWorkFragment tab = workTab(AppTestSupport.MOBILE);
		tab.getView().findViewById(R.id.common_title_right_add).performClick();
		Activity publish = open(waitForNext(tab.getActivity()));
		((EditText) publish.findViewById(R.id.et_title_newwork)).setText("季度总结");
		((EditText) publish.findViewById(R.id.et_descrip_newwork)).setText("整理本季度销售数据");
		publish.findViewById(R.id.rl_attend_newwork).performClick();
		// The chooser is started for result, but the test builds it itself and hands its result
		// back through receiveResult.
		Intent chooseIntent = shadowOf(publish).getNextStartedActivityForResult().intent;
		Activity choose = open(chooseIntent);
		ListView contacts = (ListView) choose.findViewById(R.id.lv);
		// Picks one contact, goes back up a level, opens a department and picks a second contact
		// there.
		tapRow(contacts, "张伟", false);
		tapRow(contacts, "返回上一级", false);
		tapRow(contacts, "销售部", false);
		tapRow(contacts, "李娜", false);
		choose.findViewById(R.id.btn_post).performClick();
		shadowOf(publish).receiveResult(chooseIntent, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
		publish.findViewById(R.id.rl_important_newwork).performClick();
		// Dialog items 2 and 1 pick the two levels that the edit screen must show again later.
		shadowOf(dialog()).clickOnItem(2);
		publish.findViewById(R.id.rl_crazy_newwork).performClick();
		shadowOf(dialog()).clickOnItem(1);
		publish.findViewById(R.id.common_title_right).performClick();
		waitFor(publish::isFinishing);
		assertEquals("更新成功", latestToast());

		WorkDetailActivity detail = detail(tab, "季度总结").get();
		// Two contacts were chosen, so the joiner count shows (2).
		waitFor(() -> "(2)".equals(text(detail, R.id.tv_joinernum)));
		detail.findViewById(R.id.tv_work_update).performClick();
		Activity edit = open(waitForNext(detail));
		assertEquals("编辑工作任务", text(edit, R.id.common_title_middle));
		assertEquals("重要", text(edit, R.id.tv_important_newwork));
		assertEquals("加急", text(edit, R.id.tv_busy_newwork));
		// Compared as sets, since the order of the comma-joined names is not asserted.
		assertEquals(new HashSet<String>(Arrays.asList("张伟", "李娜")), new HashSet<String>(Arrays.asList(
				text(edit, R.id.tv_attend_worktitle_newwork).split(","))));
		((EditText) edit.findViewById(R.id.et_title_newwork)).setText("季度总结(修订)");
		edit.findViewById(R.id.common_title_right).performClick();
		waitFor(edit::isFinishing);
		// Succeeds only if the revised title reaches the list, because tapRow waits for it.
		detail(tab, "季度总结(修订)");
	}

	@Test
	public void detailShowsHeaderJoinersAndProgressOrTellsNonJoiner() throws Exception {
		MainWorkFragment tab = workTab(AppTestSupport.MOBILE);
		WorkBean work = newTask("展会筹备", "u1001", "u1002", "u1003");
		newProgress(work, "场地已经确定");
		WorkDetailActivity detail = detail(tab, "展会筹备").get();
		waitFor(() -> rows(list(detail)) == 1);
		waitFor(() -> "(3)".equals(text(detail, R.id.tv_joinernum)));
		assertEquals("展会筹备", text(detail, R.id.tv_work_worktitle));
		assertEquals("张伟", text(detail, R.id.tv_work_peopelename));
		// Three joiners give three grid cells, matching the (3) in the header.
		assertEquals(3, ((GridView) detail.findViewById(R.id.gv)).getAdapter().getCount());
		assertEquals("[进展]", text(detail, R.id.tv_work_xingzhi));
		assertEquals("场地已经确定", text(detail, R.id.tv_content));
		MoMoRefreshListView lv = list(detail);
		// The single progress entry sits at position 2, after the list's header views.
		WorkProceeBean entry = (WorkProceeBean) lv.getItemAtPosition(2);
		WorkProceeLVAdapter entries = new WorkProceeLVAdapter(detail);
		// The same recycled row is bound first to the entry and then to a copy owned by "u0".
		// After the tap expanded the first bind, the second bind must reset the row: empty user
		// name, collapsed toggle text and three lines at most.
		entries.setData(new ArrayList<WorkProceeBean>(Arrays.asList(entry, ownedBy(entry, "u0"))));
		View row = entries.getView(0, null, lv);
		row.findViewById(R.id.tv_allcontent_icon).performClick();
		entries.getView(1, row, lv);
		assertEquals("", text(row, R.id.tv_username));
		assertEquals("全文↓", text(row, R.id.tv_allcontent_icon));
		assertEquals(3, ((TextView) row.findViewById(R.id.tv_content)).getMaxLines());
		WorkAdapter works = new WorkAdapter(detail);
		works.setData(new ArrayList<WorkBean>(Arrays.asList(work, ownedBy(work, "u0"))));
		row = works.getView(0, null, lv);
		// The task adapter's recycled row must likewise clear the from-field for a task owned by
		// "u0".
		works.getView(1, row, lv);
		assertEquals("", text(row, R.id.tv_from));
		// Rebinding the rows leaves no pre-draw listener behind.
		Object preDraws = ReflectionHelpers.getField(lv.getViewTreeObserver(), "mOnPreDrawListeners");
		int listeners = ReflectionHelpers.callInstanceMethod(preDraws, "size");
		for (int i = 0; i < 3; i++) {
			((BaseAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertEquals(listeners, (int) ReflectionHelpers.callInstanceMethod(preDraws, "size"));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_work_operate).getVisibility());

		// This task's joiner list leaves out the logged-in user, so opening it shows the
		// not-a-joiner dialog, whose positive button closes the detail.
		newTask("代发任务", "u1002");
		WorkDetailActivity notMine = detail(tab, "代发任务").get();
		assertEquals("您不在这个工作任务～", shadowOf(dialog()).getMessage().toString());
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(notMine::isFinishing);
	}

	@Test
	public void postProgressWithPhotoThenCommentAndReply() throws Exception {
		MainWorkFragment tab = workTab(AppTestSupport.MOBILE);
		newTask("客户回访", "u1001", "u1002");
		ActivityController<WorkDetailActivity> c = detail(tab, "客户回访");
		WorkDetailActivity detail = c.get();
		detail.findViewById(R.id.common_title_right).performClick();
		Activity post = open(waitForNext(detail));
		((EditText) post.findViewById(R.id.et_text_newcontent)).setText("回访了三家客户");
		post.findViewById(R.id.rl_biaoqian_newwork).performClick();
		// Dialog item 2 picks the entry's kind, which the detail header then shows.
		shadowOf(dialog()).clickOnItem(2);
		GridView photos = (GridView) post.findViewById(R.id.noScrollgridview);
		// The grid starts with a single add-photo cell; tapping it opens a popup whose photo item
		// starts a pick for result.
		waitFor(() -> photos.getChildCount() == 1);
		photos.performItemClick(photos.getChildAt(0), 0, 0);
		shadowOf(post.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_Photo)
				.performClick();
		// A 40x30 JPEG in a temp file stands in for the picked image and is returned as a file
		// Uri.
		File jpg = File.createTempFile("visit", ".jpg");
		try (FileOutputStream out = new FileOutputStream(jpg)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(post).receiveResult(shadowOf(post).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(jpg)));
		post.findViewById(R.id.common_title_right).performClick();
		waitFor(post::isFinishing);
		assertEquals("发布成功", latestToast());

		// Pausing and resuming the detail makes it reload, which brings the new entry in.
		c.pause().resume();
		MoMoRefreshListView lv = list(detail);
		waitFor(() -> rows(lv) == 1);
		WorkProceeBean progress = (WorkProceeBean) lv.getItemAtPosition(2);
		assertEquals("[问题]", text(detail, R.id.tv_work_xingzhi));
		assertEquals(1, progress.getPhotos().size());
		// The uploaded photo is fetched from the server and compared byte for byte with the app's
		// temp-dir file of the same name.
		String url = Common.getURL_DOWNLOAD_PIC(AppApplication.preferenceProvider.getCompanyCode(), "work",
				progress.getOwnerId(), progress.getPhotos().get(0));
		try (InputStream in = new URL(url).openStream()) {
			assertArrayEquals(Files.readAllBytes(new File(UriUtil.getLocalStorageDir(null, UriUtil.LocalDirType.TEMP)
					+ progress.getPhotos().get(0)).toPath()),
					in.readAllBytes());
		}

		ChatBottomView bar = (ChatBottomView) detail.findViewById(R.id.chat_bottom_workdetail);
		detail.findViewById(R.id.iv_btncomment).performClick();
		// Commenting on an entry addresses its author in the input hint.
		assertEquals("回复张伟:", bar.getInputView().getHint().toString());
		bar.getInputView().setText("辛苦了");
		bar.findViewById(R.id.chat_send_btn).performClick();
		waitFor(() -> "评论成功".equals(latestToast()));
		// After a successful comment the bar hides and one reply line is added.
		assertEquals(View.GONE, bar.getVisibility());
		LinearLayout replies = (LinearLayout) detail.findViewById(R.id.ll_reply_linear);
		assertEquals(1, replies.getChildCount());

		// Tapping a reply line reopens the bar for a reply to that comment's author.
		replies.getChildAt(0).performClick();
		assertEquals("回复张伟:", bar.getInputView().getHint().toString());
		bar.getInputView().setText("收到");
		bar.findViewById(R.id.chat_send_btn).performClick();
		waitFor(() -> replies.getChildCount() == 2);
		lv.onManualRefresh();
		// The refresh rebuilds the rows, so the reply layout is looked up again instead of reusing
		// the old view.
		waitFor(() -> ((LinearLayout) detail.findViewById(R.id.ll_reply_linear)).getChildCount() == 2);
		LinearLayout fresh = (LinearLayout) detail.findViewById(R.id.ll_reply_linear);
		assertEquals("张伟：辛苦了", ((TextView) fresh.getChildAt(0)).getText().toString());
		assertEquals("张伟回复张伟：收到", ((TextView) fresh.getChildAt(1)).getText().toString());
	}

	static ArrayList<String> titles(ListView lv) {
		ArrayList<String> titles = new ArrayList<String>();
		// Walks the data rows only, skipping the headers; every item is cast to WorkBean, so this
		// suits task lists only.
		for (int i = lv.getHeaderViewsCount(); i < lv.getHeaderViewsCount() + rows(lv); i++) {
			titles.add(((WorkBean) lv.getItemAtPosition(i)).getTitle());
		}
		return titles;
	}

	static void confirm() {
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void endOrDeleteFromListAndDetailByOwnerOnly() throws Exception {
		MainWorkFragment tab = workTab(AppTestSupport.MOBILE);
		for (String title : new String[] { "列表结束", "列表删除", "详情结束", "详情删除", "张伟的任务" }) {
			newTask(title, "u1001", "u1002");
		}
		MoMoRefreshListView lv = list(tab);
		lv.onManualRefresh();
		// A long press on the user's own task offers ending it; confirming drops the task from the
		// ongoing list.
		tapRow(lv, "列表结束", true);
		confirm();
		waitFor(() -> !titles(lv).contains("列表结束"));
		assertEquals("任务已结束", latestToast());
		tapRow(lv, "列表删除", true);
		// For deletion, dialog item 1 is picked first and then confirmed.
		shadowOf(dialog()).clickOnItem(1);
		confirm();
		waitFor(() -> !titles(lv).contains("列表删除"));
		assertEquals("删除成功", latestToast());

		WorkDetailActivity detail = detail(tab, "详情结束").get();
		// The detail asks for confirmation before ending the task, then closes.
		detail.findViewById(R.id.tv_work_done).performClick();
		assertEquals("确认结束任务吗？", shadowOf(dialog()).getMessage().toString());
		confirm();
		waitFor(detail::isFinishing);
		detail = detail(tab, "详情删除").get();
		detail.findViewById(R.id.tv_work_delete).performClick();
		confirm();
		waitFor(detail::isFinishing);
		assertEquals("删除成功", latestToast());

		tab.getView().findViewById(R.id.common_title_donework).performClick();
		DoneWorkActivity done = open(waitForNext(tab.getActivity()));
		// Ended tasks appear in the done list, and a task deleted from the detail does not.
		waitFor(() -> titles(list(done)).containsAll(Arrays.asList("列表结束", "详情结束")));
		assertFalse(titles(list(done)).contains("详情删除"));
		assertTrue(tapRow(list(done), "列表结束", true));

		// A second user sees the owner's tasks but is refused on a long press, gets no operate bar
		// in the detail and is refused in the done list too.
		MainWorkFragment other = workTab("13800000002");
		tapRow(list(other), "张伟的任务", true);
		assertEquals("非本人发起不能删除", latestToast());
		assertEquals(View.GONE, detail(other, "张伟的任务").get().findViewById(R.id.ll_work_operate).getVisibility());
		other.getView().findViewById(R.id.common_title_donework).performClick();
		DoneWorkActivity otherDone = open(waitForNext(other.getActivity()));
		tapRow(list(otherDone), "列表结束", true);
		assertEquals("非本人发起不能删除", latestToast());
	}

	@Test
	public void pullAndComingBackReloadFromPageOne() throws Exception {
		MainWorkFragment tab = workTab("13800000003");
		// Eleven progress entries on one task and eleven ended tasks give both lists a second page
		// of exactly one row.
		WorkBean work = newTask("周计划", "u1003");
		for (int i = 0; i < 11; i++) {
			newProgress(work, "第" + i + "条进展");
			endTask(newTask("旧任务" + i, "u1003"));
		}
		MoMoRefreshListView progress = list(detail(tab, "周计划").get());
		waitFor(() -> rows(progress) == 10);
		moreOffline(progress);
		progress.findViewById(R.id.refreshing_footer_layout_container).performClick();
		waitFor(() -> rows(progress) == 11);
		// A manual refresh goes back to page one, dropping the row the second page added.
		progress.onManualRefresh();
		waitFor(() -> rows(progress) == 10);

		tab.getView().findViewById(R.id.common_title_donework).performClick();
		ActivityController<DoneWorkActivity> done = Robolectric.buildActivity(DoneWorkActivity.class,
				waitForNext(tab.getActivity())).setup();
		ListView lv = list(done.get());
		waitFor(() -> rows(lv) == 10);
		moreOffline(lv);
		ConnectivityManager cm = (ConnectivityManager) done.get().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo connected = cm.getActiveNetworkInfo();
		ShadowConnectivityManager network = shadowOf(cm);
		// With no active network, "more" stops at the connectivity toast instead of loading.
		network.setActiveNetworkInfo(null);
		View more = lv.findViewById(R.id.refreshing_footer_layout_container);
		more.performClick();
		assertEquals("请检查网络连接", latestToast());
		network.setActiveNetworkInfo(connected);
		more.performClick(); // stops the loading that the no-network branch leaves on
		more.performClick();
		waitFor(() -> rows(lv) == 11);
		// Coming back to the activity reloads page one: 10 rows, with the footer shown again.
		done.pause().resume();
		waitFor(() -> rows(lv) == 10);
		assertEquals(View.VISIBLE, more.getVisibility());
	}

	@Test
	public void commentBarClosesOnBackAndFailedOrLateCommentsAreNotAdded() throws Exception {
		MainWorkFragment tab = workTab(AppTestSupport.MOBILE);
		WorkBean work = newTask("合同评审", "u1001");
		newProgress(work, "初稿完成");
		ActivityController<WorkDetailActivity> c = detail(tab, "合同评审");
		WorkDetailActivity detail = c.get();
		waitFor(() -> rows(list(detail)) == 1);
		ChatBottomView bar = (ChatBottomView) detail.findViewById(R.id.chat_bottom_workdetail);
		detail.findViewById(R.id.iv_btncomment).performClick();
		assertEquals(View.VISIBLE, bar.getVisibility());
		// A full back key press closes the open comment bar instead of leaving the screen.
		detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, bar.getVisibility());
		assertFalse(detail.isFinishing());

		detail.findViewById(R.id.iv_btncomment).performClick();
		bar.getInputView().setText("同意");
		// The comment is sent while offline; the wait ends on the failure toast, and no reply line
		// may be added.
		offline(bar.findViewById(R.id.chat_send_btn)::performClick, () -> "评论失败".equals(latestToast()));
		assertEquals(0, ((LinearLayout) detail.findViewById(R.id.ll_reply_linear)).getChildCount());

		// The task is ended behind the screen's back. After a resume, the post and end buttons
		// hide while delete stays, and commenting is refused with a toast while the bar stays
		// hidden.
		endTask(work);
		c.pause().resume();
		waitFor(() -> detail.findViewById(R.id.common_title_right).getVisibility() == View.GONE);
		assertEquals(View.GONE, detail.findViewById(R.id.tv_work_done).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_work_delete).getVisibility());
		detail.findViewById(R.id.iv_btncomment).performClick();
		assertEquals("任务已完成，不能再评论", latestToast());
		assertEquals(View.GONE, bar.getVisibility());
	}
}
