/*
 * Drives ForgetPasswordActivity through its two ways of sending a reset code: a phone number,
 * whose code is read back from the log written under the SMSSDK tag, and a mail address, whose
 * code is read from the user record on the server. Each test fills the fields, taps the buttons,
 * and waits on toasts or on the activity finishing, because the requests are asynchronous. The
 * server's stored password proves whether the reset took effect, and a final login checks that the
 * new password works.
 */
package com.mellalor.android.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.mellalor.android.R;
import com.mellalor.android.ServerTest;
import com.mellalor.android.common.Common;
import com.mellalor.android.personal.account.AccountActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class ForgetPasswordActivityTest extends ServerTest {

	/**
	 * Assigned at the start of each test; set and text both read from it.
	 */
	private ForgetPasswordActivity a;

	private void set(int id, String value) {
		((TextView) a.findViewById(id)).setText(value);
	}

	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void resetsThePasswordWithAnSmsCode() throws Exception {
		// a closed reset screen no longer hears the SMS service
		ActivityController<ForgetPasswordActivity> closed = Robolectric.buildActivity(ForgetPasswordActivity.class).setup();
		((TextView) closed.get().findViewById(R.id.forgetName)).setText("13800000009");
		// This activity is destroyed right after a number is typed, and the check below that no
		// toast names this number shows a destroyed screen no longer reacts.
		closed.destroy();
		a = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
		set(R.id.forgetName, "13800000003");
		a.findViewById(R.id.forgetYanzhengmaBtn).performClick();
		waitFor(() -> "验证码已发送至13800000003".equals(ShadowToast.getTextOfLatestToast()));
		// While the countdown runs, the send button's text ends in "秒".
		assertTrue(text(R.id.forgetYanzhengmaBtn).endsWith("秒"));
		assertFalse(ShadowToast.showedToast("验证码已发送至13800000009"));
		// the stand-in "sends" the SMS by logging it
		List<ShadowLog.LogItem> sms = ShadowLog.getLogsForTag("SMSSDK");
		// The newest entry under the tag is used, and its last four characters are entered as the
		// code.
		String msg = sms.get(sms.size() - 1).msg;
		assertTrue(msg.contains("13800000003"));
		set(R.id.forgetPassword, "newpass");
		set(R.id.forgetYanzhengma, msg.substring(msg.length() - 4));
		a.findViewById(R.id.forgetFinish).performClick();
		// Finishing is the sign of success; the success toast is then already the latest one.
		waitFor(() -> a.isFinishing());
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("newpass", server.find("users", "3").get("password"));
	}

	@Test
	public void wrongCodeOrAccountIsRefusedThenTheMailedCodeWorks() throws Exception {
		a = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
		a.findViewById(R.id.forgetYanzhengmaBtn).performClick();
		// An empty account is refused at once, without a network call, so no wait is needed.
		assertEquals("请输入要找回的账号", ShadowToast.getTextOfLatestToast());
		set(R.id.forgetName, "xiaoyu");
		a.findViewById(R.id.forgetYanzhengmaBtn).performClick();
		assertEquals("输入的电话或邮箱格式有误", ShadowToast.getTextOfLatestToast());

		set(R.id.forgetName, "xiaoyu@yuwei.test");
		a.findViewById(R.id.forgetYanzhengmaBtn).performClick();
		waitFor(() -> "验证码已发送至xiaoyu@yuwei.test".equals(ShadowToast.getTextOfLatestToast()));
		String code = server.find("users", "1").getString("resetCode");
		set(R.id.forgetPassword, "newpass");
		set(R.id.forgetYanzhengma, code.equals("000000") ? "111111" : "000000");
		a.findViewById(R.id.forgetFinish).performClick();
		waitFor(() -> "验证失败".equals(ShadowToast.getTextOfLatestToast()));
		// After a refused code the progress dialog is closed and the stored password stays
		// "123456".
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("123456", server.find("users", "1").get("password"));
		set(R.id.forgetYanzhengma, code);
		a.findViewById(R.id.forgetFinish).performClick();
		waitFor(() -> a.isFinishing());
		assertEquals("newpass", server.find("users", "1").get("password"));
		// the new password logs in
		Activity login = Robolectric.buildActivity(AccountActivity.class).setup().get();
		((TextView) login.findViewById(R.id.login_email)).setText("xiaoyu@yuwei.test");
		((TextView) login.findViewById(R.id.login_password)).setText("newpass");
		login.findViewById(R.id.loginBtn).performClick();
		// Login is asynchronous, so the test waits for the login state before reading the uid.
		waitFor(() -> Common.getLoginState());
		assertEquals("1", Common.getUid());
	}
}
