/*
 * Reads the name and password from the form, sends a LoginRequestModel through the base activity's
 * request(), and handles the reply in handleDataRequestTaskMessage. On success it stores the
 * account in Common and in the "YuweiPre" preferences, saves the token pair through
 * MainApplication, tells the listener and closes. On failure it shows the server's "msg", or a
 * default text, and stays open. Because the listener lives in the static sListener set by open(),
 * only the most recent caller's listener hears the result.
 */
package com.mellalor.android.personal.account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mellalor.android.MainApplication;
import com.mellalor.android.R;
import com.mellalor.android.activity.YuweiBaseActivity;
import com.mellalor.android.common.Common;
import com.mellalor.android.yuwei_sdk.base.engine.DataRequestTask.DataRequestTask;

import java.nio.charset.Charset;

import org.json.JSONObject;

/**
 * The login screen. open() holds the listener, which hears the result of the login: an Intent
 * can't carry it.
 */
public class AccountActivity extends YuweiBaseActivity {

	public interface LoginListener {
		void onSuccess();

		void onFailed(String message);
	}

	/**
	 * Static, so it outlives the activity, and a second open() before the first reply replaces the
	 * first listener.
	 */
	private static LoginListener sListener;

	private TextView email;
	private TextView password;

	public static void open(Context context, LoginListener listener) {
		sListener = listener;
		context.startActivity(new Intent(context, AccountActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		email = (TextView) findViewById(R.id.login_email);
		password = (TextView) findViewById(R.id.login_password);
		findViewById(R.id.account_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.loginBtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The name is trimmed, but the password is sent exactly as typed, spaces included.
				String name = email.getText().toString().trim();
				String pwd = password.getText().toString();
				if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pwd)) {
					Toast.makeText(AccountActivity.this, "请输入用户名和密码", Toast.LENGTH_SHORT).show();
				} else {
					request(new LoginRequestModel(name, pwd));
				}
			}
		});
	}

	@Override
	protected void handleDataRequestTaskMessage(int status, DataRequestTask task) {
		// Replies to any other request reaching this activity are ignored here.
		if (!(task.getModel() instanceof LoginRequestModel)) {
			return;
		}
		// Copied before sListener is cleared, so the success path can still call it.
		LoginListener listener = sListener;
		// A null response becomes an empty string, so on failure the JSON parse below throws and
		// the default message stays.
		String reply = new String(task.getResponse() == null ? new byte[0] : task.getResponse(), Charset.forName("UTF-8"));
		if (status == DataRequestTask.STATUS_SUCCESS) {
			task.getModel().parseJson(reply, task);
			// Index 0 is the single AccountModelItem that LoginRequestModel.parseData adds.
			AccountModelItem item = (AccountModelItem) task.getModel().getModelItemList().get(0);
			Common._AccountInfo = item;
			Common.setLoginState(true);
			Common.setUid(item.getUid());
			SharedPreferences.Editor edit = getSharedPreferences("YuweiPre", MODE_PRIVATE).edit();
			edit.putBoolean("isLogin", true);
			edit.putString("userinfo", item.getJson());
			edit.commit();
			MainApplication.getInstance().saveTokenSecret(item.getToken(), item.getTokenSecret());
			// Cleared only on success, so after a failure the same listener still hears a retry.
			sListener = null;
			if (listener != null) {
				listener.onSuccess();
			}
			finish();
		} else {
			String msg = "登录失败，请检查网络";
			try {
				msg = new JSONObject(reply).getString("msg");
			} catch (Exception e) {
			}
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			if (listener != null) {
				listener.onFailed(msg);
			}
		}
	}
}
