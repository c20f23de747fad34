/*
 * Pages through the panels of an XML feed. onCreateView builds a status line, a pager in a frame
 * of the height StaticImageFragment.heightForSize gives, and a row of dots placed by the dot
 * location, then queues the feed request, tagged with this fragment. showPanels caps the panels,
 * sets the adapter, adds one dot per panel and starts the _switch runnable, which reposts itself
 * on _handler. A page change listener recolours the dots through showDot. onDestroyView removes
 * the pending switch and cancels the request.
 */
package com.quavaren.wallaby;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavaren.volley.QuavaRenImageLoader;
import com.quavaren.volley.QuavaRenRequestQueue;
import com.quavaren.wallaby.data.FeedPanel;
import com.quavaren.wallaby.feature.FeatureColors;
import com.quavaren.wallaby.feature.XmlFeed;
import com.quavaren.wallaby.volley.NotifyNetworkImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The panels of an XML feed as pages, at most the feature's limit, as tall as its size says, with
 * a dot for each page where the dot location says, turning on their own after the switch duration.
 * HTML panels show in a web view; a tap on an image panel opens its link, if it has one.
 */
public class XmlFeedFragment extends Fragment {

    private static final String ARG_FEATURE = "feature";
    private static final String ARG_CONTENT_AREA_HEIGHT = "content_area_height";
    /**
     * Dot diameter in dp; each dot also gets half this as a margin on every side.
     */
    private static final int DOT_DP = 8;

    /**
     * Created with the fragment, so _switch runs on that thread's looper, the main thread, where
     * the pager can be touched.
     */
    private final Handler _handler = new Handler();
    /**
     * Filled once, from the response, with the capped panels; PanelAdapter and _switch both read
     * it.
     */
    private final List<FeedPanel> _panels = new ArrayList<>();
    private XmlFeed _feature;
    private int _background;
    private int _foreground;
    private TextView _status;
    private ViewPager _pager;
    private LinearLayout _dots;

    /**
     * Moves one page forward and wraps: with 3 panels it goes 0, 1, 2, 0. Each run reposts itself,
     * so one post keeps it going until onDestroyView removes it. It is only started with more than
     * one panel, so the modulo never divides by zero.
     */
    private final Runnable _switch = new Runnable() {
        @Override
        public void run() {
            _pager.setCurrentItem((_pager.getCurrentItem() + 1) % _panels.size());
            _handler.postDelayed(this, _feature.getSwitchDuration());
        }
    };

