/*
 * Checks how several model items read their JSON: which key supplies an image, how a restaurant
 * list is built and what it becomes when the source is missing, not an array or null, how a China
 * flag is derived, and which defaults fill absent counts and an absent author. Each block builds
 * an item from a literal JSON string with single-quoted keys, which org.json accepts, and asserts
 * on its getters.
 */
package com.mellalor.android.model.Item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.mellalor.android.city.model.NewRestListModelItem;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The parsing rules that the items' comments state. */
@RunWith(RobolectricTestRunner.class)
public class ModelItemParsingTest {

	/**
	 * Parses the literal text, so the inputs below can be written inline; it throws on malformed
	 * text, which is why the test declares throws Exception.
	 */
	private static JSONObject json(String s) throws Exception {
		return new JSONObject(s);
	}

	@Test
	public void itemsParseTheirJsonAsTheirCommentsSay() throws Exception {
		// the image is read from "conver", not "cover"
		LocationModelItem place = new LocationModelItem(json("{'id':'3','name':'外滩','conver':'a.png','cover':'b.png'}"));
		assertEquals("a.png", place.getImg());
		assertEquals("外滩", place.getName());

		// the restaurants of "list" in order; without "list", or when it is broken, an empty list
		String dish = "'dish':{'title':'生煎','sum':'脆底','imgs':'d.png','cityname':'上海'}";
		MustDishModelItem must = new MustDishModelItem(json("{" + dish + ",'list':[{'id':'r1'},{'id':'r2'}]}"));
		assertEquals("生煎", must.getDishTitle());
		assertEquals("上海", must.getDishCity());
		assertEquals(2, must.getRestList().size());
		// Each restaurant's getJson gives back that element's JSON text. Re-parsing the second
		// entry and finding id r2 shows the list keeps the order of the source array.
		assertEquals("r2", new JSONObject(must.getRestList().get(1).getJson()).getString("id"));
		// assertSame rather than assertEquals: getResList must return the very list object that
		// getRestList returns.
		assertSame(must.getRestList(), must.getResList());
		// The next three inputs are a missing "list", a string in its place and a null source;
		// each must give an empty list, and calling size() also proves the list is not null.
		assertEquals(0, new MustDishModelItem(json("{" + dish + "}")).getRestList().size());
		assertEquals(0, new MustDishModelItem(json("{" + dish + ",'list':'x'}")).getRestList().size());
		assertEquals(0, new MustDishModelItem(null).getRestList().size());
		// The list is still read when "dish" is absent.
		assertEquals(1, new MustDishModelItem(json("{'list':[{'id':'r1'}]}")).getRestList().size());

		// only in_china 1 is China; the list holds NewRestListModelItem; mList exists even for null
		NewRestListWholeModelItem rests = new NewRestListWholeModelItem(json(
				"{'cityinfo':{'id':'10','name':'上海','in_china':1,'cover':'c.png'},'list':[{'id':'r1'}]}"));
		assertTrue(rests.isChina());
		assertEquals("上海", rests.getCityname());
		assertTrue(rests.getmList().get(0) instanceof NewRestListModelItem);
		// An in_china of 2 and, on the next line, a missing in_china both count as not China.
		assertFalse(new NewRestListWholeModelItem(json("{'cityinfo':{'in_china':2}}")).isChina());
		assertFalse(new NewRestListWholeModelItem(json("{'cityinfo':{}}")).isChina());
		assertEquals(0, new NewRestListWholeModelItem(null).getmList().size());
		assertEquals(1, new NewRestListWholeModelItem(json("{'list':[{'id':'r1'}]}")).getmList().size());

		// a themes section without its counts object counts 0
		assertEquals(0, new HomePageRecommendModelItem(json("{'type':'themes'}")).getYzNum());

		// missing numbers are 0; the author is always there, empty without "author"
		NoteInfoModelItem note = new NoteInfoModelItem(json("{'id':'100','name':'早餐','author':{'uid':'1','uname':'小鱼'}}"));
		assertEquals("小鱼", note.getUser().getUname());
		// time, vote and fav are all absent from the JSON, so their sum is asserted to be 0.
		assertEquals(0, note.getTime() + note.getVote() + note.getFav());
		// A note without "author" still returns a user, whose name is the empty string.
		assertEquals("", new NoteInfoModelItem(json("{'id':'101'}")).getUser().getUname());
	}
}
