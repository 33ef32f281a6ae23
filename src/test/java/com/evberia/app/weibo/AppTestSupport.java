/*
 * Shared helpers for the Robolectric tests: a lazily started stub server, polling of the main
 * looper, and shortcuts that log in and open screens. waitFor is the core, and waitForNext, login
 * and mainTab build on it to follow one activity to the next.
 */
package com.evberia.app.weibo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dordatix.chatxmpp.db.ImDBHelper;
import com.dordatix.chatxmpp.push.XmppTool;
import com.evberia.app.weibo.db.MyDBHelper;
import com.evberia.app.weibo.ui.MainActivity;
import com.evberia.app.weibo.ui.account.InitActivity;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.BindException;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/**
 * What the tests share: the server replacement on the port the app calls (8080), and waiting for
 * the app's HTTP callbacks, which arrive on the main looper.
 */
public class AppTestSupport {
	/**
	 * The account the login helpers use; PASSWORD goes with it.
	 */
	public static final String MOBILE = "13800000001";
	public static final String PASSWORD = "123456";

	private static StubServer server;

	/**
	 * Synchronised so that all callers share one server. The first call creates a temporary data
	 * directory and starts the server on it.
	 */
	public static synchronized StubServer server() throws IOException {
		if (server == null) {
			File dir = Files.createTempDirectory("stubserver").toFile();
			try {
				server = StubServer.start(8080, dir);
			} catch (BindException e) {
				// A BindException means another process holds the port, and the tests cannot move
				// to a different port because the app calls this one.
				throw new IllegalStateException("port 8080 is taken; stop the other server replacement", e);
			}
		}
		return server;
	}

	/** Runs the main looper until condition holds, for at most 20 s. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Idling runs everything queued on the main looper, which delivers HTTP callbacks
			// posted since the last pass.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			// Fails the test with "timed out" once the 20 s deadline passes without the condition
			// holding.
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Sleeping lets background request threads make progress between passes.
			Thread.sleep(50);
		}
	}

	/** Waits until activity starts another one and returns its intent. */
	public static Intent waitForNext(final Activity activity) throws Exception {
		final Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent from the shadow's queue, so each call returns
		// a later start.
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Logs in with mobile on the password page and returns the MainActivity that InitActivity opens. */
	public static ActivityController<MainActivity> login(String mobile) throws Exception {
		Intent init = waitForNext(AccountStartTest.passwordLogin(mobile, PASSWORD));
		// Password login leads to InitActivity, whose next start is MainActivity; that intent is
		// then built and set up.
		return Robolectric.buildActivity(MainActivity.class, waitForNext(Robolectric.buildActivity(InitActivity.class, init).setup().get())).setup();
	}

	/** Logs in and shows MainActivity's tab (0 inbox, 1 work, 2 contacts, 3 sign-in, 4 more). */
	public static MainActivity mainTab(String mobile, int tab) throws Exception {
		MainActivity main = login(mobile).get();
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
		// Idling runs the tab switch's pending fragment work before the screen is returned.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** Starts the screen an intent names, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) throws Exception {
		// The class is loaded by the name in the intent's component, so the intent must name an
		// Activity subclass.
		return (T) Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
				intent).setup().get();
	}

	/**
	 * A test is a fresh process for the app: no database helper, chat database or XMPP connection
	 * (statics) of an earlier user is left over.
	 */
	public static void freshProcess() throws Exception {
		// Static singletons survive between tests in the same JVM, so each one is dropped or
		// closed here.
		MyDBHelper.singleton = null;
		XmppTool.closeConnection();
		// After closing, the private static con field is also cleared by reflection, so no
		// connection object from the previous user remains.
		Field con = XmppTool.class.getDeclaredField("con");
		con.setAccessible(true);
		con.set(null, null);
		if (ImDBHelper.singleton != null) {
			ImDBHelper.singleton.close();
		}
	}

	/** Text of the latest toast, custom (common_toast) or plain. */
	public static String latestToast() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		// When the toast carries a view, the text is read from its toast_text view; otherwise
		// Robolectric's recorded text is used.
		if (toast.getView() != null) {
			return ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	/** The smallest ancestor of child that also holds a view with id. */
	public static View around(View child, int id) {
		View view = child;
		// Walks up from child itself, so the caller must pass an id that some ancestor contains.
		while (view.findViewById(id) == null) {
			view = (View) view.getParent();
		}
		return view;
	}
}
