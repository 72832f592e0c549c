/*
 * Gives each screen one main-thread Handler that receives the reply of every request the screen
 * starts. request() goes to the network with 0 as its second argument, and requestCache() reads
 * the cached copy. Subclasses override handleDataRequestTaskMessage to act on replies.
 */
package com.mellalor.android.activity;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mellalor.android.model.BaseRequestModel;
import com.mellalor.android.request.RequestController;
import com.mellalor.android.yuwei_sdk.base.engine.DataRequestTask.DataRequestTask;

/**
 * Base of the app's screens: starts requests and hands every reply to
 * handleDataRequestTaskMessage on the main thread.
 */
public class YuweiBaseActivity extends Activity {

	protected Handler mDataRequestHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Replies that arrive after finish() are dropped, so subclasses never update a closing
			// screen.
			if (!isFinishing()) {
				handleDataRequestTaskMessage(msg.what, (DataRequestTask) msg.obj);
			}
		}
	};

	public DataRequestTask request(BaseRequestModel model) {
		return RequestController.requestData(model, 0, mDataRequestHandler);
	}

	public DataRequestTask requestCache(BaseRequestModel model) {
		return RequestController.requestCache(model, mDataRequestHandler);
	}

	/** status 2: the reply arrived; 3 and 4: the request failed. */
	protected void handleDataRequestTaskMessage(int status, DataRequestTask task) {
	}
}
