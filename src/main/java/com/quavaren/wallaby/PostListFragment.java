/*
 * An abstract base for a list of posts: subclasses supply each handle's URL, request headers and
 * parser, while this class fetches every handle at once through the shared request queue, tagging
 * each request with the fragment so they can all be cancelled together. Parsed posts collect in
 * one list; when the last handle answers, they are sorted by FeedItem's own ordering, cut to the
 * limit and built into rows. A parse failure or network error cancels the remaining requests and
 * shows an error text in place of the loading text. The view gets its own ScrollView unless the
 * arguments say it already sits inside one, and load is the hook a subclass overrides to fetch a
 * token before loadHandles.
 */
package com.quavaren.wallaby;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quavaren.volley.QuavaRenRequestQueue;
import com.quavaren.wallaby.data.FeedItem;
import com.quavaren.wallaby.feature.Feature;
import com.quavaren.wallaby.feature.FeatureColors;
import com.quavaren.wallaby.feature.FeatureSupportInterface;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The recent posts of a feature's handles from an outside service: every handle's posts together,
 * newest first and cut to the feature's limit, each with its author in the feature's logo colour,
 * its text with links in the link colour, and its date.
 */
public abstract class PostListFragment extends Fragment {

    private static final String ARG_FEATURE = "feature";
    private static final String ARG_IN_SCROLLER = "in_scroller";
    private static final String ARG_HANDLES = "handles";
    private static final String ARG_LIMIT = "limit";
    private static final String ARG_LOGO_COLOR = "logo_color";
    private static final String ARG_LINK_COLOR = "link_color";
    private static final String ARG_EXTERNAL = "external";
    private static final int PADDING_DP = 12;

    protected Feature _feature;
    protected int _limit;
    private TextView _status;
    private LinearLayout _rows;
    private final List<FeedItem> _posts = new ArrayList<>();
    /**
     * Handles whose posts have not arrived yet; each response counts it down, and the list is
     * shown when it reaches zero.
     */
    private int _pendingHandles;

