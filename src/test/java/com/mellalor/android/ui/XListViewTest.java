/*
 * Builds an XListView in a bare activity over a two-row adapter, drives it with synthetic touch
 * events and footer clicks, and counts the listener calls in calls. All steps share one list, in
 * order: a tap on a row, pull-load switched on and off with its footer, then pull-refresh with a
 * drag. Later counts depend on the earlier steps.
 */
package com.mellalor.android.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Callers rely on: header at position 0, footer only while pull-load is on, both gestures reach the listener, a pull taps no row. */
@RunWith(RobolectricTestRunner.class)
public class XListViewTest {

	private final int[] calls = new int[3]; // refreshes, load-mores, row clicks

	@Test
	public void headerAtZeroFooterLoadsMoreOnlyWhileEnabledPullRefreshes() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		XListView list = new XListView(activity);
		list.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				calls[0]++;
			}

			@Override
			public void onLoadMore() {
				calls[1]++;
			}
		});
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b")));
		list.setOnItemClickListener((parent, view, position, id) -> calls[2]++);
		activity.setContentView(list);
		// Running the pending layout puts rows under the touch point before the tap.
		shadowOf(Looper.getMainLooper()).idle();
		// The count of 3 is the header plus two rows, and the header takes position 0, so "a" is
		// at 1.
		assertEquals(3, list.getCount());
		assertEquals("a", list.getItemAtPosition(1));
		// A down and an up at the same point make a tap. Running the looper for a second lets the
		// list's posted click happen, so the row under (10, 10) counts one click.
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1, calls[2]);

		list.setPullLoadEnable(true);
		// Turning pull-load on adds the footer at position 3, which makes the count 4.
		assertEquals(4, list.getCount());
		// The adapter's view at position 3 is the footer. The first click starts a load and calls
		// onLoadMore once.
		list.getAdapter().getView(3, null, list).performClick();
		list.getAdapter().getView(3, null, list).performClick(); // still loading: ignored
		assertEquals(1, calls[1]);
		// Ending the load lets the next footer click call onLoadMore again, making the count 2.
		list.stopLoadMore();
		list.getAdapter().getView(3, null, list).performClick();
		assertEquals(2, calls[1]);
		list.setPullLoadEnable(false);
		// Turning pull-load off removes the footer again.
		assertEquals(3, list.getCount());

		list.setPullRefreshEnable(true);
		shadowOf(Looper.getMainLooper()).idle(); // lays the list out again, so a row is under the finger
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// The finger moves from y 10 to 200 and then 400, a 390-pixel drag in two steps, and this
		// is enough for the release to call onRefresh once.
		list.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 10, 200, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 90, MotionEvent.ACTION_MOVE, 10, 400, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 10, 400, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1, calls[0]);
		assertEquals(1, calls[2]); // the pull's release taps no row
	}
}
