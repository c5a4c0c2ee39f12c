/*
 * Checks HorizontalListView on its own, using synthetic MotionEvents sent through
 * dispatchTouchEvent to a 350 by 100 frame over ten fixed-width TextViews. The edge listener
 * appends a name per callback to mEvents, so each test asserts the exact sequence of edge reports
 * after each drag or data change. After every gesture, drag and tap idle the main looper so that
 * scrolling and layout settle before views are read.
 */
package com.garlavo.android.pivottv.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The horizontal list in a 350 px wide view, 100 px an item: what the app-level tests don't do
 * with it (drag, a tap after a drag, the ends told to the listener, data and adapter changes).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HorizontalListViewTest {

    private HorizontalListView mList;
    private ItemAdapter mAdapter;
    /**
     * From the sequences asserted below: "begin" and "end" are added when an edge is reached, and
     * "beginLeft" and "endLeft" when it is left.
     */
    private final List<String> mEvents = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        mList = new HorizontalListView(activity, null);
        FrameLayout root = new FrameLayout(activity);
        root.addView(mList, new FrameLayout.LayoutParams(350, 100));
        activity.setContentView(root);
        mList.setOnScrollRightBottomListener(new HorizontalListView.OnScrollRightBottomListener() {
            @Override
            public void onScrollRefresh() {
                mEvents.add("refresh");
            }

            @Override
            public void onScrollButtom() {
                mEvents.add("end");
            }

            @Override
            public void onScrollButtomNormal() {
                mEvents.add("endLeft");
            }

            @Override
            public void onScrollBegin() {
                mEvents.add("begin");
            }

            @Override
            public void onScrollBeginNormal() {
                mEvents.add("beginLeft");
            }
        });
        mAdapter = new ItemAdapter(10);
        mList.setAdapter(mAdapter);
        layout();
    }

    @Test
    public void dragScrollsAndTheEndsAreReported() {
        // The first layout sits at offset 0, so the start is reached. Ten items of 100 px exceed
        // 350 px, so the end is not.
        assertEquals(Arrays.asList("begin", "endLeft"), mEvents);

        // A 250 px drag to the left scrolls items 0 and 1 (200 px) out of view and puts item 2 at
        // 200 − 250 = −50. Leaving the start reports beginLeft.
        drag(300, 50);
        assertEquals("item 2", text(0));
        assertEquals(-50, mList.getChildAt(0).getLeft());
        assertEquals(Arrays.asList("begin", "endLeft", "beginLeft"), mEvents);

        // Past the end: the list stops with its last item at the right edge.
        drag(340, 0);
        drag(340, 0);
        View last = mList.getChildAt(mList.getChildCount() - 1);
        assertEquals("item 9", ((TextView) last).getText().toString());
        assertEquals(350, last.getRight());
        assertEquals(Arrays.asList("begin", "endLeft", "beginLeft", "end"), mEvents);

        // From 650, one drag right reaches 310 and leaves the end. The next would reach −30 and
        // clamps to 0, and a third adds nothing, so begin appears only once.
        drag(0, 340);
        assertEquals(Arrays.asList("begin", "endLeft", "beginLeft", "end", "endLeft"), mEvents);
        drag(0, 340);
        drag(0, 340);
        assertEquals(0, mList.getChildAt(0).getLeft());
        assertEquals("item 0", text(0));
        assertEquals(Arrays.asList("begin", "endLeft", "beginLeft", "end", "endLeft", "begin"), mEvents);
    }

    @Test
    public void tapAfterADragClicksTheItemUnderIt() {
        // After a 250 px scroll, a tap at x lands on content position x + 250. Tapping 60 gives
        // 310, which is item 3, and 340 gives 590, which is item 5. Adapter positions are
        // reported, not child indices.
        final List<Integer> clicked = new ArrayList<>();
        mList.setOnItemClickListener((parent, view, position, id) -> clicked.add(position));
        drag(300, 50);

        tap(60);
        tap(340);

        assertEquals(Arrays.asList(3, 5), clicked);
    }

    @Test
    public void followsTheAdaptersDataChanges() {
        // Two items take 200 px, under the 350 px width. After notifyDataSetChanged, refresh
        // fires, then both begin and end, and endLeft does not.
        mAdapter.mCount = 2;
        mAdapter.notifyDataSetChanged();
        layout();
        assertEquals(2, mList.getChildCount());
        assertEquals(Arrays.asList("begin", "endLeft", "refresh", "begin", "end"), mEvents);
    }

    @Test
    public void settingTheAdapterAgainShowsItsFirstItem() {
        // Setting the adapter again after a 250 px scroll resets the offset to 0, with item 0
        // first.
        drag(300, 50);
        mList.setAdapter(mAdapter);
        layout();
        assertEquals("item 0", text(0));
        assertEquals(0, mList.getChildAt(0).getLeft());
    }

    private String text(int child) {
        return ((TextView) mList.getChildAt(child)).getText().toString();
    }

    private void layout() {
        // 100 ms of fake time lets the layout and scroll work posted to the main looper run before
        // views are inspected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * A slow drag that ends at rest, so no fling follows.
     */
    private void drag(int fromX, int toX) {
        // All events share one down time. Ten moves 20 ms apart split the distance evenly with
        // integer division; for 300 to 50 that is a 25 px step.
        long down = SystemClock.uptimeMillis();
        touch(down, down, MotionEvent.ACTION_DOWN, fromX);
        for (int i = 1; i <= 10; i++) {
            touch(down, down + i * 20, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10);
        }
        // A final move at the same x a second later leaves no velocity, so ACTION_UP starts no
        // fling.
        touch(down, down + 1000, MotionEvent.ACTION_MOVE, toX);
        touch(down, down + 1000, MotionEvent.ACTION_UP, toX);
        layout();
    }

    private void tap(int x) {
        long down = SystemClock.uptimeMillis();
        touch(down, down, MotionEvent.ACTION_DOWN, x);
        // Down and up 50 ms apart with no move in between, so it counts as a tap rather than a
        // drag.
        touch(down, down + 50, MotionEvent.ACTION_UP, x);
        layout();
    }

    private void touch(long down, long time, int action, int x) {
        // y is fixed at 50, mid-height of the 100 px list. Each event is recycled once dispatched.
        MotionEvent event = MotionEvent.obtain(down, time, action, x, 50, 0);
        mList.dispatchTouchEvent(event);
        event.recycle();
    }

    private static class ItemAdapter extends BaseAdapter {
        int mCount;

        ItemAdapter(int count) {
            mCount = count;
        }

        @Override
        public int getCount() {
            return mCount;
        }

        @Override
        public Object getItem(int position) {
            return "item " + position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every item is 100 px wide, so item n always starts at n × 100 in content
            // coordinates.
            TextView view = convertView != null ? (TextView) convertView : new TextView(parent.getContext());
            view.setLayoutParams(new ViewGroup.LayoutParams(100, ViewGroup.LayoutParams.MATCH_PARENT));
            view.setText("item " + position);
            return view;
        }
    }
}
