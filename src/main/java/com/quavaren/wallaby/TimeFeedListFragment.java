/*
 * Builds a vertical list of rows from a time feed fetched through the shared Volley queue, and
 * wraps it in its own ScrollView unless it sits inside an outer scroller. onCreateView reads the
 * parcelled feed, sets the colours and queues the request, tagged with this fragment. The response
 * callback finds the item on now with currentIndex and hands the list to showItems, which adds a
 * row per item through addText and scrolls to the current row for the scroll-to-current display
 * type. onDestroyView cancels the tagged request, so no callback runs for a view that is gone.
 */
package com.quavaren.wallaby;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavaren.volley.QuavaRenRequestQueue;
import com.quavaren.wallaby.data.TimeItem;
import com.quavaren.wallaby.feature.FeatureColors;
import com.quavaren.wallaby.feature.TimeFeed;
import com.quavaren.wallaby.feature.XmlTagSettings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The schedule of a time feed, one row an item with its times, title and subtitle; the item on
 * now is marked in the highlight colour. In a scroller the rows do not scroll by themselves.
 */
public class TimeFeedListFragment extends Fragment {

    /**
     * Bundle keys written by withArguments and read in onCreateView; the two must stay in step.
     */
    private static final String ARG_FEATURE = "feature";
    private static final String ARG_IN_SCROLLER = "in_scroller";

    protected TimeFeed _timeFeed;
    protected LinearLayout _rows;
    protected int _textColor;
    /**
     * Stays null when the rows are returned bare for an outer scroller, and showItems relies on
     * that to skip scrolling.
     */
    private ScrollView _scrollView;

    public static TimeFeedListFragment newInstance(TimeFeed timeFeed, boolean inScroller) {
        return withArguments(new TimeFeedListFragment(), timeFeed, inScroller);
    }

