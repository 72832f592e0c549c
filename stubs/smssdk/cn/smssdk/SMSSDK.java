/*
 * Stand-in for the MobTech SMS verification SDK (cn.smssdk), which can't be had: compiled with the
 * main code. getVerificationCode makes a code and "sends" it by logging it (tag "SMSSDK");
 * submitVerificationCode compares it. Results go to the registered handlers on a worker thread.
 */
package cn.smssdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class SMSSDK {

	public static final int RESULT_COMPLETE = 1;
	public static final int RESULT_ERROR = 0;
	public static final int EVENT_GET_VERIFICATION_CODE = 1;
	public static final int EVENT_SUBMIT_VERIFICATION_CODE = 2;

	private static final List<EventHandler> handlers = new ArrayList<EventHandler>();
	/** The code last sent, by "+country phone". */
	private static final Map<String, String> codes = new HashMap<String, String>();

	public static synchronized void registerEventHandler(EventHandler handler) {
		handlers.add(handler);
	}

	public static synchronized void unregisterEventHandler(EventHandler handler) {
		handlers.remove(handler);
	}

	public static void getVerificationCode(String country, String phone) {
		String code = String.format("%04d", new Random().nextInt(10000));
		synchronized (SMSSDK.class) {
			codes.put("+" + country + " " + phone, code);
		}
		Log.i("SMSSDK", "SMS to +" + country + " " + phone + ": 验证码 " + code);
		report(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, null);
	}

	public static void submitVerificationCode(String country, String phone, String code) {
		String sent;
		synchronized (SMSSDK.class) {
			sent = codes.get("+" + country + " " + phone);
			if (code.equals(sent)) {
				codes.remove("+" + country + " " + phone);
			}
		}
		if (code.equals(sent)) {
			report(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, null);
		} else {
			report(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, new Throwable("验证码错误"));
		}
	}

	private static void report(final int event, final int result, final Object data) {
		final List<EventHandler> to;
		synchronized (SMSSDK.class) {
			to = new ArrayList<EventHandler>(handlers);
		}
		new Thread(new Runnable() {
			public void run() {
				for (EventHandler h : to) {
					h.afterEvent(event, result, data);
				}
			}
		}).start();
	}
}
