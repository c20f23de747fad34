/*
 * Overrides showItems of TimeFeedListFragment so that only the item at index current is shown,
 * written into the parent's _rows through its addText and timeRange helpers.
 */
package com.quavaren.wallaby;

import android.view.View;
import android.widget.Button;

import com.quavaren.wallaby.data.TimeItem;
import com.quavaren.wallaby.feature.TimeFeed;
import com.quavaren.wallaby.feature.XmlTagSettings;

import java.util.List;

/**
 * The one item of a time feed on now: its title, subtitle, times and content, with a share
 * button when the feature shares.
 */
public class TimeFeedCurrentFragment extends TimeFeedListFragment {

    public static TimeFeedCurrentFragment newInstance(TimeFeed timeFeed, boolean inScroller) {
        return withArguments(new TimeFeedCurrentFragment(), timeFeed, inScroller);
    }

    @Override
    protected void showItems(List<TimeItem> items, int current) {
        // A negative index gets only the nothing-on line, and no item is read.
        if (current < 0) {
            addText(_rows, getString(R.string.sched_nothing_on), 16, false);
            return;
        }
        final TimeItem item = items.get(current);
        addText(_rows, getString(R.string.sched_on_now), 14, true);
        // The title and subtitle lines each appear only when XmlTagSettings.useTag accepts the
        // feed's tag, and textValue gives the text they show.
        if (XmlTagSettings.useTag(_timeFeed.getTitleTag(), false)) {
            addText(_rows, XmlTagSettings.textValue(_timeFeed.getTitleTag(), item.getTitle()), 22, true);
        }
        if (XmlTagSettings.useTag(_timeFeed.getSubtitleTag(), false)) {
            addText(_rows, XmlTagSettings.textValue(_timeFeed.getSubtitleTag(), item.getSubtitle()), 16, false);
        }
        // The time range and content lines are added whatever the tag settings are.
        addText(_rows, timeRange(item), 14, false);
        addText(_rows, item.getContent(), 14, false);
        if (_timeFeed.hasShare()) {
            Button share = new Button(getActivity());
            share.setText(R.string.sched_share);
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item itself is passed as the Shareable, so its subject, message and link
                    // fill the share text.
                    ShareChooser.share(getActivity(), item);
                }
            });
            _rows.addView(share);
        }
    }
}
