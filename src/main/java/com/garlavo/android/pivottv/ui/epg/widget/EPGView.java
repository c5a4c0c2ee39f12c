/*
 * Renders a two-way scrolling grid. A fixed-width column of row indicators sits on the left and a
 * fixed-height bar sits on top, with rows of horizontally placed cells scrolling beneath both.
 * Callers pass rows through setData and a Drawer subclass that paints each indicator, cell and the
 * bar. notifyDataSetChanged sorts the cells and derives the content width and height that
 * scrollTo, fling and the scrollbar methods clamp against. A GestureDetector turns touches into
 * scrolls, flings, a highlighted cell and tap callbacks, and onDraw and testPressed share the same
 * row-walking arithmetic.
 */
package com.garlavo.android.pivottv.ui.epg.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;

public class EPGView extends View implements GestureDetector.OnGestureListener {

	private static final Paint DEBUG_PAINT = new Paint();
    static {
        DEBUG_PAINT.setColor(0xFFFF0000);
    }

	/**
	 * Bit flags for mMoveState; onDown ORs them, so a value of 3 allows both axes.
	 */
	private static final int MOVE_NONE = 0;
	private static final int MOVE_HORIZONTAL = 1;
	private static final int MOVE_VERTICAL = 2;

	private Drawer mDrawer;
	private GestureDetector mGestureDetector;

	private Scroller mScroller;
	// 用于绘制分隔线
	private Paint mDividerPaint;
	private Rect mRect;

	/**
	 * Excluded from the horizontal scroll window; the indicator column stays pinned at the left
	 * while cells scroll.
	 */
	private int mIndicatorsWidth;
	private int mBarHeight;
	// 横向分隔线
	private int mDividerWidth;
	// 竖向分隔线
	private int mDividerHeight;
	/**
	 * Requested content width; zero means the width is derived from the rightmost cell edge.
	 */
	private int mBarWidth;
	/**
	 * Horizontal scroll maximum in content pixels, kept in step with mBarWidth and the data.
	 */
	private int mMeasuredBarWidth;
	/**
	 * Total content height: every row height plus one divider above the first row and one below
	 * each row.
	 */
	private int mMeasuredIndicatorsHeight;

	private ArrayList<Row> mData;
	/**
	 * Compared by identity in onDraw to pick the pressed look for a cell.
	 */
	private Cell mPressed;

	/**
	 * True when every row had the same height at the last notifyDataSetChanged, which lets onDraw
	 * and testPressed find their first row by division.
	 */
	private boolean mSameHeight;
	private int mSampleHeight;
	private int mMoveState;

	private OnCellClickListener mOnCellClickListener;
	private OnLayoutChangedListener mOnLayoutChangedListener;
	private OnScrollChangedListener mOnScrollChangedListener;

	public EPGView(Context context){
		super(context);

		initialize(context);
	}

	public EPGView(Context context, AttributeSet attrs){
		super(context, attrs);

		initialize(context);
	}

