/*
 * requestData creates a task with the given type, starts it and returns it. requestCache instead
 * calls run() directly, so the cache file is read on the calling thread before the task is
 * returned.
 */
package com.mellalor.android.request;

import android.os.Handler;

import com.mellalor.android.model.BaseRequestModel;
import com.mellalor.android.yuwei_sdk.base.engine.DataRequestTask.DataRequestTask;

/**
 * Starts requests: type 0 for a first load or a refresh, 1 for a later page.
 */
public class RequestController {

	public static DataRequestTask requestData(BaseRequestModel model, int type, Handler handler) {
		return new DataRequestTask(model, type, handler).start();
	}

	public static DataRequestTask requestCache(BaseRequestModel model, Handler handler) {
		CacheRequestTask task = new CacheRequestTask(model, handler);
		task.run();
		return task;
	}
}
