/*
 * Shows a plain text list of cities and returns the tapped one to its opener. onCreate wires the
 * list and its click handler before asking the server, so rows can be tapped as soon as they
 * arrive. The reply's first item holds groups of cities; they are flattened into cities and into
 * the adapter in the same order, so a row's position indexes its city. A failed request shows a
 * short toast and leaves the list empty.
 */
package com.mellalor.android.lbs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.mellalor.android.R;
import com.mellalor.android.activity.YuweiBaseActivity;
import com.mellalor.android.model.Item.LbsCityListModelItem;
import com.mellalor.android.model.LbsCityListRequestModel;
import com.mellalor.android.yuwei_sdk.base.engine.DataRequestTask.DataRequestTask;

import java.util.ArrayList;

/**
 * The city picker: lists the server's cities by group; a tap returns RESULT_OK with "cityId" and
 * "ischange" true.
 */
public class LbsCitySelectActivity extends YuweiBaseActivity {

	public static void open(Activity activity, int requestCode) {
		activity.startActivityForResult(new Intent(activity, LbsCitySelectActivity.class), requestCode);
	}

	/**
	 * Parallel to the adapter's labels: entry n is the city shown in row n.
	 */
	private ArrayList<LbsCityListModelItem.LbsCityItem> cities = new ArrayList<LbsCityListModelItem.LbsCityItem>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lbs_select);
		ListView listView = (ListView) findViewById(R.id.listview);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				data.putExtra("cityId", cities.get(position).id);
				data.putExtra("ischange", true);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		request(new LbsCityListRequestModel());
	}

	@Override
	protected void handleDataRequestTaskMessage(int status, DataRequestTask task) {
		if (status != DataRequestTask.STATUS_SUCCESS) {
			Toast.makeText(this, "城市列表加载失败", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			task.getModel().parseJson(new String(task.getResponse(), "UTF-8"), task);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		LbsCityListModelItem list = (LbsCityListModelItem) task.getModel().getModelItemList().get(0);
		// Both are cleared together so the positions stay aligned if a second reply arrives.
		cities.clear();
		adapter.clear();
		for (LbsCityListModelItem.LbsCityGroup group : list.getGroupList()) {
			for (LbsCityListModelItem.LbsCityItem city : group.list) {
				cities.add(city);
				// The row label is the group's type, two spaces, then the city name; type A and
				// city B give "A  B".
				adapter.add(group.type + "  " + city.name);
			}
		}
	}
}