    /**
     * Puts every setting into the arguments bundle, which survives recreation of the fragment;
     * onCreateView, loadHandles and the rows read them back.
     */
    static <T extends PostListFragment> T withArguments(T fragment, Feature feature, boolean inScroller,
            ArrayList<String> handles, int limit, int logoColor, int linkColor, boolean external) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_FEATURE, feature);
        args.putBoolean(ARG_IN_SCROLLER, inScroller);
        args.putStringArrayList(ARG_HANDLES, handles);
        args.putInt(ARG_LIMIT, limit);
        args.putInt(ARG_LOGO_COLOR, logoColor);
        args.putInt(ARG_LINK_COLOR, linkColor);
        args.putBoolean(ARG_EXTERNAL, external);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The posts are newest first, and only the newest limit of them stay; a limit of 0 or less
     * keeps all.
     */
    static List<FeedItem> newestFirst(List<FeedItem> posts, int limit) {
        // Sorts a copy, so the caller's list keeps its order; with 7 posts and a limit of 5 the
        // first five of the sorted copy stay, and a limit of 0 returns all seven.
        List<FeedItem> sorted = new ArrayList<>(posts);
        Collections.sort(sorted);
        return limit > 0 && sorted.size() > limit ? sorted.subList(0, limit) : sorted;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _feature = getArguments().getParcelable(ARG_FEATURE);
        _limit = getArguments().getInt(ARG_LIMIT);
        int padding = dp(PADDING_DP);
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        // The feature's background colour, with white passed as the default.
        layout.setBackgroundColor(FeatureColors.getColorOrDefault(_feature.getColors().getBackground(), Color.WHITE));
        _status = new TextView(getActivity());
        _status.setPadding(padding, padding, padding, padding);
        _status.setTextColor(foreground());
        _status.setText(R.string.social_loading);
        layout.addView(_status);
        _rows = new LinearLayout(getActivity());
        _rows.setOrientation(LinearLayout.VERTICAL);
        layout.addView(_rows);

        // The requests start before the view is returned; their answers fill _status and _rows
        // later.
        load();
        // Inside a parent scroller a second ScrollView would nest, so the plain layout is
        // returned.
        if (getArguments().getBoolean(ARG_IN_SCROLLER)) {
            return layout;
        }
        ScrollView scrollView = new ScrollView(getActivity());
        scrollView.addView(layout);
        return scrollView;
    }

    @Override
    public void onDestroyView() {
        // Drops every request tagged with this fragment, so no answer reaches views that are gone.
        QuavaRenRequestQueue.getInstance(getActivity()).cancelAll(this);
        super.onDestroyView();
    }

    /**
     * Loads the posts of every handle; a service that needs a token first gets it here.
     */
    protected void load() {
        loadHandles();
    }

    protected abstract String getPostsUrl(String handle);

    protected Map<String, String> getPostsHeaders() {
        return Collections.emptyMap();
    }

    protected abstract List<FeedItem> parsePosts(String handle, String body) throws JSONException;

    protected void loadHandles() {
        ArrayList<String> handles = getArguments().getStringArrayList(ARG_HANDLES);
        // Cleared so that a second load does not add the same posts again.
        _posts.clear();
        // With an empty handle list the counter starts at 0 and no request is sent, so the loading
        // text stays.
        _pendingHandles = handles.size();
        for (final String handle : handles) {
            add(new StringRequest(getPostsUrl(handle), new Response.Listener<String>() {
                @Override
                public void onResponse(String body) {
                    try {
                        _posts.addAll(parsePosts(handle, body));
                    } catch (JSONException e) {
                        // After a parse failure showError cancels the other requests and the
                        // counter never reaches zero, so no posts are shown.
                        showError();
                        return;
                    }
                    // With three handles the counter goes 3, 2, 1, 0, and only the last answer,
                    // whichever handle it is, shows the posts.
                    if (--_pendingHandles == 0) {
                        showPosts(newestFirst(_posts, _limit));
                    }
                }
            }, errorListener()) {
                @Override
                public Map<String, String> getHeaders() {
                    // The headers are asked of the subclass when the request is sent, so values
                    // set up during load can be used.
                    return getPostsHeaders();
                }
            });
        }
    }

    protected void add(Request<?> request) {
        // The tag lets cancelAll(this) in onDestroyView and showError drop every request of this
        // fragment, including any a subclass adds through this method.
        request.setTag(this);
        QuavaRenRequestQueue.getInstance(getActivity()).add(request);
    }

    protected FeatureSupportInterface getSupport() {
        return (FeatureSupportInterface) getActivity();
    }

    protected Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showError();
            }
        };
    }

    /**
     * A refused or failed request: the others are dropped and the error is shown.
     */
    protected void showError() {
        QuavaRenRequestQueue.getInstance(getActivity()).cancelAll(this);
        _status.setText(R.string.social_posts_error);
    }

    private void showPosts(List<FeedItem> posts) {
        // The loading text goes away once the rows are built.
        _status.setVisibility(View.GONE);
        int padding = dp(PADDING_DP);
        for (final FeedItem post : posts) {
            LinearLayout row = new LinearLayout(getActivity());
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(padding, padding, padding, padding);
            TextView author = new TextView(getActivity());
            author.setText(post.getAuthor());
            author.setTypeface(Typeface.DEFAULT_BOLD);
            author.setTextColor(getArguments().getInt(ARG_LOGO_COLOR));
            row.addView(author);
            TextView text = new TextView(getActivity());
            text.setTextColor(foreground());
            text.setLinkTextColor(getArguments().getInt(ARG_LINK_COLOR));
            // Web addresses in the post text become tappable links drawn in the link colour.
            text.setAutoLinkMask(Linkify.WEB_URLS);
            text.setText(post.getTitle());
            row.addView(text);
            TextView date = new TextView(getActivity());
            date.setText(post.getDateString());
            date.setTextColor(foreground());
            row.addView(date);
            // A tap opens the post's link as the feature's content display type says.
            row.setContentDescription(post.getTitle());
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RssFeedFragment.openLink(PostListFragment.this, _feature, post.getLink(), getArguments().getBoolean(ARG_EXTERNAL),
                            FeatureColors.getColorOrDefault(_feature.getColors().getBackground(), Color.WHITE), foreground());
                }
            });
            _rows.addView(row);
        }
    }

    /**
     * The feature's foreground colour, with black passed as the default.
     */
    private int foreground() {
        return FeatureColors.getColorOrDefault(_feature.getColors().getForeground(), Color.BLACK);
    }

    private int dp(int dp) {
        // Converts dp to whole pixels for this screen's density; 12 dp at density 2 gives 24.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