    public static XmlFeedFragment newInstance(XmlFeed feature, int contentAreaHeight) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_FEATURE, feature);
        args.putInt(ARG_CONTENT_AREA_HEIGHT, contentAreaHeight);
        XmlFeedFragment fragment = new XmlFeedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _feature = getArguments().getParcelable(ARG_FEATURE);
        _background = FeatureColors.getColorOrDefault(_feature.getColors().getBackground(), Color.WHITE);
        _foreground = FeatureColors.getColorOrDefault(_feature.getColors().getForeground(), Color.BLACK);
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(_background);
        // Shows the loading text, then becomes the error text on failure, or is hidden when panels
        // arrive.
        _status = new TextView(getActivity());
        _status.setText(R.string.feeds_loading);
        _status.setTextColor(_foreground);
        _status.setGravity(Gravity.CENTER);
        layout.addView(_status);

        FrameLayout pages = new FrameLayout(getActivity());
        _pager = new ViewPager(getActivity());
        pages.addView(_pager);
        _dots = new LinearLayout(getActivity());
        _dots.setGravity(Gravity.CENTER);
        XmlFeed.DotLocation dotLocation = _feature.getDotLocation();
        // ABOVE adds the dots before the pages, TOP and BOTTOM overlay them inside the frame, and
        // BELOW adds them after; any other location leaves the dot row out of the layout.
        if (dotLocation == XmlFeed.DotLocation.ABOVE) {
            layout.addView(_dots);
        }
        // The page height comes from the feature's size and the content area height passed to
        // newInstance.
        layout.addView(pages, ViewGroup.LayoutParams.MATCH_PARENT,
                StaticImageFragment.heightForSize(_feature.getSize(), getArguments().getInt(ARG_CONTENT_AREA_HEIGHT)));
        if (dotLocation == XmlFeed.DotLocation.TOP || dotLocation == XmlFeed.DotLocation.BOTTOM) {
            pages.addView(_dots, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    dotLocation == XmlFeed.DotLocation.TOP ? Gravity.TOP : Gravity.BOTTOM));
        } else if (dotLocation == XmlFeed.DotLocation.BELOW) {
            layout.addView(_dots);
        }
        // Fires for both swipes and the automatic switch, so the dots follow either.
        _pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showDot(position);
            }
        });

        Request<?> request = _feature.getFeedRequest(new Response.Listener<List<FeedPanel>>() {
            @Override
            public void onResponse(List<FeedPanel> panels) {
                showPanels(panels);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                _status.setText(R.string.feeds_error);
            }
        });
        // The tag lets cancelAll(this) in onDestroyView drop the request if it is still pending.
        request.setTag(this);
        QuavaRenRequestQueue.getInstance(getActivity()).add(request);
        return layout;
    }

    @Override
    public void onDestroyView() {
        // The switch is removed first, so no pending run touches the pager after the view is gone.
        _handler.removeCallbacks(_switch);
        QuavaRenRequestQueue.getInstance(getActivity()).cancelAll(this);
        super.onDestroyView();
    }

    private void showPanels(List<FeedPanel> panels) {
        int limit = _feature.getLimit();
        // A limit of 0 or less means no cap; for example, a limit of 5 with 8 panels keeps the
        // first 5.
        _panels.addAll(limit > 0 && panels.size() > limit ? panels.subList(0, limit) : panels);
        _status.setVisibility(View.GONE);
        // Set after _panels is filled, because the adapter's count reads it.
        _pager.setAdapter(new PanelAdapter());
        int size = RssFeedFragment.dp(getActivity(), DOT_DP);
        for (int i = 0; i < _panels.size(); i++) {
            View dot = new View(getActivity());
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            dot.setBackground(shape);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            // Margins of half the size on each side put a full dot width, 8 dp, between
            // neighbouring dots.
            params.setMargins(size / 2, size / 2, size / 2, size / 2);
            _dots.addView(dot, params);
        }
        // Called directly because the pager reports no page selection for the first page.
        showDot(0);
        // The automatic switch runs only with a positive duration and more than one panel.
        if (_feature.getSwitchDuration() > 0 && _panels.size() > 1) {
            _handler.postDelayed(_switch, _feature.getSwitchDuration());
        }
    }

    private void showDot(int position) {
        // The selected dot uses the button normal colour, or the text colour if there is none; the
        // others use the button disabled colour, or gray.
        int selected = FeatureColors.getColorOrDefault(_feature.getColors().getButtonNormal(), _foreground);
        int other = FeatureColors.getColorOrDefault(_feature.getColors().getButtonDisabled(), Color.GRAY);
        for (int i = 0; i < _dots.getChildCount(); i++) {
            View dot = _dots.getChildAt(i);
            ((GradientDrawable) dot.getBackground()).setColor(i == position ? selected : other);
            dot.setSelected(i == position);
        }
    }

    /**
     * Builds each page afresh from _panels when the pager asks for it; the page view itself serves
     * as the key object.
     */
    private class PanelAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return _panels.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final FeedPanel panel = _panels.get(position);
            View page;
            // A panel with HTML is shown as a web page even if it also has an image.
            if (panel.getHtml() != null) {
                WebView webView = new WebView(getActivity());
                webView.setBackgroundColor(Color.TRANSPARENT);
                // The HTML is loaded with no base URL, over a transparent background so the
                // fragment's colour shows through.
                webView.loadDataWithBaseURL(null, panel.getHtml(), "text/html", "utf-8", null);
                page = webView;
            } else {
                NotifyNetworkImageView image = new NotifyNetworkImageView(getActivity());
                // Scale fill crops the image to fill the page; otherwise the whole image is fitted
                // inside it.
                image.setScaleType(_feature.isScaleFill() ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
                image.setImageUrl(panel.getImageUrl(), QuavaRenImageLoader.getInstance(getActivity()));
                // Only panels with a non-empty link get a tap handler; openLink receives the
                // panel's external flag and the feature's colours.
                if (!TextUtils.isEmpty(panel.getLink())) {
                    image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            RssFeedFragment.openLink(XmlFeedFragment.this, _feature, panel.getLink(), panel.isExternal(),
                                    _background, _foreground);
                        }
                    });
                }
                page = image;
            }
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Called when the pager drops a page beyond its off-screen range; the page is rebuilt
            // if it comes back.
            container.removeView((View) object);
        }
    }
}
