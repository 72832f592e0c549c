/*
 * Each test gets a new ApiServer with the app's server address pointed at it and login state
 * cleared, and the server is stopped afterward. Helpers log in directly, drive the pull-to-refresh
 * gesture with raw touch events, and wait for replies that arrive through the main looper.
 */
package com.mellalor.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.mellalor.android.common.Common;
import com.mellalor.android.personal.account.AccountModelItem;
import com.mellalor.stub.ApiServer;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Base of the app's tests: a fresh server stand-in per test, logged out, and a wait for replies. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

	protected ApiServer server;

	@Before
	public void startServer() throws Exception {
		server = ApiServer.start();
		Common.SERVER_URL = server.getUrl();
		// Clears static login fields left by an earlier test, so every test starts logged out.
		Common._AccountInfo = null;
		Common.setLoginState(false);
		Common.setUid(null);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Logs in as the seeded user with this id, without the login screen. */
	protected void loginAs(String id) throws Exception {
		JSONObject u = server.find("users", id);
		// Builds the account from the seeded record's name and token, so later requests carry that
		// user's token.
		Common._AccountInfo = new AccountModelItem(new JSONObject().put("uid", id)
				.put("uname", u.getString("uname")).put("token", u.getString("token")));
		Common.setUid(id);
		Common.setLoginState(true);
	}

	/** Pulls the list's refresh header down past its height and lets go; returns the header's hint. */
	public static TextView pull(ListView list) {
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// The finger moves from y 10 to y 600 between the down and up events.
		list.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 600, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 600, 0));
		// Adapter row 0 is the refresh header holding the hint text.
		return (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.xlistview_header_hint_textview);
	}

	/** Idles the main looper until the condition holds (replies come from worker threads). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Ten-second limit; the condition is checked before each 20 ms sleep and idle.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
