/*
 * Drives the home tab of MainActivity: recommendation rows, the home city chosen from the last
 * known GPS position or the city picker, and cached data when the server is down. The city choice
 * is read from ConfigUtility under "homeID", so waitForHome tells when a city has been applied.
 * The fragment and its private header are reached through the static LocalFragment.getInstance and
 * reflection, not through the activity. Rows are found by polling the wrapped adapter until a
 * title matches, because the data arrives asynchronously.
 */
package com.mellalor.android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.mellalor.android.MainActivity;
import com.mellalor.android.R;
import com.mellalor.android.ServerTest;
import com.mellalor.android.city.NewCityActivity;
import com.mellalor.android.city.NewRestListActivity;
import com.mellalor.android.lbs.LbsCitySelectActivity;
import com.mellalor.android.list.ListSearchActivity;
import com.mellalor.android.search.SearchActivity;
import com.mellalor.android.ui.XListView;
import com.mellalor.android.yuwei_sdk.base.utils.ConfigUtility;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLocationManager;

/** The home tab: recommendations, the home city found by location, the city picker. */
public class LocalFragmentTest extends ServerTest {

	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void newHome() {
		// The fragment comes from a static getInstance and is not rebuilt with each activity, so
		// its resources are released before every test.
		LocalFragment.getInstance().releaseResource();
	}

	/** Starts the app with this last known GPS position (null: none). */
	private void launch(double[] latLng) {
		// The controller is only built, not set up, so the location can be set before the
		// activity's start reads it.
		controller = Robolectric.buildActivity(MainActivity.class);
		if (latLng != null) {
			locate(latLng[0], latLng[1]);
		}
		// Setting up the activity runs its lifecycle, which reads the last known position placed
		// by locate.
		activity = controller.setup().get();
	}

