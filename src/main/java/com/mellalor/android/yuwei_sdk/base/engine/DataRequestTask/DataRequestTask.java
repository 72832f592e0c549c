/*
 * Each task runs once on its own thread. It form-encodes the model's parameters, posts them to the
 * model's URL and keeps the raw reply bytes. The handler gets a message whose obj is the task
 * itself, so the receiver reads the model, the reply and the type from it.
 */
package com.mellalor.android.yuwei_sdk.base.engine.DataRequestTask;

import android.os.Handler;

import com.mellalor.android.common.Common;
import com.mellalor.android.yuwei_sdk.base.model.RequestModel;
import com.mellalor.android.yuwei_sdk.base.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Sends a request model to the server on a worker thread and hands the reply to the handler:
 * message 2 when the reply arrived, 3 when the server answered with an error or could not be
 * reached. A good reply is also stored as the cache of that request.
 */
public class DataRequestTask implements Runnable {

	public static final int STATUS_SUCCESS = 2;
	public static final int STATUS_FAIL = 3;

	protected final RequestModel mModel;
	protected final int mRequestType;
	protected final Handler mHandler;
	/**
	 * Set by run before the message is sent. On a failed status it holds the error body; it may
	 * stay null when the request threw.
	 */
	protected byte[] mResponse;

	public DataRequestTask(RequestModel model, int requestType, Handler handler) {
		mModel = model;
		mRequestType = requestType;
		mHandler = handler;
	}

	public DataRequestTask start() {
		new Thread(this).start();
		return this;
	}

	@Override
	public void run() {
		try {
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> e : mModel.getParams().entrySet()) {
				append(body, e.getKey(), e.getValue());
			}
			// The token goes after the model's own parameters, and only when both the login flag
			// and the account info are set.
			if (Common.getLoginState() && Common._AccountInfo != null) {
				append(body, "token", Common._AccountInfo.getToken());
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(mModel.getUrl()).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			int code = conn.getResponseCode();
			// Statuses below 400 read the normal body and others the error body; a missing error
			// stream reads as an empty array.
			mResponse = FileUtils.readBytes(code < 400 ? conn.getInputStream() : conn.getErrorStream());
			if (code == HttpURLConnection.HTTP_OK) {
				// Only a 200 reply is cached. If the cache write throws, the task reports failure
				// instead.
				FileUtils.writeBytesToFile(cacheFile(mModel), mResponse);
				send(STATUS_SUCCESS);
			} else {
				send(STATUS_FAIL);
			}
		} catch (IOException e) {
			e.printStackTrace();
			send(STATUS_FAIL);
		}
	}

	protected void send(int status) {
		mHandler.obtainMessage(status, this).sendToTarget();
	}

	private static void append(StringBuilder body, String key, String value) throws IOException {
		if (body.length() > 0) {
			body.append('&');
		}
		// Keys and values are URL-encoded in UTF-8 and a null value is sent empty, so page=1 and
		// q=a b become page=1&q=a+b.
		body.append(URLEncoder.encode(key, "UTF-8")).append('=')
				.append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
	}

	protected static File cacheFile(RequestModel model) {
		// The name hashes the cache key, so the same URL and parameters always map to the same
		// file.
		return new File(Common.PATH_CACHE, "req_" + Integer.toHexString(model.getCacheKey().hashCode()));
	}

	public RequestModel getModel() {
		return mModel;
	}

	public byte[] getResponse() {
		return mResponse;
	}

	/** 0: the first page or a refresh, 1: a later page, 2: the cached reply. */
	public int getRequestType() {
		return mRequestType;
	}

	/** Every request of this app goes to its own API server. */
	public int getRequestCategory() {
		return 0;
	}
}
