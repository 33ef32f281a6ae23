/*
 * Drives the app from its launcher activity through each screen it opens, acting on the screens it
 * recognizes and saving a numbered PNG of every state it reaches. start() loops over activities:
 * on the welcome screen it pages and clicks through, on the login screen it fills the seeded
 * credentials and submits, and on the main screen it walks the tabs and stops. Any other screen
 * gets two seconds of idle main looper time. After each step, waitForNext supplies the next
 * started intent and open() builds it. open() and shoot() share the shot counter, so file names
 * carry their order.
 */
package com.evberia.app.weibo;

import static com.evberia.app.weibo.AppTestSupport.around;
import static com.evberia.app.weibo.AppTestSupport.waitForNext;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.evberia.app.weibo.ui.account.InitActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start under Robolectric (README: start command): launches the launcher activity with
 * the real AppApplication, follows the screens it opens (welcome, login with a seeded user, the
 * main screen and its tabs), prints their names and writes a PNG of each to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	/**
	 * Relative to the working directory; a later run writes the same names again and overwrites
	 * earlier shots.
	 */
	private final File screens = new File("target/screens");
	/**
	 * Counts written PNGs only; a skipped zero-width shot does not bump it, so the numbering has
	 * no gaps.
	 */
	private int shot;

	@Test
	public void start() throws Exception {
		AppTestSupport.server();
		screens.mkdirs();
		Activity activity = open(new Intent(RuntimeEnvironment.getApplication(), InitActivity.class));
		// The only exit is the return in the MainActivity branch; every other branch falls through
		// to open the next started activity.
		while (true) {
			// Screens are matched by simple class name, so these activity classes need not be
			// imported.
			if (activity.getClass().getSimpleName().equals("WelcomeActivity")) {
				ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
				// Starts at 1 because open() already shot the first page; with three pages this
				// writes page2 and page3, the suffix being one-based.
				for (int i = 1; i < pager.getAdapter().getCount(); i++) {
					pager.setCurrentItem(i, false);
					shoot(activity, "page" + (i + 1));
				}
				// Every page with a click listener is clicked, so the exit page is found by its
				// listener rather than by its index.
				for (int i = 0; i < pager.getChildCount(); i++) {
					if (pager.getChildAt(i).hasOnClickListeners()) {
						pager.getChildAt(i).performClick();
					}
				}
			} else if (activity.getClass().getSimpleName().equals("LoginMobileActivity")) {
				// The form is reached through the password field via AppTestSupport.around, and
				// both fields are then looked up inside that view.
				View page = around(activity.findViewById(R.id.et_pw), R.id.et_mobile);
				((EditText) page.findViewById(R.id.et_mobile)).setText(AppTestSupport.MOBILE);
				((EditText) page.findViewById(R.id.et_pw)).setText(AppTestSupport.PASSWORD);
				shoot(activity, "filled");
				page.findViewById(R.id.btn_post).performClick();
			} else if (activity.getClass().getSimpleName().equals("MainActivity")) {
				FragmentTabHost tabs = (FragmentTabHost) activity.findViewById(android.R.id.tabhost);
				// Tab 0 is already captured by open(); tabs 1 to 4 follow, and the return ends the
				// test without waiting for further screens.
				for (int i = 1; i < 5; i++) {
					tabs.setCurrentTab(i);
					shoot(activity, "tab" + i);
				}
				return;
			} else {
				// Advances the main looper clock so delayed posted work on an unhandled screen can
				// run before the next intent is looked for.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			}
			activity = open(waitForNext(activity));
		}
	}

	private Activity open(Intent intent) throws Exception {
		// The class comes from the intent's explicit component, so an intent without one throws
		// NullPointerException here.
		Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() runs the lifecycle through resume and makes the window visible, so views are
		// laid out before the first shot.
		Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
		System.out.println("screen: " + activity.getClass().getSimpleName());
		shoot(activity, "");
		return activity;
	}

	private void shoot(Activity activity, String what) throws Exception {
		// Idling first lets pending layout and posted work settle before drawing.
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		// An unmeasured decor view has width 0, and Bitmap.createBitmap rejects zero sizes, so the
		// shot is skipped.
		if (root.getWidth() == 0) {
			return;
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// For example, the third shot of WelcomeActivity with "page2" becomes
		// 03-WelcomeActivity-page2.png, while an empty what gives 01-InitActivity.png with no
		// dash.
		String name = String.format("%02d-%s%s.png", ++shot, activity.getClass().getSimpleName(), what.isEmpty() ? "" : "-" + what);
		try (FileOutputStream out = new FileOutputStream(new File(screens, name))) {
			// PNG is lossless, so the quality argument has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  wrote target/screens/" + name);
	}
}
