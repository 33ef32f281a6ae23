/*
 * Drives the sign-in tab, the sign point list and editor, the history list and the patrol service
 * under Robolectric, faking the network and location at the platform boundary. Fixes enter through
 * the shadow LocationManager, each followed by five seconds of main-looper time. The Geocoding
 * shadow answers address lookups, and network(false) makes plain-http requests fail through the
 * default ProxySelector while the geocoder throws. Screens are opened from the next started intent
 * via waitForNext and open, and results are passed back by hand with receiveResult. The @After
 * hook restores the network so an offline test cannot affect the next one.
 */
package com.evberia.app.weibo;

import static com.evberia.app.weibo.AppTestSupport.PASSWORD;
import static com.evberia.app.weibo.AppTestSupport.MOBILE;
import static com.evberia.app.weibo.AppTestSupport.latestToast;
import static com.evberia.app.weibo.AppTestSupport.waitFor;
import static com.evberia.app.weibo.AppTestSupport.waitForNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.evberia.app.weibo.bean.SignHistoryNew;
import com.evberia.app.weibo.db.PatrolDBUtils;
import com.evberia.app.weibo.ui.MainActivity;
import com.evberia.app.weibo.ui.account.InitActivity;
import com.evberia.app.weibo.ui.signin.GetLocationService;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