	/** Sets the device's last known GPS position. */
	private void locate(double lat, double lng) {
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(lat);
		loc.setLongitude(lng);
		// The provider is enabled as well as given a position; both are set on the shadow of the
		// activity's LocationManager.
		ShadowLocationManager lm = shadowOf((LocationManager) controller.get().getSystemService(Context.LOCATION_SERVICE));
		lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, loc);
	}

	private void waitForHome(final String id) throws Exception {
		// The default "" never equals an id, so the wait lasts until a city has been stored.
		waitFor(() -> id.equals(ConfigUtility.getString("homeID", "")));
	}

	/** The list header with the city, its labels and the tips. */
	private View header() throws Exception {
		// homeHeader is private, so it is read by reflection from the shared instance.
		Field f = LocalFragment.class.getDeclaredField("homeHeader");
		f.setAccessible(true);
		return (View) f.get(LocalFragment.getInstance());
	}

	/** The row of the home list titled so, once it is there. */
	private View row(final String title) throws Exception {
		final ListView list = (ListView) activity.findViewById(R.id.homePageContents);
		// A one-element array is used because the lambda can only capture effectively final
		// locals.
		final View[] found = {null};
		waitFor(() -> {
			ListAdapter rows = list.getAdapter() == null ? null : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
			// Each poll rebuilds the rows with getView and stops at the first title that matches;
			// a non-matching row sets found back to null, so only a match ends the loop early.
			for (int i = 0; rows != null && i < rows.getCount() && found[0] == null; i++) {
				View v = rows.getView(i, null, list);
				found[0] = title.equals(text(v, R.id.homePageItemTitle)) ? v : null;
			}
			return found[0] != null;
		});
		return found[0];
	}

	private static String text(View parent, int id) {
		View v = parent.findViewById(id);
		// Returns null when the view has no such child, so rows without a title view never match.
		return v == null ? null : ((android.widget.TextView) v).getText().toString();
	}

	private String next() {
		// getNextStartedActivity also removes that intent, so each call checks the next launch.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void showsRecommendationsAndOpensThem() throws Exception {
		launch(null);
		View cities = row("热门城市");
		assertEquals("上海", text(cities, R.id.HomeItemTitle1));
		assertEquals("成都", text(cities, R.id.HomeItemTitle3));
		assertEquals("胡同里的炸酱面", text(row("人气笔记"), R.id.HomeItemTitle1));
		View daily = row("每日一味");
		assertEquals("火锅一定要吃毛肚", text(daily, R.id.homePageItemSubtitle));
		cities.findViewById(R.id.homePageItemImageLayout2).performClick();
		assertEquals(NewCityActivity.class.getName(), next());
		daily.findViewById(R.id.change_coffee).performClick();
		assertEquals(ThemeActivity.class.getName(), next());
		daily.findViewById(R.id.change_qingdan).performClick();
		assertEquals(ListSearchActivity.class.getName(), next());
		activity.findViewById(R.id.search_text).performClick();
		assertEquals(SearchActivity.class.getName(), next());
	}

	@Test
	public void locatedCityWithFourLabelsAndLocalRestaurants() throws Exception {
		// This position resolves to home id "10", shown as "上海" with four labels.
		launch(new double[] {31.1, 121.6});
		waitForHome("10");
		View header = header();
		assertEquals("上海", text(header, R.id.homeLocation));
		ViewGroup labels = (ViewGroup) header.findViewById(R.id.lessLabelLayout);
		assertEquals(4, labels.getChildCount());
		assertEquals("朋友", text(labels.getChildAt(2), R.id.shot_title));
		// With four labels the fixed label row is used and the horizontal scroller stays GONE.
		assertEquals(View.GONE, header.findViewById(R.id.id_horizontalScrollView).getVisibility());
		View local = row("当地必去餐厅");
		assertEquals("小杨生煎", text(local, R.id.HomeItemTitle1));
		local.findViewById(R.id.homePageItemTitleLayout).performClick();
		assertEquals(CityActivity.class.getName(), next());
		// Back on the tab near 北京: the block follows the new city.
		activity.findViewById(R.id.bottom_tab_note_id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		locate(39.9, 116.4);
		activity.findViewById(R.id.bottom_tab_home_id).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForHome("11");
		waitFor(() -> "老北京面馆".equals(text(row("当地必去餐厅"), R.id.HomeItemTitle1)));
		row("当地必去餐厅").findViewById(R.id.homePageItemTitleLayout).performClick();
		// The row's tap sends the new city id "11" as the "id" extra.
		assertEquals("11", shadowOf(activity).getNextStartedActivity().getStringExtra("id"));
	}

	@Test
	public void locatedCityWithSixLabelsScrolls() throws Exception {
		launch(new double[] {39.8, 116.5});
		waitForHome("11");
		View header = header();
		// With six labels the fixed row is hidden and the cells go into the scroller's first
		// child.
		assertEquals(View.GONE, header.findViewById(R.id.lessLabelLayout).getVisibility());
		View scroller = header.findViewById(R.id.id_horizontalScrollView);
		assertEquals(View.VISIBLE, scroller.getVisibility());
		ViewGroup cells = (ViewGroup) ((ViewGroup) scroller).getChildAt(0);
		assertEquals(6, cells.getChildCount());
		assertEquals("当地菜", text(cells.getChildAt(5), R.id.shot_title));
		cells.getChildAt(1).performClick();
		assertEquals(NewRestListActivity.class.getName(), next());
	}

	@Test
	public void noLocationPicksACity() throws Exception {
		launch(null);
		final View header = header();
		// Without any position the no-location tip is shown, and tapping the flipper opens the
		// picker with request code 101.
		waitFor(() -> header.findViewById(R.id.homexinshou_wudingwei).getVisibility() == View.VISIBLE);
		header.findViewById(R.id.homeViewThemeFlipperLayout).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(101, pick.requestCode);
		LbsCitySelectActivity picker = Robolectric.buildActivity(LbsCitySelectActivity.class, pick.intent).setup().get();
		final ListView cities = (ListView) picker.findViewById(R.id.listview);
		// Three items are shown; item 1 reads "C  成都".
		waitFor(() -> cities.getAdapter().getCount() == 3);
		assertEquals("C  成都", cities.getAdapter().getItem(1));
		cities.performItemClick(null, 1, 1);
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		// The two activities were built separately, so the picker's result is handed to the home
		// activity with receiveResult.
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		waitForHome("12");
		assertEquals("成都", text(header, R.id.homeLocation));
	}

	@Test
	public void otherSavedCityAsksBeforeSwitching() throws Exception {
		// A saved city different from the located one opens a dialog, and "homeID" keeps "11"
		// until the positive button is pressed.
		ConfigUtility.putString("homeID", "11");
		launch(new double[] {31.2, 121.5});
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("需要切换至上海"));
		assertEquals("11", ConfigUtility.getString("homeID", ""));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForHome("10");
	}

	@Test
	public void cachedCityReplyIsNotSaved() throws Exception {
		launch(new double[] {39.9, 116.4});
		waitForHome("11");
		controller.destroy();
		// The name is changed after the first load and the server is stopped, so the next launch
		// can only take the city from the cache; "homeName" must keep "旧名", which shows a cached
		// reply is not saved again.
		ConfigUtility.putString("homeName", "旧名");
		server.stop();
		launch(null);
		waitFor(() -> "北京".equals(text(header(), R.id.homeLocation)));
		assertEquals("旧名", ConfigUtility.getString("homeName", ""));
	}

	@Test
	public void cachedRowsShowAndFailedRefreshStops() throws Exception {
		// touched as on a phone, so the list lays out from its zero-high refresh header and can be pulled
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		launch(null);
		row("热门城市");
		controller.destroy();
		server.stop();
		launch(null);
		row("热门城市");
		XListView list = (XListView) activity.findViewById(R.id.homePageContents);
		// Pull-to-refresh is enabled explicitly before pulling.
		list.setPullRefreshEnable(true);
		final android.widget.TextView hint = pull(list);
		assertEquals("正在刷新...", hint.getText().toString());
		waitFor(() -> "下拉刷新".equals(hint.getText().toString()));
	}
}
