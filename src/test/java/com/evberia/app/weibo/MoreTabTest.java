/*
 * Drives MainActivity's more tab under Robolectric. Each test logs in through AppTestSupport,
 * takes the tab's GridView, clicks a cell and builds the started activity from the captured
 * intent, then checks what that screen does. Cells are addressed by position, so titles, screens
 * and reminder slots all depend on the grid's order 0 to 6. Reminder tests read the shadow
 * AlarmManager and find alarms by their PendingIntent request code. Trigger times are checked
 * against the wall clock, so each test derives its hour and minute from the current time.
 */
package com.evberia.app.weibo;

import static com.evberia.app.weibo.AppTestSupport.MOBILE;
import static com.evberia.app.weibo.AppTestSupport.latestToast;
import static com.evberia.app.weibo.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.evberia.app.weibo.ui.MainActivity;
import com.evberia.app.weibo.ui.account.WelcomeActivity;
import com.evberia.app.weibo.ui.contact.ContactInfoActivity;
import com.evberia.app.weibo.ui.other.AlarmActivity;
import com.evberia.app.weibo.ui.other.FeedBackActivity;
import com.evberia.app.weibo.ui.other.UserManualActivity;
import com.evberia.app.weibo.ui.other.VersionInfoActivity;

import java.util.Calendar;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The more tab's grid, version, manual, feedback and reminders. */
@RunWith(RobolectricTestRunner.class)
public class MoreTabTest {

	/**
	 * Runs once for the class and starts the shared test server before any test logs in through
	 * it.
	 */
	@BeforeClass
	public static void startServer() throws Exception {
		AppTestSupport.server();
	}

	/** Logs in, launches as the app does and returns the grid of MainActivity's more tab. */
	static GridView moreGrid() throws Exception {
		// Tab index 4 selects the more tab, and R.id.gv is looked up in the view that mainTab
		// returns.
		return (GridView) AppTestSupport.mainTab(MOBILE, 4).findViewById(R.id.gv);
	}

	/** Clicks a grid cell and returns the screen it starts, or null. */
	static Intent click(GridView gv, int position) {
		// The view, position and id all come from position, so the grid's listener sees the cell
		// as if it were tapped. getNextStartedActivity takes the oldest unread intent from the
		// application's queue and gives null when a cell starts nothing.
		gv.performItemClick(gv.getChildAt(position), position, position);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void gridOpensEachCell() throws Exception {
		GridView gv = moreGrid();
		// Each null in screens marks a cell that only shows a toast, so titles and screens must
		// stay index-aligned with the grid.
		String[] titles = { "版本信息", "用户手册", "签到统计", "文件中心", "用户反馈", "个人信息", "签到提醒" };
		Class<?>[] screens = { VersionInfoActivity.class, UserManualActivity.class, null, null, FeedBackActivity.class,
				ContactInfoActivity.class, AlarmActivity.class };
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], ((TextView) gv.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
			// Clearing earlier toasts makes latestToast report this click's toast, not one left by
			// the previous cell.
			ShadowToast.reset();
			Intent next = click(gv, i);
			if (screens[i] == null) {
				assertNull(next);
				assertEquals("功能正在完善，敬请期待", latestToast());
			} else {
				assertEquals(screens[i].getName(), next.getComponent().getClassName());
			}
			// Cell 5 opens ContactInfoActivity, which must receive the logged-in user's uid as its
			// uid extra.
			if (i == 5) {
				assertEquals(AppApplication.preferenceProvider.getUid(), next.getStringExtra("uid"));
			}
		}
	}