/** The sign-in tab, sign points, the history and the patrol service. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SignInTest.Geocoding.class)
public class SignInTest {

	/**
	 * The device's geocoder: every point gets an address naming its coordinates, over 15 characters long;
	 * offline it fails, as the platform's does.
	 */
	@Implements(Geocoder.class)
	public static class Geocoding {
		/**
		 * This flag is static, so it covers every Geocoder instance. It is changed only through
		 * network.
		 */
		static boolean offline;

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
			if (offline) {
				// Throwing IOException is how the platform geocoder signals failure, so the app's
				// lookup-failure path runs.
				throw new IOException("no network");
			}
			Address address = new Address(Locale.CHINA);
			// Locale.US fixes the decimal point. For example, 31.2304, 121.4737 gives 上海市
			// 31.230,121.474, the text the edit test expects on screen.
			address.setAddressLine(0, String.format(Locale.US, "上海市 %.3f,%.3f", latitude, longitude));
			return Collections.singletonList(address);
		}
	}

	@BeforeClass
	public static void startServer() throws Exception {
		AppTestSupport.server();
	}

	/**
	 * This is captured when the class loads, before any replacement. That lets network(true)
	 * restore the original selector and lets the offline selector delegate to it.
	 */
	static final ProxySelector DIRECT = ProxySelector.getDefault();

	/** Takes the network away (the app's HTTP calls and the geocoder fail) or gives it back. */
	static void network(boolean on) {
		Geocoding.offline = !on;
		ProxySelector.setDefault(on ? DIRECT : new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				// Only http URIs are refused; every other scheme still goes through DIRECT.
				if ("http".equals(uri.getScheme())) {
					throw new IllegalArgumentException("no network");
				}
				return DIRECT.select(uri);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
	}

	@After
	public void online() {
		// @After runs even when a test fails midway, so the proxy and geocoder are always put back
		// online.
		network(true);
	}

	/** Logs in and opens the main screen on the sign-in tab. */
	static MainActivity signInTab() throws Exception {
		// Tab index 3 is the sign-in tab. The wait covers its views being added after mainTab
		// returns.
		MainActivity main = AppTestSupport.mainTab(MOBILE, 3);
		waitFor(() -> main.findViewById(R.id.tv_signin) != null);
		return main;
	}

	/** A GPS fix at latitude, longitude, and the 5 s the location clients take to report it. */
	static void fix(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(10);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(location);
		// idleFor advances the main looper's clock by 5 s and runs the callbacks due in that time,
		// so the fix has been reported before the caller inspects the UI.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
	}

	/** A fix some 30 m from the seeded point 公司总部, once the tab has it. */
	static MainActivity nearHeadquarters(MainActivity main) throws Exception {
		// The tab's hint must name 公司总部 as the nearest point before callers sign in there.
		fix(39.9090, 116.3976);
		waitFor(() -> text(main.getWindow().getDecorView(), R.id.tv_point).startsWith("最近的签到点：公司总部"));
		return main;
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Intent intent) throws Exception {
		// The activity class is resolved from the intent's component name, so a test can open
		// whichever screen was started without naming it. The unchecked cast leaves the type
		// choice to the caller.
		return (T) Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
				.setup().get();
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void signInAtNearestPoint() throws Exception {
		MainActivity main = signInTab();
		// Before any fix, a tap only shows a toast. The second tap, after the fix, signs in.
		main.findViewById(R.id.tv_signin).performClick();
		assertEquals("正在定位，请稍候", latestToast());
		nearHeadquarters(main);
		main.findViewById(R.id.tv_signin).performClick();
		waitFor(() -> "签到成功".equals(latestToast()));

		main.findViewById(R.id.common_title_right_search).performClick();
		Activity history = open(waitForNext(main));
		ListView lv = (ListView) history.findViewById(R.id.lv);
		// The list wraps its records in a header row and a footer row, so a count above 2 means at
		// least one record, starting at position 1.
		waitFor(() -> lv.getCount() > 2);
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("公司总部", text(row, R.id.tv_signpoint_name));
		// The tab's hint must end with 距离 followed by the text in that record's tv_sign_type
		// column.
		assertTrue(text(main.getWindow().getDecorView(), R.id.tv_point).endsWith("距离" + text(row, R.id.tv_sign_type)));
	}

	/** The list row (position in lv) whose point name is name, or -1. */
	static int row(ListView lv, String name) {
		// Positions 0 and count − 1 are skipped because they are not records. Each row view is
		// built through the adapter, so rows off screen are found too.
		for (int i = 1; i < lv.getCount() - 1; i++) {
			if (name.equals(text(lv.getAdapter().getView(i, null, lv), R.id.tv_signpoint_name))) {
				return i;
			}
		}
		return -1;
	}

	/** Taps the picker's map (a quarter down) once a fix at 31.2304, 121.4737 has centred it. */
	static MapView tapMap(Activity picker) throws Exception {
		fix(31.23040, 121.47370);
		MapView map = (MapView) picker.findViewById(R.id.mapview);
		Point middle = new Point(map.getWidth() / 2, map.getHeight() / 2);
		// The tap waits until the map's centre projects to the fix's latitude within 1e-4, that
		// is, until the map has recentred.
		waitFor(() -> Math.abs(map.getMap().getProjection().fromScreenLocation(middle).latitude - 31.2304) < 1e-4);
		// Only an ACTION_UP is dispatched, at half width and a quarter height, so the tapped point
		// lies above the map's centre.
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, map.getWidth() / 2, map.getHeight() / 4, 0));
		return map;
	}

	static void click(ListView lv, int position) {
		// The row view is built fresh from the adapter and the id is 0, so the item listener must
		// work from position.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, 0);
	}

	static void longClick(ListView lv, int position) {
		// The long-click listener is called directly with a null view, so it must work from
		// position alone.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, position, 0);
	}

	/** Opens the sign point list from the tab's title button. */
	static ListView pointList(MainActivity main) throws Exception {
		main.findViewById(R.id.common_title_right_point).performClick();
		Activity list = open(waitForNext(main));
		ListView lv = (ListView) list.findViewById(R.id.lv);
		// Waiting for the 公司总部 row ensures the list has loaded from the server before it is used.
		waitFor(() -> row(lv, "公司总部") > 0);
		return lv;
	}

	/** Saves the editor and hands its RESULT_OK back to the list, which reloads. */
	static void save(Activity editor, Intent opened, Activity list, String toast) throws Exception {
		editor.findViewById(R.id.common_title_right).performClick();
		waitFor(() -> editor.isFinishing());
		assertEquals(toast, latestToast());
		// The editor's result code is handed to the list with the intent that opened the editor.
		// The two activities were built separately, and this call alone passes the result on.
		shadowOf(list).receiveResult(opened, shadowOf(editor).getResultCode(), null);
	}

	@Test
	public void addEditAndDeleteOwnPoint() throws Exception {
		ListView lv = pointList(signInTab());
		Activity list = (Activity) lv.getContext();

		// add: a location picked on the map, whose address the editor shows shortened
		list.findViewById(R.id.common_title_right_add).performClick();
		Intent add = waitForNext(list);
		Activity editor = open(add);
		editor.findViewById(R.id.rl_biaoqian_setpoint).performClick();
		Intent pick = waitForNext(editor);
		Activity picker = open(pick);
		MapView map = tapMap(picker);
		waitFor(() -> map.getChildCount() > 0);
		// The map's info window, whose views appear as map children, shows the geocoded address of
		// the tapped point.
		String picked = text(map, R.id.company_name);
		picker.findViewById(R.id.common_title_right).performClick();
		// The picker's result code and intent reach the editor. The editor shows the first 11
		// characters plus an ellipsis, which always applies here because the shadow's addresses
		// are longer than 15 characters.
		shadowOf(editor).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals(picked.substring(0, 11) + "...", text(editor.getWindow().getDecorView(), R.id.tv_fromloc_setpoint));
		((EditText) editor.findViewById(R.id.pointlist_name)).setText("外滩");
		save(editor, add, list, "添加成功");
		waitFor(() -> row(lv, "外滩") > 0);
		// The list row shows the full picked address, not the shortened form.
		assertEquals(picked, text(lv.getAdapter().getView(row(lv, "外滩"), null, lv), R.id.tv_pointlist_address));

		// edit: a new name and the current location
		click(lv, row(lv, "外滩"));
		Intent edit = waitForNext(list);
		editor = open(edit);
		assertEquals("编辑签到点", text(editor.getWindow().getDecorView(), R.id.common_title_middle));
		// A fix arriving while the editor is open refreshes its current-location line through the
		// geocoder.
		fix(31.23040, 121.47370);
		TextView here = (TextView) editor.findViewById(R.id.current_loc_setpoint);
		waitFor(() -> here.getText().toString().equals("当前位置：上海市 31.230,121.474"));
		((EditText) editor.findViewById(R.id.pointlist_name)).setText("外滩北");
		// Choosing the current location replaces the picked address, as the row's address shows
		// below.
		editor.findViewById(R.id.use_current_loc_signin).performClick();
		save(editor, edit, list, "更新成功");
		waitFor(() -> row(lv, "外滩北") > 0);
		assertEquals(-1, row(lv, "外滩"));
		assertEquals("上海市 31.230,121.474", text(lv.getAdapter().getView(row(lv, "外滩北"), null, lv), R.id.tv_pointlist_address));

		longClick(lv, row(lv, "外滩北"));
		// A long press opens a confirmation dialog, and its positive button deletes the point.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> row(lv, "外滩北") < 0);
		assertEquals("删除签到点成功", latestToast());

		// the deleted point cannot be updated
		editor = open(edit);
		editor.findViewById(R.id.common_title_right).performClick();
		waitFor(() -> "更新失败".equals(latestToast()));
		assertFalse(editor.isFinishing());
	}

	@Test
	public void pointRules() throws Exception {
		ListView lv = pointList(signInTab());
		Activity list = (Activity) lv.getContext();
		// 西单门店 is a point the logged-in user did not create. A tap, a long press and the edit-mode
		// delete icon are each refused with a toast, even though the icon is shown.
		click(lv, row(lv, "西单门店"));
		assertEquals("签到点不可编辑", latestToast());
		longClick(lv, row(lv, "西单门店"));
		assertEquals("该签到点不是您创建的不能删除～", latestToast());
		// The toast is reset so the delete icon's toast is known to come from the icon's click and
		// not the long press.
		ShadowToast.reset();
		list.findViewById(R.id.common_title_right_edit).performClick();
		View delete = lv.getAdapter().getView(row(lv, "西单门店"), null, lv).findViewById(R.id.iv_icon_delete);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		assertEquals("该签到点不是您创建的不能删除～", latestToast());

		list.findViewById(R.id.common_title_right_add).performClick();
		Activity editor = open(waitForNext(list));
		((EditText) editor.findViewById(R.id.pointlist_name)).setText("无位置");
		// the picker has no point before a fix or a tap; offline neither the fix nor a tap finds an address
		editor.findViewById(R.id.rl_biaoqian_setpoint).performClick();
		Intent pick = waitForNext(editor);
		Activity picker = open(pick);
		picker.findViewById(R.id.common_title_right).performClick();
		// Saving the picker with no point chosen is refused, and the picker stays open.
		assertEquals("请选择位置信息", latestToast());
		assertFalse(picker.isFinishing());
		network(false);
		fix(31.23040, 121.47370);
		// Offline, the automatic fix gets no address. The tap below fails the same way.
		waitFor(() -> "抱歉，未能找到结果".equals(latestToast()));
		ShadowToast.reset();
		tapMap(picker);
		waitFor(() -> "抱歉，未能找到结果".equals(latestToast()));
		picker.findViewById(R.id.common_title_right).performClick();
		shadowOf(editor).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		// After the failed lookups the editor's location text is empty, so its save is refused as
		// well.
		assertEquals("", text(editor.getWindow().getDecorView(), R.id.tv_fromloc_setpoint));
		editor.findViewById(R.id.common_title_right).performClick();
		assertEquals("请选择位置信息", latestToast());
		assertFalse(editor.isFinishing());
	}

	@Test
	public void historyPagesAndRecordLocation() throws Exception {
		MainActivity main = nearHeadquarters(signInTab());
		// Twenty-one sign-ins make the history longer than the first page of 20 rows. The reset
		// before each click lets each wait see its own success toast.
		for (int i = 0; i < 21; i++) {
			ShadowToast.reset();
			main.findViewById(R.id.tv_signin).performClick();
			waitFor(() -> "签到成功".equals(latestToast()));
		}
		main.findViewById(R.id.common_title_right_search).performClick();
		Activity history = open(waitForNext(main));
		ListView lv = (ListView) history.findViewById(R.id.lv);
		// The first page is 20 records plus the header and footer rows.
		waitFor(() -> lv.getCount() == 20 + 2);
		// a failed load-more is asked for again
		network(false);
		// Tapping the footer loads the next page. Offline it fails with a toast, and a second tap
		// once online must still load more rows.
		history.findViewById(R.id.refreshing_footer_layout_container).performClick();
		waitFor(() -> "查询失败".equals(latestToast()));
		network(true);
		history.findViewById(R.id.refreshing_footer_layout_container).performClick();
		waitFor(() -> lv.getCount() > 20 + 2);

		click(lv, 1);
		Intent opened = waitForNext(history);
		// The record is read from the intent before the screen opens, so its time and coordinates
		// can be compared with the map below.
		SignHistoryNew record = (SignHistoryNew) opened.getSerializableExtra("signHistory");
		Activity loc = open(opened);
		MapView map = (MapView) loc.findViewById(R.id.mapview);
		fix(39.9090, 116.3976);
		fix(39.9090, 116.3976);
		waitFor(() -> map.getChildCount() > 0);
		// after a fix on request, later fixes again show the record's window
		map.getMap().hideInfoWindow();
		((BasicLocationActivity) loc).requestLocClick();
		fix(39.9090, 116.3976);
		waitFor(() -> map.getChildCount() > 0);
		assertEquals("张伟", text(map, R.id.tv_name));
		assertEquals("暂无备注信息", text(map, R.id.tv_reason));
		assertEquals(record.getSignTime(), text(map, R.id.tv_time));
		Point at = map.getMap().getProjection().toScreenLocation(
				new LatLng(Double.parseDouble(record.getLatitude()), Double.parseDouble(record.getLongitude())));
		// The record's coordinates must project exactly to the map's centre, so the map ends up
		// centred on the record.
		assertEquals(new Point(map.getWidth() / 2, map.getHeight() / 2), at);
	}

	@Test
	public void patrolStoresAndUploadsOnTheCompanyInterval() throws Exception {
		// Password login yields the InitActivity intent. Building that activity schedules the
		// patrol alarm.
		Intent init = waitForNext(AccountStartTest.passwordLogin(MOBILE, PASSWORD));
		Activity activity = Robolectric.buildActivity(InitActivity.class, init).setup().get();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm patrol = null;
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			// The last alarm whose PendingIntent starts a service is taken as the patrol alarm.
			// Other alarms are skipped.
			if (alarm.operation != null && shadowOf(alarm.operation).isServiceIntent()) {
				patrol = alarm;
			}
		}
		// 30 * 60 * 1000 ms is a repeat every 30 minutes.
		assertEquals(30 * 60 * 1000, patrol.getIntervalMs());
		Intent start = shadowOf(patrol.operation).getSavedIntent();
		assertEquals(GetLocationService.class.getName(), start.getComponent().getClassName());

		PatrolDBUtils stored = new PatrolDBUtils(activity);
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		ShadowConnectivityManager network = shadowOf(cm);
		// With no active network the service must store the fix locally as one unuploaded patrol.
		network.setActiveNetworkInfo(null);
		// startCommand(0, 1) runs onStartCommand with flags 0 and start id 1. The same intent is
		// reused for the second start.
		ServiceController<GetLocationService> service = Robolectric.buildService(GetLocationService.class, start).create().startCommand(0, 1);
		fix(39.9090, 116.3976);
		waitFor(() -> stored.getUnuploadPatrols().size() == 1);

		// With the saved NetworkInfo active again, the next start and fix must leave no unuploaded
		// patrols.
		network.setActiveNetworkInfo(online);
		service.startCommand(0, 2);
		fix(39.9100, 116.3980);
		waitFor(() -> stored.getUnuploadPatrols().isEmpty());
	}
}
