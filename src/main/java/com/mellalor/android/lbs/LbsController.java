/*
 * Runs a two-request chain on the main thread. With a last known location, it fills the geocoding
 * URL's placeholders with the coordinates and requests the city id, and the text of that reply
 * starts a HomeCityRequestModel for that id. Both replies come to the same per-call handler, and
 * handleReply tells them apart by model type. A missing location, a failed request, an empty city
 * id or a city without an id all end in onFail. Only a completed chain sets Common.isLocate and
 * calls onSuccess.
 */
package com.mellalor.android.lbs;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.mellalor.android.common.Common;
import com.mellalor.android.model.CityLocationRequestModel;
import com.mellalor.android.model.HomeCityRequestModel;
import com.mellalor.android.request.RequestController;
import com.mellalor.android.yuwei_sdk.base.engine.DataRequestTask.DataRequestTask;

/**
 * Finds the user's city: the device's last known location (GPS, then network), the city at those
 * coordinates (CityLocationRequestModel on the geocoding URL), then that city (HomeCityRequestModel)
 * for GeoListener.onSuccess. No location or a failed request calls onFail.
 */
public class LbsController {

	public interface GeoListener {
		void onSuccess(HomeCityRequestModel location);

		void onFail();
	}

	private static LbsController mInstance;

	/**
	 * Created on first use; all lookup state lives in each call, so the single instance holds
	 * nothing between lookups.
	 */
	public static LbsController getInstance() {
		if (mInstance == null) {
			mInstance = new LbsController();
		}
		return mInstance;
	}

	/** The only caller passes true for needCity: the city is always looked up. */
	public void getLocation(Context context, final GeoListener listener, boolean needCity) {
		Location loc = null;
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (loc == null) {
				loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Each lookup has its own handler, so a reply always reaches the listener that asked.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				handleReply(msg.what, (DataRequestTask) msg.obj, listener, this);
			}
		};
		if (loc == null) {
			// Told later, never from inside getLocation: LocalFragment asks before its header exists.
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onFail();
				}
			});
			return;
		}
		// For example, latitude 31.2 and longitude 121.5 give a URL ending in
		// /geocoding?lat=31.2&lng=121.5.
		String url = Common._BasicParams.getGeocoding_url().replace("{$1}", String.valueOf(loc.getLatitude()))
				.replace("{$2}", String.valueOf(loc.getLongitude()));
		RequestController.requestData(new CityLocationRequestModel(url), 0, handler);
	}

	private void handleReply(int status, DataRequestTask task, GeoListener listener, Handler handler) {
		if (status != DataRequestTask.STATUS_SUCCESS) {
			listener.onFail();
			return;
		}
		try {
			task.getModel().parseJson(new String(task.getResponse(), "UTF-8"), task);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (task.getModel() instanceof CityLocationRequestModel) {
			// Coordinates give a city id, as LocalFragment reads it: getJsonStr().
			String id = ((CityLocationRequestModel) task.getModel()).getJsonStr();
			if (TextUtils.isEmpty(id)) {
				listener.onFail();
			} else {
				RequestController.requestData(new HomeCityRequestModel(id), 0, handler);
			}
		} else {
			HomeCityRequestModel city = (HomeCityRequestModel) task.getModel();
			if (TextUtils.isEmpty(city.getId())) {
				listener.onFail();
			} else {
				Common.isLocate = true;
				listener.onSuccess(city);
			}
		}
	}
}