	public EPGView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);

		initialize(context);
	}

	@Override
	public void setEnabled(boolean enabled){
		// Drops any highlight so a disabled view does not keep showing a pressed cell.
		if(enabled == false){
			mPressed = null;
		}
		super.setEnabled(enabled);
	}

	@Override
	protected void onDraw(Canvas canvas){
		Drawer drawer = mDrawer;
		ArrayList<Row> data = mData;
        if(drawer == null || data == null || data.isEmpty()){
            return;
        }

		final int count;
		final int barHeight;
		final int indicatorsWidth;
		final int left;
		final int top;
		final int right;
		final int bottom;
		final int dividerWidth;
		final int dividerHeight;
		final Rect rect;
		final Cell pressed;
		final Paint dividerPaint;
		final boolean enabled;

		final boolean hasHorizontalDivider;
		final boolean hasVerticalDivider;

		// The Drawer gets time, enabled state and item size through fields, not parameters; width
		// and height are rewritten before each draw call.
		drawer.drawingTime = getDrawingTime();
		drawer.beginDrawing();

        count = data.size();

		barHeight = mBarHeight;
		indicatorsWidth = mIndicatorsWidth;

        left = getScrollX();
		top = getScrollY();

		// Visible content area in content coordinates, without the indicator column and the bar.
		// With width 1000, scrollX 300 and indicators 200, cells from 300 to 1100 are visible.
		right = getWidth() + left - indicatorsWidth;
		bottom = getHeight() + top - barHeight;

		dividerWidth = mDividerWidth;
        dividerHeight = mDividerHeight;

		rect = mRect;

		pressed = mPressed;
		dividerPaint = mDividerPaint;

		enabled = drawer.enabled = isEnabled();
		hasHorizontalDivider = dividerWidth > 0 ? true : false;
		hasVerticalDivider = dividerHeight > 0 ? true : false;

		boolean drawing = false;
		int lastX = 0;

		canvas.save();
		// The view canvas is already shifted by the scroll offsets, so after this shift content
		// point (x, y) lands on screen at (indicatorsWidth + x - scrollX, barHeight + y -
		// scrollY).
		canvas.translate(indicatorsWidth, barHeight);

		int startIndex = 0;
		int dy = dividerHeight;

		// Example: row height 100, divider 2, top 250 gives startIndex 250 / 102 = 2 and dy = 2 +
		// 204 = 206, so row 2 spans 206..306.
		if(mSameHeight){
			int APPOX = mSampleHeight + dividerHeight;
			startIndex = top / APPOX;
			dy += startIndex * APPOX;
		}

		for(int i = startIndex; i < count; i ++){
			Row row = data.get(i);
			Collection<Cell> cells;

			final int height;

			height = row.getHeight();
			drawer.height = height;

            // if bottom < top, continue
            if(dy + height < top){
                dy += height + dividerHeight;
                continue;
            }

			int clip = 0;

			if(drawing == false){
                // Trigger drawing start block
				drawing = true;

				// Move to the top of the first visible row
				clip = top - dy;
				canvas.translate(0, dy);

				if(hasVerticalDivider && clip < 0){
                    // The first visible row starts below the top edge,
                    // draw the divider above it
					if(clip > -dividerHeight){
                        rect.set(left, clip, right, 0);
                        canvas.clipRect(rect, Region.Op.REPLACE);
                    }
                    canvas.drawRect(left, -dividerHeight, right, 0, dividerPaint);

				}
			}

			// Moving the origin to content x left - indicatorsWidth puts the indicator at screen x
			// 0 whatever the horizontal scroll; translateX only applies the difference from lastX.
			lastX = translateX(canvas, left - indicatorsWidth, lastX);
			drawer.width = indicatorsWidth;
			rect.set(0, clip, indicatorsWidth, height);
			// REPLACE discards the previous clip, so each item is clipped only to its own
			// rectangle in the current translated frame.
			canvas.clipRect(rect, Region.Op.REPLACE);
			drawer.drawIndicator(canvas, row);

			cells = row.getCells();

			// When disabled, no cells are drawn; indicators and row dividers still are.
			if(enabled && cells != null){
                // Starting at -1 makes a first cell with left 0 count as having a gap (0 - (-1) =
                // 1), so it gets a left divider.
                int lastRight = -1;

				for(Cell cell: row.getCells()){

					int cellLeft;

					cellLeft = cell.getLeft();
					// Cells are sorted, the rest lie beyond the right edge
					if(cellLeft > right){
						break;
					}

					int cellRight;

					cellRight = cell.getRight();
					// Skip cells left of the visible area
					// or cells without width
					if(cellRight < left || cellRight <= cellLeft){
                        // Recorded even for skipped cells, so a visible cell that directly follows
                        // one gets no extra left divider.
                        lastRight = cellRight;
						continue;
					}

					int width;

					width = cellRight - cellLeft;
					drawer.width = width;
					lastX = translateX(canvas, cellLeft, lastX);

					// Clip to the visible part of the cell
					if(left > cellLeft){
						rect.set(left - cellLeft, clip, width, height);
					}else{
						rect.set(0, clip, width, height);
					}
					canvas.clipRect(rect, Region.Op.REPLACE);
					drawer.drawCell(canvas, cell, cell == pressed);

					if(hasHorizontalDivider){

						// There is a gap after the previous cell,
						// draw a divider on the left side too
						if(lastX - lastRight >  0){
                            canvas.drawRect(0, 0, dividerWidth, height, dividerPaint);
						}
                        canvas.drawRect(width - dividerWidth, 0, width, height, dividerPaint);
					}

                    lastRight = cellRight;
				}
			}

			if(hasVerticalDivider){
                // Spans the visible width below the row; subtracting lastX turns content x into
                // the current translated frame.
                rect.set(left - lastX, height, right - lastX, height + dividerHeight);

                canvas.clipRect(rect, Region.Op.REPLACE);
                canvas.drawRect(rect, dividerPaint);
			}

			// Single row fully drawn
			// check is out of screen?
			dy += height + dividerHeight;
			// dy is now the next row's top; once it passes the visible bottom, no later row can
			// show.
			if(dy > bottom){
				break;
			}

            // The first visible row was reached by translating dy; later rows advance by one row
            // plus divider.
            canvas.translate(0, height + dividerHeight);
		}

		canvas.restore();
		canvas.save();

		drawer.height = barHeight;
		drawer.width = mMeasuredBarWidth;

		// The bar scrolls horizontally with the content but is shifted by top so it stays pinned
		// vertically; drawBar receives the visible content range.
		canvas.translate(indicatorsWidth, top);

		canvas.clipRect(left, 0, right, barHeight);

		drawer.drawBar(canvas, left, right);
		canvas.restore();

		drawer.commitDrawing();
	}

	/**
	 * Fading edges are turned off on all four sides.
	 */
	@Override
	protected float getLeftFadingEdgeStrength(){
		return 0.0F;
	}

	@Override
	protected float getTopFadingEdgeStrength(){
		return 0.0F;
	}

	@Override
	protected float getRightFadingEdgeStrength(){
		return 0.0F;
	}

	@Override
	protected float getBottomFadingEdgeStrength(){
		return 0.0F;
	}

	/**
	 * The scrollbar methods scale content offsets into the view's own width and height. Example:
	 * scrollX 600, window 800, content 2000 gives offset 240 plus the indicator width.
	 */
	@Override
	protected int computeHorizontalScrollRange(){
		return getWidth();
	}

	@Override
	protected int computeHorizontalScrollOffset(){
		final int excludeWidth = mIndicatorsWidth;
		final int width = getWidth() - getPaddingLeft() - getPaddingRight() - excludeWidth;
		return offset(getScrollX(), width, mMeasuredBarWidth) + excludeWidth;
	}

	@Override
	protected int computeHorizontalScrollExtent(){
		final int width = getWidth() - getPaddingLeft() - getPaddingRight() - mIndicatorsWidth;
		// Extent is window * window / max, so window 800 and content 2000 give a thumb of 320.
		return offset(width, width, mMeasuredBarWidth);
	}

	@Override
	protected int computeVerticalScrollRange(){
		return getHeight();
	}

	@Override
	protected int computeVerticalScrollOffset(){
		final int excludeHeight = mBarHeight;
		final int height = getHeight() - getPaddingTop() - getPaddingBottom() - excludeHeight;
		return offset(getScrollY(), height, mMeasuredIndicatorsHeight) + excludeHeight;
	}

	@Override
	protected int computeVerticalScrollExtent(){
		final int height = getHeight() - getPaddingTop() - getPaddingBottom() - mBarHeight;
		return offset(height, height, mMeasuredIndicatorsHeight);
	}

	/**
	 * Advances any running fling one step per frame; postInvalidate keeps frames coming until the
	 * Scroller finishes, and scrollTo clamps each position.
	 */
	@Override
	public void computeScroll(){
		Scroller scroller;

		scroller = mScroller;
		if(scroller.computeScrollOffset()){
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	/**
	 * If the value of x or y sent to call scrollTo are not in rang
	 * [0, maxWidth - width] or rang [0, maxHeight - height], they
	 * will be adjusted to 0 or the max value of the rang
	 */

	@Override
	public void scrollTo(int x, int y){
		// Clamping example: window 800, content 2000 and x 1500 give 1200; a negative x, or
		// content that fits the window, gives 0.
		final int scrollX;
		final int scrollY;

		scrollX = clamp(x, getWidth() - getPaddingLeft() - getPaddingRight() - mIndicatorsWidth, mMeasuredBarWidth);
		scrollY = clamp(y, getHeight() - getPaddingTop() - getPaddingBottom() - mBarHeight, mMeasuredIndicatorsHeight);

		// Calling super only on a real change keeps onScrollChanged listeners from firing for
		// no-op scrolls.
		if(scrollX != getScrollX() || scrollY != getScrollY()){
			super.scrollTo(scrollX, scrollY);
		}
	}

	@Override
	protected void onScrollChanged(int left, int top, int oldLeft, int oldTop){
		super.onScrollChanged(left, top, oldLeft, oldTop);

		if(mOnScrollChangedListener != null){
			mOnScrollChangedListener.onScrollChanged(this, left, top, oldLeft, oldTop);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom){
		super.onLayout(changed, left, top, right, bottom);

		if(changed && mOnLayoutChangedListener != null){
			mOnLayoutChangedListener.onLayoutChanged(this, left, top, right, bottom);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event){
		final GestureDetector gestureDetector;
		final boolean consumed;

		gestureDetector = mGestureDetector;
		// The detector sees every event first; up or cancel then clears the highlight whatever it
		// did.
		consumed = gestureDetector.onTouchEvent(event);

		switch(event.getAction()){
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				setPressed(null);
				break;
		}

		return consumed;
	}

	/**
	 * A new touch stops any fling. The axis bits follow where the touch lands: on the indicator
	 * column only vertical scrolling is allowed, on the bar only horizontal, and the top-left
	 * corner allows none.
	 */
	@Override
	public boolean onDown(MotionEvent event){
		final Scroller scroller;
		final int barHeight;
		final int indicatorsWidth;

		scroller = mScroller;

		if(!scroller.isFinished()){
			scroller.abortAnimation();
		}

		mMoveState = MOVE_NONE;
		indicatorsWidth = mIndicatorsWidth;

		if(event.getX() > indicatorsWidth){
            mMoveState |= MOVE_HORIZONTAL;
		}

		barHeight = mBarHeight;
		if(event.getY() > barHeight){
			mMoveState |= MOVE_VERTICAL;
		}

		// Returning true keeps the detector delivering the rest of the gesture.
		return true;
	}

	@Override
	public void onShowPress(MotionEvent event){
		// Highlights the cell under the finger once the detector reports a steady press.
		setPressed(testPressed(event.getX(), event.getY()));
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event){
		// Taps on the indicator column, the bar, a divider or empty space find no cell and report
		// nothing.
		setPressed(null);

		if(mOnCellClickListener != null){
			Cell cell;

			cell = testPressed(event.getX(), event.getY());
			if(cell != null){
				mOnCellClickListener.onCellClick(this, cell);
			}
		}

		return true;
	}

	// Disabling long press feature in EPGView
	@Override
	public void onLongPress(MotionEvent event){
		setPressed(null);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float x, float y){
		setPressed(null);
		if(mMoveState != MOVE_NONE){
			// Zeroes x when horizontal scrolling is off; when both bits are set, neither axis is
			// zeroed. scrollBy then goes through the clamping scrollTo.
			if((mMoveState & MOVE_HORIZONTAL) == 0){
				x = 0;
			}else if((mMoveState & MOVE_VERTICAL) == 0){
				y = 0;
			}

			scrollBy((int)x, (int)y);
		}
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float x, float y){
		setPressed(null);
		if(mMoveState != MOVE_NONE){

			if((mMoveState & MOVE_HORIZONTAL) == 0){
				x = 0;
			}else if((mMoveState & MOVE_VERTICAL) == 0){
				y = 0;
			}

			// Fling velocity follows the finger, which is opposite to the scroll offset, hence the
			// negation.
			fling(-x, -y);
		}

		return true;
	}

	/**
	 * Set the callback to be invoked when a cell has been
	 * clicked.
	 * 
	 * @param listener
	 * The callback that will run.
	 */

	public void setOnCellClickListener(OnCellClickListener listener){
		mOnCellClickListener = listener;
	}

	public void setOnLayoutChangedListener(OnLayoutChangedListener listener){
		mOnLayoutChangedListener = listener;
	}

	public void setOnScrollChangedListener(OnScrollChangedListener listener){
		mOnScrollChangedListener = listener;
	}

	public void setData(ArrayList<Row> data){
		// The list is stored as given, and the old pressed cell may not belong to it, so the
		// highlight is dropped before measurements are rebuilt.
		mData = data;
		mPressed = null;

		notifyDataSetChanged();
	}

	/*
	 * If drawer is null, nothing will be drawn when triggering onDraw
	 */
	public void setDrawer(Drawer drawer){
		mDrawer = drawer;
		invalidate();
	}

	public void setDividerColor(int color){
		if(mDividerPaint.getColor() != color){
			mDividerPaint.setColor(color);
			invalidate();
		}
	}

	public void setDividerWidth(int width){
		if(mDividerWidth != width){
            mDividerWidth = width;
			invalidate();
		}
	}

	/**
	 * Content height holds count + 1 dividers, so it changes by that many times the difference;
	 * three rows going from 2 to 4 add 8 pixels.
	 */
	public void setDividerHeight(int height){
		int oldHeight;

		oldHeight = mDividerHeight;
		if(oldHeight != height){
			ArrayList<Row> data;

			mDividerHeight = height;
			data = mData;
			if(data != null){
				int count;

				count = data.size();
				if(count != 0){
					mMeasuredIndicatorsHeight -= (count + 1) * (oldHeight - height);
				}
			}
		}
	}

	/**
	 * Negative widths act like zero, which derives the width from the widest row.
	 */
	public void setBarWidth(int barWidth){
		int oldWidth;

		oldWidth = mBarWidth;

		barWidth = Math.max(barWidth, 0);
		if(oldWidth != barWidth){
			mBarWidth = barWidth;
			// If barWidth changed to 0
			// the measured bar width is computed
			// from the cells
			if(barWidth == 0){
				int width = 0;
				ArrayList<Row> data;

				data = mData;
				if(data != null){
					for(Row row: data){
						width = Math.max(computeRight(row), width);
					}
				}
				mMeasuredBarWidth = width;
			}else{
				mMeasuredBarWidth = barWidth;
			}
		}
	}

	public void setBarHeight(int barHeight){
		int oldHeight;

		oldHeight = mBarHeight;

		barHeight = Math.max(barHeight, 0);
		if(oldHeight != barHeight){
			mBarHeight = barHeight;
		}
	}

	public void setIndicatorWidth(int indicatorWidth){
		int oldWidth;

		oldWidth = mIndicatorsWidth;

		indicatorWidth = Math.max(indicatorWidth, 0);
		if(oldWidth != indicatorWidth){
			mIndicatorsWidth = indicatorWidth;
		}
	}

	/**
	 * Sorts each row's cells, which onDraw and testPressed rely on when they stop at the first
	 * cell past an edge. It then sums the content height and finds the content width. Example:
	 * three rows of 50 with divider 2 give 2 + 3 * 52 = 158.
	 */
	public void notifyDataSetChanged(){
		int x;

		boolean width_changed;
		int width;

		int dividerHeight;

		dividerHeight = mDividerHeight;

		// The width is only derived from cells when no fixed bar width is set; otherwise mBarWidth
		// is kept.
		width_changed = mBarWidth == 0;
		width = mBarWidth;

		x = 0;

		boolean sameHeight;
		int height;
		int sampleHeight;

		ArrayList<Row> data;

		data = mData;

		sameHeight = true;
		sampleHeight = 0;

		if(data != null){
			boolean first;

			first = true;

			if(!data.isEmpty()){
				// Divider above the first row; an empty or null list leaves height 0 and
				// sameHeight true.
				x += dividerHeight;

				for(Row row: data){
					row.sortCells();

					height = row.getHeight();

					if(sameHeight){
						if(first){
							sampleHeight = height;
							first = false;
						}else if(sampleHeight != height){
							sameHeight = false;
						}
					}

					x += height + dividerHeight;
					if(width_changed){
						width = Math.max(computeRight(row), width);
					}
				}
			}
		}

		mSameHeight = sameHeight;
		mSampleHeight = sampleHeight;

		mMeasuredBarWidth = width;
		mMeasuredIndicatorsHeight = x;

		invalidate();
	}

	public void requestInvalidate(){
		// Waits until the next whole second of uptime; at uptime 12345 ms the redraw comes 655 ms
		// later.
		postInvalidateDelayed(1000 - SystemClock.uptimeMillis() % 1000);
	}

	public void fling(float velocityX, float velocityY){
		final int width;
		final int height;

		width = getWidth() - getPaddingLeft() - getPaddingRight() - mIndicatorsWidth;
		height = getHeight() - getPaddingTop() - getPaddingBottom() - mBarHeight;

		// Fling bounds are content size minus window, floored at 0, so content 2000 in a window of
		// 800 allows 0..1200.
		mScroller.fling(getScrollX(), getScrollY(), (int)velocityX, (int)velocityY, 0, Math.max(0, mMeasuredBarWidth - width), 0, Math.max(0, mMeasuredIndicatorsHeight - height));
		invalidate();
	}

	/**
	 * onDraw calls beginDrawing, then drawIndicator and drawCell for each visible row, drawBar
	 * once, and finally commitDrawing. width and height hold the current item's size.
	 */
	public abstract static class Drawer{
		private static final int[] PRESSED_STATE_SET = new int[] { android.R.attr.state_pressed };

		private static final int[][] STATES = new int[][] { EMPTY_STATE_SET, SELECTED_STATE_SET, PRESSED_STATE_SET, PRESSED_SELECTED_STATE_SET, ENABLED_STATE_SET, ENABLED_SELECTED_STATE_SET
				, PRESSED_ENABLED_STATE_SET, PRESSED_ENABLED_SELECTED_STATE_SET, };

		protected boolean enabled;
		
		protected int width;
		protected int height;
		
		protected long drawingTime;

		protected void beginDrawing(){
			// Do nothing
		}

		protected void commitDrawing(){
			// Do nothing
		}

		protected abstract void drawIndicator(Canvas canvas, Row row);
		protected abstract void drawCell(Canvas canvas, Cell cell, boolean pressed);
		protected abstract void drawBar(Canvas canvas, int left, int right);

		/**
		 * Bit 4 marks enabled and bit 2 pressed, so enabled and pressed index 6, giving
		 * PRESSED_ENABLED_STATE_SET; the selected bit 1 is never set here.
		 */
		public static int[] generateState(boolean enabled, boolean pressed){
			int state;

			state = 0;
			
			if(enabled ){
				state |= 0x04;
			}
			
			if(pressed){
				state |= 0x02;
			}
			
			return STATES[state];
		}

	}

	public static interface Cell{
		public int getLeft();
		public int getRight();
	}

	/**
	 * onDraw and testPressed stop at the first cell whose left lies past the edge, so sortCells
	 * must leave cells in ascending left order, as CellComparator gives.
	 */
	public static interface Row{
		public Collection<Cell> getCells();
		public int getHeight();
		public void sortCells();
	}

	/**
	 * Orders by left edge only; cells with equal lefts compare as 0.
	 */
	public static class CellComparator implements Comparator<Cell>{
		private static CellComparator INSTANCE = new CellComparator();

		private CellComparator(){
			// Do nothing
		}

		public static CellComparator getInstance(){
			return INSTANCE;
		}

		@Override
		public int compare(Cell lhs, Cell rhs){
			final int lhsLeft;
			final int rhsLeft;

			lhsLeft = lhs.getLeft();
			rhsLeft = rhs.getLeft();

			if(lhsLeft < rhsLeft){
				return -1;
			}else if(lhsLeft == rhsLeft){
				return 0;
			}else{
				return 1;
			}
		}
	}

	public static interface OnCellClickListener{
	    public void onCellClick(EPGView ecgView, Cell cell);
	}

	public static interface OnLayoutChangedListener{
		public void onLayoutChanged(EPGView ecgView, int left, int top, int right, int bottom);
	}

	public static interface OnScrollChangedListener{
		public void onScrollChanged(EPGView ecgView, int left, int top, int oldLeft, int oldTop);
	}

	private void initialize(Context context){
		mRect = new Rect();
		mDividerPaint = new Paint();

		mScroller = new Scroller(context);
		// The detector never reports long presses, and onLongPress clears the highlight anyway.
		mGestureDetector = new GestureDetector(context, this);
		mGestureDetector.setIsLongpressEnabled(false);

        setClickable(true);
        setFocusable(true);
	}

	/**
	 * Redraws only when the highlighted cell actually changes.
	 */
	private void setPressed(Cell pressed){
		if(mPressed != pressed){
			mPressed = pressed;
			invalidate();
		}
	}

	/**
	 * Converts a touch to content coordinates and walks rows as onDraw does. With indicators 200,
	 * bar 50, scrollX 300 and a touch at (450, 80), the content point is (550, 30).
	 */
	private Cell testPressed(float motionX, float motionY){
		int x;
		int y;
		final ArrayList<Row> data;

		if(!isEnabled()){
			return null;
		}

		x = Math.round(motionX) - mIndicatorsWidth;
		y = Math.round(motionY) - mBarHeight;

		// Points on the indicator column, the bar or their exact edge never hit a cell.
		if(x <= 0 || y <= 0 || (data = mData) == null){
			return null;
		}

		final int count;

		count = data.size();
		if(count <= 0){
			return null;
		}

		x += getScrollX();
		y += getScrollY();

		final int dividerHeight;
		int dy;

		dividerHeight = mDividerHeight;
		dy = dividerHeight;

		int startIndex;

		startIndex = 0;

		if(mSameHeight){
			int APPOX;

			APPOX = mSampleHeight + dividerHeight;
			startIndex = y / APPOX;
			dy += startIndex * APPOX;
		}

		Cell pressed;

		pressed = null;

		for(int i = startIndex; i < count; i ++){
			final Row row;
			final int rowBottom;

			row = data.get(i);
			rowBottom = dy + row.getHeight();

			// The first row whose bottom reaches y owns the point; the bounds are inclusive, so a
			// row's bottom edge counts.
			if(rowBottom >= y){
				if(row.getCells() == null){
					return pressed;
				}
				for(Cell cell: row.getCells()){
					final int cellLeft;

					cellLeft = cell.getLeft();

					// The scan goes on past a match, so with overlapping cells the last one
					// covering x wins.
					if(cellLeft <= x){
						if(cell.getRight() >= x){
							pressed = cell;
						}
					}else{
						break;
					}
				}

				// y belongs to a valid row
				// further test is meaningless
				return pressed;
			}

			dy = rowBottom + dividerHeight;
			// y lies on the divider below this row, so no cell is hit.
			if(dy > y){
				// y falls on the divider below this row
				return pressed;
			}
		}

		// y > last row's max
		return pressed;
	}

	private static final int clamp(int v, int window, int max){
		if(window >= max || v < 0){
			return 0;
		}else{
			return v + window > max ? max - window : v;
		}
	}

	/**
	 * Scales v by window / max; a zero max or a non-positive v gives 0.
	 */
	private static final int offset(int v, int window, int max){
		return max > 0 && v > 0 ? Math.round(( float )( v * window ) / ( float )max) : 0;
	}

	/**
	 * Rightmost edge among the row's cells; 0 when it has none.
	 */
	private static final int computeRight(Row row){
		final Collection<Cell> cells;

		int right;

		right = 0;
		cells = row.getCells();

		if(cells != null){
			for(Cell cell: cells){
				right = Math.max(right, cell.getRight());
			}
		}

		return right;
	}

	/**
	 * Shifts the canvas only by the difference between positions and returns the new position,
	 * which the caller keeps as lastX.
	 */
	private static final int translateX(Canvas canvas, int to, int from){
		if(to != from){
			canvas.translate(to - from, 0);
		}

		return to;
	}
}