	@Test
	public void versionShowsNameIntroAndNoUpdate() throws Exception {
		// Cell 0's own intent is handed to buildActivity, so the version screen sees exactly what
		// the grid sent.
		VersionInfoActivity version = Robolectric.buildActivity(VersionInfoActivity.class, click(moreGrid(), 0)).setup().get();
		assertEquals("当前版本：1.0", ((TextView) version.findViewById(R.id.tv_version)).getText().toString());

		version.findViewById(R.id.rl_biaoqian_version).performClick();
		Intent intro = shadowOf(version).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), intro.getComponent().getClassName());
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, intro).setup().get();
		ViewPager pager = (ViewPager) welcome.findViewById(R.id.viewpager);
		// Page 3 is selected and the main looper idled so the pager lays out its pages before each
		// child is clicked. The test then requires only that WelcomeActivity finishes and starts
		// nothing else, so the intro returns to the version screen.
		pager.setCurrentItem(3);
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < pager.getChildCount(); i++) {
			pager.getChildAt(i).performClick();
		}
		assertTrue(welcome.isFinishing());
		assertNull(shadowOf(welcome).getNextStartedActivity());

		// The update check answers asynchronously, so the toast is polled with waitFor rather than
		// read once.
		version.findViewById(R.id.rl_checkversion).performClick();
		waitFor(() -> "没有更新".equals(latestToast()));
	}

	@Test
	public void manualShowsTheShippedPage() throws Exception {
		UserManualActivity manual = Robolectric.buildActivity(UserManualActivity.class, click(moreGrid(), 1)).setup().get();
		WebView web = (WebView) manual.findViewById(R.id.wb_manaul);
		assertEquals("file:///android_asset/manual.html", shadowOf(web).getLastLoadedUrl());
		// Opening the asset proves manual.html is packaged, because AssetManager.open throws
		// IOException when it is absent.
		manual.getAssets().open("manual.html").close();
	}

	@Test
	public void feedbackIsSentAndKeptInTheConversation() throws Exception {
		GridView gv = moreGrid();
		// Cell 4 starts FeedBackActivity. Its fragment's text box and send button are found by
		// type.
		View feedback = feedbackView(click(gv, 4));
		find(feedback, EditText.class).setText("签到页面希望显示地图");
		find(feedback, Button.class).performClick();

		// turned (recreated), then brought back by a new intent: the restored conversation is shown again
		ActivityController<FeedBackActivity> turned = Robolectric.buildActivity(FeedBackActivity.class, click(gv, 4)).setup().recreate();
		turned.newIntent(new Intent());
		ListView list = find(turned.get().findViewById(R.id.container), ListView.class);
		assertEquals(1, list.getAdapter().getCount());
		// Only the end of the item's string is pinned, so whatever the adapter puts before the
		// message text may vary.
		assertTrue(list.getAdapter().getItem(0).toString().endsWith("签到页面希望显示地图"));
	}

	/** Opens FeedBackActivity with the grid's intent and returns its feedback fragment's container. */
	private static View feedbackView(Intent intent) {
		FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class, intent).setup().get();
		// Idling the main looper lets the fragment's views be attached under R.id.container before
		// the container is returned.
		shadowOf(Looper.getMainLooper()).idle();
		return feedback.findViewById(R.id.container);
	}

	/** The first view of a class in view's tree (the feedback fragment's views have no ids). */
	private static <T extends View> T find(View view, Class<T> type) {
		// The search is depth-first and pre-order: a view is tested before its children, and
		// children are tried in index order, so the first match in layout order wins. A
		// non-matching leaf returns null, which the caller's loop skips.
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		// The instanceof test in the loop condition keeps views that are not groups from being
		// cast.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void remindersOnOffTimeNotificationAndReboot() throws Exception {
		// Cell 6 opens AlarmActivity. Reminder slot 0 uses views iv0 and tv0, and its alarm
		// carries request code 1314.
		AlarmActivity alarm = Robolectric.buildActivity(AlarmActivity.class, click(moreGrid(), 6)).setup().get();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) alarm.getSystemService(Context.ALARM_SERVICE));
		// the minute just passed: its first reminder is tomorrow, not at once
		Calendar past = Calendar.getInstance();
		past.add(Calendar.MINUTE, -1);
		// For example, at 08:00 this gives 7:59, a time already passed today, so the slot's first
		// alarm must fall tomorrow.
		int hour = past.get(Calendar.HOUR_OF_DAY), minute = past.get(Calendar.MINUTE);

		// A long press on iv0 opens the time dialog. performLongClick returns true only when a
		// listener consumed the press.
		assertTrue(alarm.findViewById(R.id.iv0).performLongClick());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		TimePicker picker = (TimePicker) dialog.findViewById(R.id.timepicker);
		picker.setCurrentHour(hour);
		picker.setCurrentMinute(minute);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The label is hour:mm with only the minute zero-padded, for example 7:05. Setting the
		// time leaves the slot switched off.
		assertEquals(hour + ":" + String.format("%02d", minute), ((TextView) alarm.findViewById(R.id.tv0)).getText().toString());
		assertFalse(AppApplication.preferenceProvider.getAlarm0Status());

		// A plain click turns the slot on, swaps in the open icon and schedules its daily alarm.
		alarm.findViewById(R.id.iv0).performClick();
		assertTrue(AppApplication.preferenceProvider.getAlarm0Status());
		assertEquals(R.drawable.ic_alarm_open, shadowOf(((ImageView) alarm.findViewById(R.id.iv0)).getDrawable()).getCreatedFromResId());
		ScheduledAlarm scheduled = slot(alarms, 1314);
		assertNext(scheduled, hour, minute);

		// Sending the alarm's PendingIntent directly delivers what the alarm would deliver,
		// without advancing the clock. A notification whose tap opens MainActivity must follow.
		scheduled.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		Notification notification = shadowOf((NotificationManager) alarm.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().get(0);
		assertEquals("签到提醒", shadowOf(notification).getContentTitle());
		notification.contentIntent.send();
		assertEquals(MainActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

		// a reboot loses the alarms; the enabled slot is set again
		alarm.getSystemService(AlarmManager.class).cancelAll();
		// cancelAll emptied the shadow's schedule. The boot broadcast must schedule slot 1314
		// again from its stored time and enabled flag.
		alarm.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertNext(slot(alarms, 1314), hour, minute);

		// Clicking again turns the slot off, restores the closed icon and cancels the alarm, so no
		// alarm with code 1314 remains.
		alarm.findViewById(R.id.iv0).performClick();
		assertFalse(AppApplication.preferenceProvider.getAlarm0Status());
		assertEquals(R.drawable.ic_alarm_close, shadowOf(((ImageView) alarm.findViewById(R.id.iv0)).getDrawable()).getCreatedFromResId());
		assertNull(slot(alarms, 1314));
	}

	@Test
	public void unlockAfterASlotsTimeSetsItForTomorrowAndLeavesDisabledSlotsOff() throws Exception {
		Calendar past = Calendar.getInstance();
		past.add(Calendar.MINUTE, -1);
		// Slot 2, with request code 1316, is set in preferences to the minute just passed and
		// enabled, without opening any screen.
		AppApplication.preferenceProvider.setAlarm2Hour(past.get(Calendar.HOUR_OF_DAY));
		AppApplication.preferenceProvider.setAlarm2Minute(past.get(Calendar.MINUTE));
		AppApplication.preferenceProvider.setAlarm2Status(true);

		Context app = RuntimeEnvironment.getApplication();
		// The unlock broadcast must reschedule slot 2 for tomorrow and must not schedule slot 0,
		// whose status was never set on.
		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		assertNext(slot(alarms, 1316), past.get(Calendar.HOUR_OF_DAY), past.get(Calendar.MINUTE));
		assertNull(slot(alarms, 1314));
	}

	/** The alarm of a reminder slot (request codes 1314-1317), or null. */
	private static ScheduledAlarm slot(ShadowAlarmManager alarms, int code) {
		for (ScheduledAlarm scheduled : alarms.getScheduledAlarms()) {
			// This returns the first alarm with a matching request code. Code n belongs to slot n
			// − 1314, so 1316 is slot 2.
			if (shadowOf(scheduled.operation).getRequestCode() == code) {
				return scheduled;
			}
		}
		return null;
	}

	/** The alarm is daily and first goes off at the next hour:minute, within a day from now. */
	private static void assertNext(ScheduledAlarm scheduled, int hour, int minute) {
		long now = System.currentTimeMillis();
		// The trigger must be strictly after now and no more than one INTERVAL_DAY later. A minute
		// just passed therefore lands almost a full day ahead, never at once.
		assertTrue(scheduled.triggerAtTime > now && scheduled.triggerAtTime <= now + AlarmManager.INTERVAL_DAY);
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(scheduled.triggerAtTime);
		// Minutes of the day are compared, ignoring date and seconds. For example, 7:59 gives 7 *
		// 60 + 59 = 479.
		assertEquals(hour * 60 + minute, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));
		// The alarm must repeat with a one-day interval.
		assertEquals(AlarmManager.INTERVAL_DAY, scheduled.interval);
	}
}
