/*
 * Robolectric tests that drive the account screens against the stub server. Each flow builds an
 * activity, acts on its views, catches the activity it starts with waitForNext, and builds that
 * one in turn, following chains such as login, InitActivity and MainActivity step by step.
 * passwordLogin and launch are shared helpers, and AppTestSupport.login reuses passwordLogin.
 * Replies from the server arrive asynchronously, so checks that depend on them poll through
 * waitFor.
 */
package com.evberia.app.weibo;

import static com.evberia.app.weibo.AppTestSupport.MOBILE;
import static com.evberia.app.weibo.AppTestSupport.PASSWORD;
import static com.evberia.app.weibo.AppTestSupport.around;
import static com.evberia.app.weibo.AppTestSupport.latestToast;
import static com.evberia.app.weibo.AppTestSupport.waitFor;
import static com.evberia.app.weibo.AppTestSupport.waitForNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.dordatix.chatxmpp.push.XmppTool;
import com.evberia.app.weibo.db.ContactDBUtils;
import com.evberia.app.weibo.db.PointDBUtils;
import com.evberia.app.weibo.ui.MainActivity;
import com.evberia.app.weibo.ui.account.InitActivity;
import com.evberia.app.weibo.ui.account.LoginMobileActivity;
import com.evberia.app.weibo.ui.account.LoginPwActivity;
import com.evberia.app.weibo.ui.account.WelcomeActivity;

import java.time.Duration;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start, welcome, password and SMS login, and the logged-in launch. */
@RunWith(RobolectricTestRunner.class)
public class AccountStartTest {

	@BeforeClass
	public static void startServer() throws Exception {
		// Starting the server once per class makes sure port 8080 answers before any activity
		// sends a request.
		AppTestSupport.server();
	}

	/** Launches InitActivity as the launcher does and returns what it opens next. */
	static Intent launch() throws Exception {
		// setup runs the activity through create, start and resume; waitForNext then returns the
		// intent it starts.
		return waitForNext(Robolectric.buildActivity(InitActivity.class).setup().get());
	}

	/** Types mobile and password on the password page and presses its button. */
	static LoginMobileActivity passwordLogin(String mobile, String password) throws Exception {
		// The first-time flag is cleared before the login screen is built.
		AppApplication.preferenceProvider.setFirstTime(false);
		LoginMobileActivity login = Robolectric.buildActivity(LoginMobileActivity.class).setup().get();
		// Polls until the password field exists, since it may not be present right after setup.
		waitFor(() -> login.findViewById(R.id.et_pw) != null);
		// The activity can hold more than one mobile field and post button, so lookups are limited
		// to the smallest view around the password field that also holds a mobile field.
		View page = around(login.findViewById(R.id.et_pw), R.id.et_mobile);
		((EditText) page.findViewById(R.id.et_mobile)).setText(mobile);
		((EditText) page.findViewById(R.id.et_pw)).setText(password);
		page.findViewById(R.id.btn_post).performClick();
		return login;
	}

	@Test
	public void firstLaunchShowsWelcomeOnceThenLogin() throws Exception {
		// the app's handler of uncaught exceptions hands each on to the one it replaced
		Throwable[] passed = new Throwable[1];
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passed[0] = e);
		// onCreate is called explicitly so the app installs its handler on top of the one just
		// set.
		RuntimeEnvironment.getApplication().onCreate();
		Throwable crash = new IllegalStateException();
		// The exception is handed straight to the current default handler, which should be the
		// app's, and passed[0] must receive the very same object.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
		assertSame(crash, passed[0]);

