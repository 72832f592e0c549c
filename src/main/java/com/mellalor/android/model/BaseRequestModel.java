/*
 * Common parent of the app's request models; it only hands its path or URL string to RequestModel.
 */
package com.mellalor.android.model;

import com.mellalor.android.yuwei_sdk.base.model.RequestModel;

/**
 * Base of the app's request models.
 */
public abstract class BaseRequestModel extends RequestModel {

	protected BaseRequestModel(String path) {
		super(path);
	}
}
