/*
 * Checks how UrlConnect turns a link into a started screen. Each started Intent is written as a
 * short string and compared with a table. started() reads the Intent the host last started, and
 * check() runs each link through one of three entry points: parseUrl, parseUri or
 * parseUrl2NewTask. The same links are then tried from a NewCityActivity, whose local flag and
 * server-given city name change the extras. Finally a WebViewActivity is opened to check the URL
 * it loads and its user agent.
 */
package com.mellalor.android.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.mellalor.android.R;
import com.mellalor.android.ServerTest;
import com.mellalor.android.city.NewCityActivity;
import com.mellalor.android.ui.WebViewActivity;

import java.util.TreeSet;

import org.junit.Test;
import org.robolectric.Robolectric;

public class UrlConnectTest extends ServerTest {

	/** The screen the last call started: its class, its extras in key order, "newtask" for the flag. */
	private static String started(Activity host) {
		// Taking the next started Intent removes it, so each case sees only what its own call
		// started. "nothing" means the call started no screen.
		Intent i = shadowOf(host).getNextStartedActivity();
		if (i == null) {
			return "nothing";
		}
		// The greedy pattern removes everything up to the last dot, so
		// "com.mellalor.android.city.NewCityActivity" becomes "NewCityActivity".
		String s = i.getComponent().getClassName().replaceAll(".*\\.", "");
		if (i.getExtras() != null) {
			// Sorting the keys keeps the expected strings independent of bundle order. For
			// example, extras id=5, from=home and an empty extra become "extra= from=home id=5".
			for (String key : new TreeSet<String>(i.getExtras().keySet())) {
				// Values are joined as strings, so a null extra prints "null" and an empty one
				// prints nothing after "=", as in the inventory case.
				s += " " + key + "=" + i.getExtras().get(key);
			}
		}
		// Only FLAG_ACTIVITY_NEW_TASK is shown, and any other flags are ignored.
		return s + ((i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0 ? " newtask" : "");
	}

	private static void check(Activity host, int method, String[][] cases) {
		for (String[] c : cases) {
			// Only parseUrl returns a result: a false return adds "false " in front, so refused
			// links read "false nothing".
			String got = "";
			if (method == 0) {
				got = UrlConnect.parseUrl(host, c[0]) ? "" : "false ";
			} else if (method == 1) {
				UrlConnect.parseUri(host, Uri.parse(c[0]));
			} else {
				UrlConnect.parseUrl2NewTask(host, c[0]);
			}
			// The link itself is the assertion message, so a failure names the case.
			assertEquals(c[0], c[1], got + started(host));
		}
	}

	@Test
	public void routesEveryLinkToItsScreenWithItsArguments() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// From a plain Activity, parseUrl gives non-local extras, isBottom false and empty titles.
		// A link that isn't a yuwei link opens WebViewActivity with that url. The last three links
		// (an empty string, a link with no id and an unknown host) return false. The "miqilin/9"
		// and "inventory/x/4" links return true but start nothing.
		check(host, 0, new String[][] {
				{"yuwei://city/11", "NewCityActivity id=11 isLocal=false"},
				{"yuwei://rest/5?from=home", "RestaurantActivity extra= from=home id=5"},
				{"yuwei://restlist/10?labelid=10001&type=1", "NewRestListActivity id=10 isBottom=false isLocal=false isType1=true labelid=10001"},
				{"yuwei://mustdish/7", "MustDishActivity id=7"},
				{"yuwei://mustdishlist/10", "MustDishListActivity cityId=10 isLocal=false"},
				{"yuwei://restrefined/10", "SingleRestListActivity id=10 isLocal=false title= type=ct"},
				{"yuwei://dish/8", "DishDetailActivity id=8"},
				{"yuwei://note/100", "NoteShowActivity id=100"},
				{"yuwei://user/2", "PersonShowActivity id=2"},
				{"yuwei://commentlist/100", "CommentListActivity id=100"},
				{"yuwei://country/3?from=f", "CityListActivity from=f id=3 type=city"},
				{"yuwei://state/4", "CityListActivity id=4 type=StateV1"},
				{"yuwei://chat/2?name=阿明&for=fk", "ChatActivity fk=true name=阿明 uid=2"},
				{"yuwei://chat/2", "ChatActivity name= uid=2"},
				{"yuwei://miqilin/all", "ThemeActivity type=1"},
				{"yuwei://miqilin/9", "nothing"},
				{"yuwei://topic/5?id=8", "TopicListActivity id=5 title= topicId=8"},
				{"yuwei://topic/5", "TopicListActivity id=5"},
				{"yuwei://inventory/3", "ListFinishActivity flag=false id=3 name=null"},
				{"yuwei://inventory/a/country/4", "ListCountryActivity id=4"},
				{"yuwei://inventory/city/4", "ListSceneryActivity id=4"},
				{"yuwei://inventory/x/4", "nothing"},
				{"yuwei://Michelin/all?from=f", "ThemeActivity from=f type=1"},
				{"yuwei://zc/9", "ThemeDetailActivity from= id=9 title= type=2"},
				{"yuwei://coffee/all", "ThemeActivity from= type=3"},
				{"yuwei://etiquette/all", "CityListActivity id=各国就餐礼仪 type=Eatrite"},
				{"yuwei://search/all", "SearchActivity"},
				{"yuwei://fans/2", "FanListActivity type=0 uid=2"},
				{"yuwei://follow/2", "FanListActivity type=1 uid=2"},
				{"yuwei://setting/all", "MoreAcitivity"},
				{"yuwei://translate/6", "TranslateActivity id=6"},
				{"yuwei://scenery/10", "CitySceneryActivity id=10 isLocal=false"},
				{"page.html", "WebViewActivity title= url=page.html"},
				{"", "false nothing"}, {"yuwei://city", "false nothing"}, {"yuwei://other/1", "false nothing"}});
		// parseUri sends some of the same paths elsewhere: a city goes to CityActivity, a country
		// gets type ListCountry, and coffee with an id goes to ThemeDetailActivity with type 3.
		// Chat links and about:blank start nothing.
		check(host, 1, new String[][] {
				{"yuwei://city/11?from=f", "CityActivity from=f id=11"},
				{"yuwei://country/3", "CityListActivity from= id=3 type=ListCountry"},
				{"yuwei://coffee/4", "ThemeDetailActivity from= id=4 title= type=3"},
				{"yuwei://chat/2", "nothing"}, {"about:blank", "nothing"}});
		// parseUrl2NewTask adds the new-task flag to yuwei links and passes fewer extras: chat
		// loses its fk flag. The web page opens without the flag.
		check(host, 2, new String[][] {
				{"yuwei://city/11", "CityActivity id=11 newtask"},
				{"yuwei://rest/5", "RestaurantActivity id=5 newtask"},
				{"yuwei://dish/8", "DishDetailActivity id=8 newtask"},
				{"yuwei://note/100", "NoteShowActivity id=100 newtask"},
				{"yuwei://user/2", "PersonShowActivity id=2 newtask"},
				{"yuwei://state/4", "CityListActivity id=4 type=StateV1 newtask"},
				{"yuwei://commentlist/100", "CommentListActivity id=100 newtask"},
				{"yuwei://chat/2?name=x&for=fk", "ChatActivity name=x uid=2 newtask"},
				{"yuwei://topic/5?id=8", "TopicListActivity id=5 title= topicId=8 newtask"},
				{"page.html", "WebViewActivity title= url=page.html"}});

		// from a city page: its local flag, and its name as the server knows it
		final NewCityActivity city = Robolectric.buildActivity(NewCityActivity.class,
				new Intent().putExtra("id", "10").putExtra("isLocal", true)).setup().get();
		// The city's name only arrives after startup, and the restrefined title below is built
		// from it, so the test waits until it is filled.
		waitFor(() -> city.getCityName().length() > 0);
		// From this host, isLocal and isBottom become true, and the title is the city name plus a
		// suffix. With no type parameter, isType1 is false.
		check(city, 0, new String[][] {
				{"yuwei://restlist/10?labelid=10001", "NewRestListActivity id=10 isBottom=true isLocal=true isType1=false labelid=10001"},
				{"yuwei://mustdishlist/10", "MustDishListActivity cityId=10 isLocal=true"},
				{"yuwei://restrefined/10", "SingleRestListActivity id=10 isLocal=true title=上海必去餐厅 type=ct"},
				{"yuwei://scenery/10", "CitySceneryActivity id=10 isLocal=true"}});

		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class,
				new Intent().putExtra("url", "about:blank").putExtra("title", "")).setup().get();
		WebView view = (WebView) web.findViewById(R.id.webView);
		// The page opens the url extra it was given and uses WebUtils.getUA as its user agent.
		assertEquals("about:blank", shadowOf(view).getLastLoadedUrl());
		assertEquals(WebUtils.getUA(), view.getSettings().getUserAgentString());
	}
}
