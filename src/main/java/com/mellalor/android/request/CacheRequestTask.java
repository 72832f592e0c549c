/*
 * Loads the bytes stored in the request's cache file into mResponse and reports success, or
 * failure when no bytes could be read; it makes no network call.
 */
package com.mellalor.android.request;

import android.os.Handler;

import com.mellalor.android.yuwei_sdk.base.engine.DataRequestTask.DataRequestTask;
import com.mellalor.android.yuwei_sdk.base.model.RequestModel;
import com.mellalor.android.yuwei_sdk.base.utils.FileUtils;

/**
 * Answers a request from the reply last stored for it (request type 2): message 2 with that
 * reply, or 3 when nothing is stored yet.
 */
public class CacheRequestTask extends DataRequestTask {

	public CacheRequestTask(RequestModel model, Handler handler) {
		super(model, 2, handler);
	}

	@Override
	public void run() {
		mResponse = FileUtils.readBytesFromFile(cacheFile(mModel));
		send(mResponse == null ? STATUS_FAIL : STATUS_SUCCESS);
	}
}
