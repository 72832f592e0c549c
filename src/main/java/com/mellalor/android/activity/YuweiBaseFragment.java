/*
 * Template for tab fragments. onCreateView stores the host activity, inflates the subclass's
 * layout without attaching it, and then calls init(), so init() can already find views in view and
 * use activity. Requests report to one main-thread Handler, which passes a reply on only once
 * activity has been set. MainActivity calls onBackPress() before its own back handling and calls
 * releaseResource() when it is destroyed.
 */
package com.mellalor.android.activity;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mellalor.android.model.BaseRequestModel;
import com.mellalor.android.request.RequestController;
import com.mellalor.android.yuwei_sdk.base.engine.DataRequestTask.DataRequestTask;

/**
 * Base of the main tabs: inflates getLayoutId() into view, then calls init(). Replies to its
 * requests arrive in handleDataRequestTaskMessage on the main thread.
 */
public abstract class YuweiBaseFragment extends Fragment {

	protected Activity activity;
	protected View view;
	protected View titleView;

	protected Handler mDataRequestHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// activity is null until onCreateView runs, so replies that arrive earlier are
			// dropped.
			if (activity != null) {
				handleDataRequestTaskMessage(msg.what, (DataRequestTask) msg.obj);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = getActivity();
		view = inflater.inflate(getLayoutId(), container, false);
		// Until a subclass changes it, titleView is the root view itself.
		titleView = view;
		init();
		return view;
	}

	protected abstract int getLayoutId();

	protected abstract void init();

	protected String getTitleText() {
		return "";
	}

	protected DataRequestTask request(BaseRequestModel model) {
		return RequestController.requestData(model, 0, mDataRequestHandler);
	}

	protected DataRequestTask requestCache(BaseRequestModel model) {
		return RequestController.requestCache(model, mDataRequestHandler);
	}

	protected void handleDataRequestTaskMessage(int status, DataRequestTask task) {
	}

	/** Returns true when the fragment used the back press itself. */
	public boolean onBackPress() {
		return false;
	}

	public void releaseResource() {
	}
}
