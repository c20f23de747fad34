/*
 * Lays out a real RecyclerView under Robolectric at density 3 and checks the vertical divider
 * decoration. The decoration must space the items, draw one colored rect in the gap above each
 * item except the first, and refuse an unknown orientation.
 */
package com.quavaren.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLegacyCanvas;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class DividerItemDecorationTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void dividersFillTheGapBeforeEachItemButTheFirst() {
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        // Left padding 2 and right padding 4 on a list 100 px wide shape the rects' horizontal
        // extent.
        list.setPadding(2, 0, 4, 0);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View item = new View(context);
                // Each item is 20 px high, so the 300 px list lays out all three children.
                item.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 20));
                return new RecyclerView.ViewHolder(item) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }

            @Override
            public int getItemCount() {
                return 3;
            }
        });
        // The asserted rects trace these numbers. Left 7 is the left padding 2 plus 5. Right 89 is
        // the width 100 minus the right padding 4 minus 7.
        DividerItemDecoration divider = new DividerItemDecoration(context, Color.RED, 5, 7,
                DividerItemDecoration.VERTICAL_LIST);
        list.addItemDecoration(divider);
        list.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 100, 300);

        // One dp at density 3 is 3 px: items at 0, 23 and 46.
        assertEquals(23, list.getChildAt(1).getTop());
        assertEquals(46, list.getChildAt(2).getTop());

        Canvas canvas = new Canvas();
        // onDraw is called directly on a plain Canvas, and the Robolectric shadow records every
        // rect drawn.
        divider.onDraw(canvas, list, new RecyclerView.State());
        ShadowLegacyCanvas drawn = (ShadowLegacyCanvas) shadowOf(canvas);
        // Three items give two rects, because nothing is drawn above the first item.
        assertEquals(2, drawn.getRectPaintHistoryCount());
        // The first gap runs from the bottom of item 0 at 20 to the top of item 1 at 23. The
        // second runs from 43 to 46, a 3 px divider each time.
        assertEquals(new RectF(7, 20, 89, 23), drawn.getDrawnRect(0).rect);
        assertEquals(new RectF(7, 43, 89, 46), drawn.getDrawnRect(1).rect);
        // The paint carries the color passed to the constructor.
        assertEquals(Color.RED, drawn.getDrawnRect(0).paint.getColor());
    }

    @Test(expected = IllegalArgumentException.class)
    public void anUnknownOrientationIsRefused() {
        new DividerItemDecoration(context, Color.RED, 0, 0, 2);
    }
}
