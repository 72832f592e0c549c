/*
 * Drives the account screen through its login form and checks what a login leaves behind. login()
 * builds AccountActivity from an Intent, fills in the email and password fields and taps the login
 * button. If both fields are filled, it then waits until the screen finishes or a toast appears.
 * open() makes that Intent the way callers do, through AccountActivity.open, with a listener that
 * writes every outcome into heard. Each test can then check the screen, the callback, Common's
 * global login state, the saved preferences and what MainApplication.onCreate restores.
 */
package com.mellalor.android.personal.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.mellalor.android.MainApplication;
import com.mellalor.android.R;
import com.mellalor.android.ServerTest;
import com.mellalor.android.common.Common;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AccountActivityTest extends ServerTest {

	/** Fills in the login screen of this Intent and taps 登录; waits for the reply. */
	public static AccountActivity login(Intent intent, String name, String password) throws Exception {
		final AccountActivity a = Robolectric.buildActivity(AccountActivity.class, intent).setup().get();
		((TextView) a.findViewById(R.id.login_email)).setText(name);
		((TextView) a.findViewById(R.id.login_password)).setText(password);
		// Clearing the last toast first means the wait below can't be met by a toast left over
		// from an earlier login call.
		ShadowToast.reset();
		a.findViewById(R.id.loginBtn).performClick();
		// Only a filled form waits. For an empty field the caller reads the toast right after the
		// click, so that refusal has to appear during the click itself.
		if (name.length() > 0 && password.length() > 0) {
			// Either ending stops the wait: finishing is a success and a toast is a refusal, and
			// waiting on only one of them would never be met by the other.
			waitFor(() -> a.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
		}
		return a;
	}

	/**
	 * A new instance is made for each test, so this starts empty. It gets "ok" for each success
	 * and the failure message for each failure, joined with no separator.
	 */
	private final StringBuilder heard = new StringBuilder();

	private Intent open() {
		// A bare activity acts as the caller, so the Intent that AccountActivity.open starts is
		// recorded instead of run.
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		AccountActivity.open(caller, new AccountActivity.LoginListener() {
			@Override
			public void onSuccess() {
				heard.append("ok");
			}

			@Override
			public void onFailed(String message) {
				heard.append(message);
			}
		});
		// Hands back the Intent that open started, for login() to build the screen from.
		return shadowOf(caller).getNextStartedActivity();
	}

	@Test
	public void logsInAndIsRestoredAtNextStart() throws Exception {
		assertTrue(login(open(), "xiaoyu@yuwei.test", "123456").isFinishing());
		assertEquals("ok", heard.toString());
		assertEquals("1", Common.getUid());
		assertEquals("小鱼", Common._AccountInfo.getUname());
		SharedPreferences pre = RuntimeEnvironment.getApplication().getSharedPreferences("YuweiPre", Context.MODE_PRIVATE);
		assertTrue(pre.getBoolean("isLogin", false));
		assertEquals("ts1", pre.getString("tokenSecret", null));
		// The in-memory account and flag are cleared before onCreate runs again, so the login and
		// token "tk1" can only come back from what was persisted.
		Common._AccountInfo = null;
		Common.setLoginState(false);
		((MainApplication) RuntimeEnvironment.getApplication()).onCreate();
		assertTrue(Common.getLoginState());
		assertEquals("tk1", Common._AccountInfo.getToken());
	}

	@Test
	public void wrongPasswordAndEmptyFieldsAreRefused() throws Exception {
		// A wrong password keeps the screen open and sets no login state, and the same message is
		// both toasted and given to onFailed.
		AccountActivity a = login(open(), "小鱼", "000000");
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals("用户名或密码错误", heard.toString());
		assertFalse(a.isFinishing());
		assertFalse(Common.getLoginState());
		login(open(), "小鱼", "");
		assertEquals("请输入用户名和密码", ShadowToast.getTextOfLatestToast());
		// The refused empty field leaves the account info unset.
		assertNull(Common._AccountInfo);
	}
}
