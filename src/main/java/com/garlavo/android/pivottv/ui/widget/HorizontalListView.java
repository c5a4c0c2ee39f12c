/*
 * Keeps attached a window of adapter views, from mLeftIndex+1 to mRightIndex-1, and scrolls them
 * by laying them out again. Touch input only moves the target offset mNextX and asks for layout.
 * onLayout then clamps that offset, drops the children that left the view, adds the ones entering
 * on either side from the recycle queue, shifts them all, and commits mCurrentX. mMaxX is unknown
 * (Integer.MAX_VALUE) until the last item has been measured, so scrolling right is bounded only
 * once the end has been seen. A data change rebuilds the window from item 0 at the kept offset.
 */
package com.garlavo.android.pivottv.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

/**
 * A list that lays its adapter's items out from left to right and scrolls sideways by drag and
 * fling. Only the items in view are attached; the ones scrolled out are recycled. A tap on an item
 * goes through performItemClick, and the scroll listener hears when either end is reached or left.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    /**
     * Told when the list is refreshed and when it reaches or leaves its start (left) and its
     * bottom (right end).
     */
    public interface OnScrollRightBottomListener {

        void onScrollRefresh();

        void onScrollButtom();

        void onScrollButtomNormal();

        void onScrollBegin();

        void onScrollBeginNormal();
    }

    private ListAdapter mAdapter;
    private OnScrollRightBottomListener mOnScrollRightBottomListener;
    /**
     * Drives flings: onLayout reads its current x on each pass and posts another pass until the
     * fling finishes.
     */
    private final Scroller mScroller;
    private final GestureDetector mGesture;
    /**
     * Views removed from either side wait here and are handed back as convertView to the next
     * getView call.
     */
    private final Queue<View> mRecycled = new LinkedList<>();

    /** Adapter position just left of the first attached child. */
    private int mLeftIndex = -1;
    /** Adapter position just right of the last attached child. */
    private int mRightIndex = 0;
    /** Left edge of the first attached child, relative to this view. */
    private int mDisplayOffset = 0;
    /** Scroll offset the children are laid out for, and the one asked for next. */
    private int mCurrentX;
    private int mNextX;
    /** Largest scroll offset; known once the last item has been laid out. */
    private int mMaxX = Integer.MAX_VALUE;
    /**
     * Set by the observer; the next onLayout discards the window and builds it again from item 0.
     */
    private boolean mDataChanged;
    /** The end states last told to the listener; null until told. */
    private Boolean mAtBegin;
    private Boolean mAtEnd;

    /**
     * Registered on the adapter. onChanged keeps the scroll offset and rebuilds the window on the
     * next layout, while onInvalidated drops everything and goes back to offset 0.
     */
    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDataChanged = true;
            if (mOnScrollRightBottomListener != null) {
                mOnScrollRightBottomListener.onScrollRefresh();
            }
            invalidate();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            reset();
            invalidate();
            requestLayout();
        }
    };

    /**
     * Posted so that another layout pass is asked for after the current one ends; onLayout uses it
     * to keep a fling moving and to settle on a newly found end.
     */
    private final Runnable mRequestLayout = new Runnable() {
        @Override
        public void run() {
            requestLayout();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Any touch down stops a running fling, so a tap catches the list where it is.
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the drag since the last event and is positive when the finger moves
                // left, so the offset grows and the content moves left. Clamping happens in
                // onLayout.
                mNextX += (int) distanceX;
                requestLayout();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Velocity is negated because a fling to the left must raise the offset. The upper
                // bound is mMaxX, which stays Integer.MAX_VALUE until the end is known.
                mScroller.fling(mNextX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
                requestLayout();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Rect hit = new Rect();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    child.getHitRect(hit);
                    if (hit.contains((int) e.getX(), (int) e.getY())) {
                        // Children are in adapter order starting just right of mLeftIndex, so
                        // child i is position mLeftIndex+1+i; for example, mLeftIndex 4 and the
                        // third child give position 7.
                        int position = mLeftIndex + 1 + i;
                        performItemClick(child, position, mAdapter.getItemId(position));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    public void setOnScrollRightBottomListener(OnScrollRightBottomListener listener) {
        mOnScrollRightBottomListener = listener;
        // Clearing the remembered states makes the next layout report both ends to the new
        // listener.
        mAtBegin = null;
        mAtEnd = null;
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Shows the adapter from its first item, even when it is the adapter already set.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregisters from the old adapter first, so a replaced adapter's changes no longer reach
        // this list.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        reset();
        requestLayout();
    }

    /**
     * The list has no selection.
     */
    @Override
    public View getSelectedView() {
        return null;
    }

    /**
     * The list has no selection, so this does nothing.
     */
    @Override
    public void setSelection(int position) {
    }

    /**
     * Returns to offset 0 with no children and an unknown end. The recycle queue is emptied too,
     * so views from before are not handed to getView again.
     */
    private void reset() {
        mLeftIndex = -1;
        mRightIndex = 0;
        mDisplayOffset = 0;
        mCurrentX = 0;
        mNextX = 0;
        mMaxX = Integer.MAX_VALUE;
        mDataChanged = false;
        mAtBegin = null;
        mAtEnd = null;
        mScroller.forceFinished(true);
        mRecycled.clear();
        removeAllViewsInLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Without a fixed height, the list is as high as its first item.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && mAdapter != null
                && mAdapter.getCount() > 0) {
            // The measured view goes back into the recycle queue, so the first layout reuses it
            // instead of creating another. AT_MOST caps the height at the parent's limit, while
            // UNSPECIFIED takes it as measured.
            View child = mAdapter.getView(0, mRecycled.poll(), this);
            measureItem(child, heightMeasureSpec);
            int height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
            mRecycled.offer(child);
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mAdapter == null) {
            return;
        }
        if (mDataChanged) {
            // Lay the new data out again from the first item, at the same scroll offset.
            int oldX = mCurrentX;
            // reset clears mCurrentX, so the old offset is kept aside and restored as the target,
            // and the window is refilled from item 0 up to it.
            reset();
            mNextX = oldX;
        }
        // A running fling overrides any drag target for this pass.
        if (mScroller.computeScrollOffset()) {
            mNextX = mScroller.getCurrX();
        }
        // Clamped before layout, so once mMaxX is known, children are never placed past either
        // end.
        if (mNextX <= 0) {
            mNextX = 0;
            mScroller.forceFinished(true);
        }
        if (mNextX >= mMaxX) {
            mNextX = mMaxX;
            mScroller.forceFinished(true);
        }

        // dx is how far the children move this pass: scrolling right by 30 from offset 100 gives
        // mNextX 130 and dx -30.
        int dx = mCurrentX - mNextX;
        // The order matters. Children are first dropped against the shifted view, then gaps are
        // filled from the remaining edges, and only then are all children moved by dx.
        removeNonVisibleItems(dx);
        fillList(dx);
        positionItems(dx);
        mCurrentX = mNextX;

        if (mNextX > mMaxX) {
            // The end was found only now, beyond the offset asked for.
            mNextX = mMaxX;
            post(mRequestLayout);
        } else if (!mScroller.isFinished()) {
            post(mRequestLayout);
        }
        // Reported after mCurrentX is committed, so the listener judges the offset that was just
        // laid out.
        reportEnds();
    }

    private void fillList(int dx) {
        // Edges are in unshifted coordinates, and with no children both start at 0, so an empty
        // window fills rightwards from the view's left edge.
        int edge = 0;
        View child = getChildAt(getChildCount() - 1);
        if (child != null) {
            edge = child.getRight();
        }
        fillListRight(edge, dx);

        edge = 0;
        child = getChildAt(0);
        if (child != null) {
            edge = child.getLeft();
        }
        fillListLeft(edge, dx);
    }

    private void fillListRight(int rightEdge, int dx) {
        // Adds items while the right edge, after the shift, is still inside the view. For example,
        // edge 900, dx -50 and width 1000 give 850, so one more item is added.
        while (rightEdge + dx < getWidth() && mRightIndex < mAdapter.getCount()) {
            View child = mAdapter.getView(mRightIndex, mRecycled.poll(), this);
            addAndMeasureChild(child, -1);
            rightEdge += child.getMeasuredWidth();
            if (mRightIndex == mAdapter.getCount() - 1) {
                // Adding the last item fixes the end: the current offset plus its right edge minus
                // the width. For example, mCurrentX 2000, edge 1300 and width 1000 give mMaxX
                // 2300, and content narrower than the view gives 0.
                mMaxX = Math.max(0, mCurrentX + rightEdge - getWidth());
            }
            mRightIndex++;
        }
        // An empty adapter has no last item, so the end is set to 0 here.
        if (mAdapter.getCount() == 0) {
            mMaxX = 0;
        }
    }

    private void fillListLeft(int leftEdge, int dx) {
        // Adds items leftwards while the shifted left edge is still inside the view and an earlier
        // item exists. Each added item moves mDisplayOffset left by its width, so positionItems
        // starts from it.
        while (leftEdge + dx > 0 && mLeftIndex >= 0) {
            View child = mAdapter.getView(mLeftIndex, mRecycled.poll(), this);
            addAndMeasureChild(child, 0);
            leftEdge -= child.getMeasuredWidth();
            mLeftIndex--;
            mDisplayOffset -= child.getMeasuredWidth();
        }
    }

    private void removeNonVisibleItems(int dx) {
        View child = getChildAt(0);
        // A child whose shifted right edge is at or left of 0 is dropped, and its width moves
        // mDisplayOffset right so that it stays the left edge of the new first child.
        while (child != null && child.getRight() + dx <= 0) {
            mDisplayOffset += child.getMeasuredWidth();
            mRecycled.offer(child);
            removeViewInLayout(child);
            mLeftIndex++;
            child = getChildAt(0);
        }
        child = getChildAt(getChildCount() - 1);
        // From the right, children whose shifted left edge is at or beyond the width are dropped,
        // and mRightIndex steps back so fillListRight asks for them again.
        while (child != null && child.getLeft() + dx >= getWidth()) {
            mRecycled.offer(child);
            removeViewInLayout(child);
            mRightIndex--;
            child = getChildAt(getChildCount() - 1);
        }
    }

    private void positionItems(int dx) {
        if (getChildCount() > 0) {
            // mDisplayOffset gets the same shift, then the children are laid out edge to edge from
            // it, each at its measured size below the top padding.
            mDisplayOffset += dx;
            int left = mDisplayOffset;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int width = child.getMeasuredWidth();
                child.layout(left, getPaddingTop(), left + width, getPaddingTop() + child.getMeasuredHeight());
                left += width;
            }
        }
    }

    private void addAndMeasureChild(View child, int viewPos) {
        // Children without layout params are wrap_content wide and match_parent high.
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
        addViewInLayout(child, viewPos, params, true);
        // Measured exactly against this view's current height; measureItem takes the padding off.
        measureItem(child, MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
    }

    private void measureItem(View child, int parentHeightSpec) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        int width = params != null ? params.width : ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = params != null ? params.height : ViewGroup.LayoutParams.MATCH_PARENT;
        // A fixed width is kept exactly, while wrap_content and match_parent both measure
        // unconstrained, so an item takes its own width.
        int widthSpec = width >= 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        // Height follows the usual ViewGroup rules against the parent spec, less the vertical
        // padding.
        int heightSpec = getChildMeasureSpec(parentHeightSpec, getPaddingTop() + getPaddingBottom(), height);
        child.measure(widthSpec, heightSpec);
    }

    /**
     * Tells the listener when the list reaches or leaves either end.
     */
    private void reportEnds() {
        if (mOnScrollRightBottomListener == null) {
            return;
        }
        // Each end is reported only when its state flips or has not been reported yet. For
        // example, a list at offset 0 with mMaxX 0 reports both onScrollBegin and onScrollButtom
        // on its first layout.
        boolean atBegin = mCurrentX <= 0;
        if (mAtBegin == null || mAtBegin != atBegin) {
            mAtBegin = atBegin;
            if (atBegin) {
                mOnScrollRightBottomListener.onScrollBegin();
            } else {
                mOnScrollRightBottomListener.onScrollBeginNormal();
            }
        }
        // While mMaxX is still Integer.MAX_VALUE, atEnd stays false.
        boolean atEnd = mCurrentX >= mMaxX;
        if (mAtEnd == null || mAtEnd != atEnd) {
            mAtEnd = atEnd;
            if (atEnd) {
                mOnScrollRightBottomListener.onScrollButtom();
            } else {
                mOnScrollRightBottomListener.onScrollButtomNormal();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children get the event first, and the gesture detector then sees every event as well,
        // including ones a child consumed.
        boolean handled = super.dispatchTouchEvent(ev);
        handled |= mGesture.onTouchEvent(ev);
        return handled;
    }
}