		Intent welcome = launch();
		// The first launch must open the welcome pages.
		assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());

		WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
		// Jumps to the last page; waitFor idles the looper until the pager has created a page with
		// a click listener.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		waitFor(() -> lastPage(pager) != null);
		lastPage(pager).performClick();
		// Clicking it returns to InitActivity and clears the first-time flag.
		assertEquals(InitActivity.class.getName(), waitForNext(activity).getComponent().getClassName());
		assertFalse(AppApplication.preferenceProvider.getFirstTime());

		InitActivity again = Robolectric.buildActivity(InitActivity.class).setup().get();
		// Advancing the main looper's clock by two seconds runs work due within that time. After
		// that, InitActivity opens the login page rather than the welcome pages.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(LoginMobileActivity.class.getName(), waitForNext(again).getComponent().getClassName());
	}

	private static View lastPage(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The first child with a click listener is taken as the page that leaves the welcome
			// screens.
			if (pager.getChildAt(i).hasOnClickListeners()) {
				return pager.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void passwordLoginSyncsDataAndOpensMain() throws Exception {
		// A correct login returns to InitActivity and marks the user as logged in.
		Intent init = waitForNext(passwordLogin(MOBILE, PASSWORD));
		assertEquals(InitActivity.class.getName(), init.getComponent().getClassName());
		assertTrue(AppApplication.preferenceProvider.checkUserStatus());

		InitActivity activity = Robolectric.buildActivity(InitActivity.class, init).setup().get();
		assertEquals(MainActivity.class.getName(), waitForNext(activity).getComponent().getClassName());
		// Contacts must already be stored when MainActivity is started, while the points may
		// arrive later, so they are polled until the count is 3.
		assertTrue(new ContactDBUtils(activity).getContactNum() >= 4);
		waitFor(() -> new PointDBUtils(activity).getPointNum() == 3);
	}

	@Test
	public void passwordLoginErrors() throws Exception {
		passwordLogin(MOBILE, "wrong");
		// A wrong password is rejected by the server, so its toast comes asynchronously and is
		// waited for.
		waitFor(() -> latestToast() != null);
		assertEquals("密码错误", latestToast());
		assertFalse(AppApplication.preferenceProvider.checkUserStatus());

		// The remaining checks read the toast at once, so these input errors must be shown on the
		// click itself, before any request.
		passwordLogin("", PASSWORD);
		assertEquals("请输入您的手机号", latestToast());
		passwordLogin("12345", PASSWORD);
		assertEquals("请输入正确的手机号", latestToast());
		passwordLogin(MOBILE, "");
		assertEquals("请输入密码", latestToast());
	}

	@Test
	public void smsLoginWithTheLoggedCode() throws Exception {
		AppApplication.preferenceProvider.setFirstTime(false);
		LoginMobileActivity login = Robolectric.buildActivity(LoginMobileActivity.class).setup().get();
		// The SMS page is located through its switch-to-password link rather than through the
		// password field.
		waitFor(() -> login.findViewById(R.id.tv_switch_pw) != null);
		View page = around(login.findViewById(R.id.tv_switch_pw), R.id.et_mobile);
		((EditText) page.findViewById(R.id.et_mobile)).setText(MOBILE);
		page.findViewById(R.id.btn_post).performClick();
		Intent codePage = waitForNext(login);
		assertEquals(LoginPwActivity.class.getName(), codePage.getComponent().getClassName());

		LoginPwActivity pw = Robolectric.buildActivity(LoginPwActivity.class, codePage).setup().get();
		pw.findViewById(R.id.btn_post).performClick();
		assertEquals("请输入短信密码", latestToast());
		((EditText) pw.findViewById(R.id.et_pw)).setText(AppTestSupport.server().lastSmsCode(MOBILE));
		// The code typed just before comes from the stub server's record of the last SMS sent to
		// that number.
		pw.findViewById(R.id.btn_post).performClick();
		Intent init = waitForNext(pw);
		assertEquals(InitActivity.class.getName(), init.getComponent().getClassName());
		assertTrue(AppApplication.preferenceProvider.checkUserStatus());
	}

	@Test
	public void launchWhileLoggedInLogsInToXmpp() throws Exception {
		Intent init = waitForNext(passwordLogin(MOBILE, PASSWORD));
		InitActivity activity = Robolectric.buildActivity(InitActivity.class, init).setup().get();
		assertEquals(MainActivity.class.getName(), waitForNext(activity).getComponent().getClassName());
		// The chat login runs in the background, so the test polls until a connection exists and
		// is authenticated.
		waitFor(() -> {
			XMPPConnection con = XmppTool.getConnectionWithoutConnect();
			return con != null && con.isAuthenticated();
		});
		// The authenticated user must start with the test account's chat name followed by "@".
		assertTrue(XmppTool.getConnectionWithoutConnect().getUser().startsWith("zhangwei@"));
		// Closing the connection keeps it from carrying over into later tests.
		XmppTool.closeConnection();
	}
}
