/*
 * Opens for a city id, either plainly or for a result, and builds both intents in one helper so
 * their extras always match. onCreate sets the unchanged-city result before anything else, so
 * leaving the screen at any moment answers the opener; it then requests the city's info. When that
 * reply succeeds it is parsed, and the first item's name becomes cityName. A failed request, or a
 * reply with no items, leaves cityName empty.
 */
package com.mellalor.android.city;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.mellalor.android.activity.YuweiBaseActivity;
import com.mellalor.android.model.HomeCityInfoRequestModel;
import com.mellalor.android.model.Item.HomeCItyInfoModelItem;
import com.mellalor.android.yuwei_sdk.base.engine.DataRequestTask.DataRequestTask;

import java.io.UnsupportedEncodingException;

/**
 * A city page; only opened in this app. It asks the server for its city's name (getCityName) and
 * answers its opener with the unchanged city ("cityId", "ischange" false).
 */
public class NewCityActivity extends YuweiBaseActivity {

	private String cityName = "";

	public static void open(Activity activity, String id, boolean isLocal, int requestCode) {
		activity.startActivityForResult(intent(activity, id, isLocal), requestCode);
	}

	public static void open(Context context, String id, boolean isLocal) {
		context.startActivity(intent(context, id, isLocal));
	}

	private static Intent intent(Context context, String id, boolean isLocal) {
		Intent intent = new Intent(context, NewCityActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("isLocal", isLocal);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String id = getIntent().getStringExtra("id");
		// Setting the result first means even an immediate back press returns RESULT_OK with the
		// same cityId; the opener tells this answer apart from LbsCitySelectActivity's by
		// ischange.
		setResult(RESULT_OK, new Intent().putExtra("cityId", id).putExtra("ischange", false));
		request(new HomeCityInfoRequestModel(id));
	}

	@Override
	protected void handleDataRequestTaskMessage(int status, DataRequestTask task) {
		if (status == DataRequestTask.STATUS_SUCCESS && task.getModel() instanceof HomeCityInfoRequestModel) {
			try {
				// Java always supports UTF-8, so the empty catch below is not reached.
				task.getModel().parseJson(new String(task.getResponse(), "UTF-8"), task);
			} catch (UnsupportedEncodingException e) {
			}
			if (task.getModel().getModelItemList().size() > 0) {
				cityName = ((HomeCItyInfoModelItem) task.getModel().getModelItemList().get(0)).getName();
			}
		}
	}

	public boolean getIsLocal() {
		return getIntent().getBooleanExtra("isLocal", false);
	}

	/** The city's name as the server gave it; "" until it has answered. */
	public String getCityName() {
		return cityName;
	}
}