    /**
     * Generic so that subclasses can pass their own instance and get their own type back, with the
     * same arguments newInstance sets.
     */
    static <T extends TimeFeedListFragment> T withArguments(T fragment, TimeFeed timeFeed, boolean inScroller) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_FEATURE, timeFeed);
        args.putBoolean(ARG_IN_SCROLLER, inScroller);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment must have been made through newInstance or withArguments, or getArguments()
        // returns null here.
        _timeFeed = getArguments().getParcelable(ARG_FEATURE);
        _textColor = FeatureColors.getColorOrDefault(_timeFeed.getColors().getForeground(), Color.BLACK);
        _rows = new LinearLayout(getActivity());
        _rows.setOrientation(LinearLayout.VERTICAL);
        _rows.setBackgroundColor(FeatureColors.getColorOrDefault(_timeFeed.getColors().getBackground(), Color.WHITE));
        // Tagging the request with this fragment is what lets cancelAll(this) in onDestroyView
        // drop it; Volley delivers the callbacks on the main thread, where the views can be
        // touched.
        QuavaRenRequestQueue.getInstance(getActivity()).add(_timeFeed.getFeedRequest(
                new Response.Listener<List<TimeItem>>() {
                    @Override
                    public void onResponse(List<TimeItem> items) {
                        // The current item is judged once, against the clock at the moment the
                        // response arrives, and is not updated later.
                        showItems(items, currentIndex(items, new Date()));
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure a single error line is shown in the row area and nothing is
                        // retried.
                        addText(_rows, getString(R.string.sched_schedule_error), 16, false);
                    }
                }).setTag(this));
        if (getArguments().getBoolean(ARG_IN_SCROLLER)) {
            return _rows;
        }
        _scrollView = new ScrollView(getActivity());
        // fillViewport stretches the rows to the scroller's height, so the background colour
        // covers the screen even for a short list.
        _scrollView.setFillViewport(true);
        _scrollView.addView(_rows);
        return _scrollView;
    }

    @Override
    public void onDestroyView() {
        QuavaRenRequestQueue.getInstance(getActivity()).cancelAll(this);
        super.onDestroyView();
    }

    /**
     * current is -1 when nothing is on, so no row is bold or highlighted; rows are appended to
     * whatever _rows already holds.
     */
    protected void showItems(List<TimeItem> items, int current) {
        View currentRow = null;
        for (int i = 0; i < items.size(); i++) {
            TimeItem item = items.get(i);
            LinearLayout row = new LinearLayout(getActivity());
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(0, 0, 0, dp(8));
            // Only the time and title of the current row are bold; the subtitle never is.
            addText(row, timeRange(item), 14, i == current);
            // The title and subtitle lines are each added only when XmlTagSettings.useTag allows
            // their tag, and addText drops them as well when their text is empty.
            if (XmlTagSettings.useTag(_timeFeed.getTitleTag(), true)) {
                addText(row, XmlTagSettings.textValue(_timeFeed.getTitleTag(), item.getTitle()), 18, i == current);
            }
            if (XmlTagSettings.useTag(_timeFeed.getSubtitleTag(), true)) {
                addText(row, XmlTagSettings.textValue(_timeFeed.getSubtitleTag(), item.getSubtitle()), 14, false);
            }
            if (i == current) {
                // The content description lets accessibility services announce the highlighted row
                // as the one on now.
                row.setContentDescription(getString(R.string.sched_on_now));
                row.setBackgroundColor(FeatureColors.getColorOrDefault(_timeFeed.getColors().getHighlight(), Color.LTGRAY));
                currentRow = row;
            }
            _rows.addView(row);
        }
        // Scrolling needs all three: a current row, a ScrollView owned by this fragment, and a
        // feed that asks for scroll-to-current.
        if (currentRow != null && _scrollView != null
                && _timeFeed.getScheduleDisplayType() == TimeFeed.SCHEDULE_DISPLAY_LIST_SCROLL_TO_CURRENT) {
            final View scrollTo = currentRow;
            // Posting waits until after layout, because a row that has just been added reports a
            // top of 0 until it is laid out.
            _scrollView.post(new Runnable() {
                @Override
                public void run() {
                    _scrollView.scrollTo(0, scrollTo.getTop());
                }
            });
        }
    }

    protected void addText(ViewGroup parent, CharSequence text, int sizeSp, boolean isBold) {
        // TextUtils.isEmpty is true for null as well, so missing fields leave no blank lines.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        TextView view = new TextView(getActivity());
        view.setText(text);
        view.setTextColor(_textColor);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setTypeface(isBold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        view.setPadding(dp(16), dp(4), dp(16), 0);
        parent.addView(view);
    }

    protected int dp(int value) {
        // Converts dp to pixels at the screen density, for example 16 dp at density 2.0 gives 32
        // px; the cast drops any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * The start and stop times in the tags' output formats (the device's time format when a tag
     * gives none), with the weekday when the feature shows days.
     */
    protected String timeRange(TimeItem item) {
        String range = formatTime(_timeFeed.getStartTag(), item.getStartTime());
        // The stop part is added only when the item has a stop time, giving, for example, "9:00 AM
        // – 10:00 AM".
        if (item.getStopTime() != null) {
            range += " – " + formatTime(_timeFeed.getStopTag(), item.getStopTime());
        }
        // The weekday is taken from the start time in the default locale and put in front, for
        // example "Mon 9:00 AM – 10:00 AM".
        return _timeFeed.showDays() ? new SimpleDateFormat("EEE ", Locale.getDefault()).format(item.getStartTime()) + range : range;
    }

    private String formatTime(XmlTagSettings tag, Date time) {
        // A null tag or an empty output format falls back to the device's 12- or 24-hour time
        // format.
        if (tag == null || TextUtils.isEmpty(tag.outputFormat)) {
            return DateFormat.getTimeFormat(getActivity()).format(time);
        }
        return new SimpleDateFormat(tag.outputFormat, Locale.getDefault()).format(time);
    }

    /**
     * The index of the item on at the given time: it has started and has not stopped, or, with
     * no stop time, the next item has not started. -1 when no item is on.
     */
    static int currentIndex(List<TimeItem> items, Date now) {
        // Items are scanned in list order and the first match wins. For example, with one item
        // starting at 9:00 with no stop and another from 10:00 to 11:00, at 9:30 the first item's
        // end is taken as 10:00 and index 0 is returned; at 10:30 index 1 is returned.
        for (int i = 0; i < items.size(); i++) {
            TimeItem item = items.get(i);
            Date end = item.getStopTime() != null ? item.getStopTime()
                    : i + 1 < items.size() ? items.get(i + 1).getStartTime() : null;
            // Start is inclusive and end exclusive, so an item ending at 10:00 hands over to one
            // starting at 10:00 exactly then. A last item with no stop time counts as on at any
            // time after its start.
            if (!now.before(item.getStartTime()) && (end == null || now.before(end))) {
                return i;
            }
        }
        return -1;
    }
}
