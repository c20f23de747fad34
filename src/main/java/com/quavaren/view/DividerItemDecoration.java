/*
 * Draws a line about one density-independent pixel thick, in a given color, in the gap before each
 * RecyclerView item except the first. getItemOffsets reserves that gap above each item in a
 * vertical list, or to its left in a horizontal list. onDraw paints the line into the gap, inset
 * by the start and end margins from the list's padded edges.
 */
package com.quavaren.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A customizable {@link android.support.v7.widget.RecyclerView.ItemDecoration} that draws a
 * divider line between list items. Apps can customize the color, inset, and orientation.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * VERTICAL_LIST puts horizontal lines between stacked items; HORIZONTAL_LIST puts vertical
     * lines between side-by-side items.
     */
    public static final int HORIZONTAL_LIST = 0;
    public static final int VERTICAL_LIST = 1;

    private final int _size;
    private final int _orientation;
    private final Paint _paint;

    /**
     * A single rectangle reused on every draw pass, so drawing allocates nothing.
     */
    private final Rect _bounds = new Rect();

    private final int _startMargin;
    private final int _endMargin;

    public DividerItemDecoration(Context context, @ColorInt int dividerColor, int startMargin, int endMargin,
                                 int orientation) {

        if (orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST) {
            throw new IllegalArgumentException("invalid orientation");
        }

        _orientation = orientation;
        // 1dp rounded to whole pixels: density 2.625 gives (int) 3.125 = 3 px, and density 0.75
        // gives (int) 1.25 = 1 px.
        _size = (int) (context.getResources().getDisplayMetrics().density + 0.5f);
        _paint = new Paint();
        _paint.setColor(dividerColor);

        _startMargin = startMargin;
        _endMargin = endMargin;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Adapter position 0 gets no gap, so the list starts flush. Every other item, including
        // one whose position reads as NO_POSITION, gets a gap of _size.
        if (parent.getChildAdapterPosition(view) != 0) {
            if (_orientation == VERTICAL_LIST) {
                outRect.top = _size;
            } else {
                outRect.left = _size;
            }
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (_orientation == VERTICAL_LIST) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    private void drawVertical(Canvas c, RecyclerView parent) {
        final Rect bounds = _bounds;

        bounds.left = parent.getPaddingLeft() + _startMargin;
        bounds.right = parent.getWidth() - parent.getPaddingRight() - _endMargin;

        final int childCount = parent.getChildCount();
        // The loop counts attached child views, not adapter positions, starting at index 1, so
        // nothing is drawn before the first visible child.
        for (int i = 1; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // Places the line in the reserved gap just outside the child's top margin. A child at
            // top 200 with no margin and _size 1 gets a line from 199 to 200.
            bounds.bottom = child.getTop() - params.topMargin;
            bounds.top = bounds.bottom - _size;
            c.drawRect(bounds, _paint);
        }
    }

    private void drawHorizontal(Canvas c, RecyclerView parent) {
        final Rect bounds = _bounds;

        bounds.top = parent.getPaddingTop() + _startMargin;
        bounds.bottom = parent.getHeight() - parent.getPaddingBottom() - _endMargin;

        final int childCount = parent.getChildCount();
        for (int i = 1; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            bounds.right = child.getLeft() - params.leftMargin;
            bounds.left = bounds.right - _size;
            c.drawRect(bounds, _paint);
        }
    }
}
