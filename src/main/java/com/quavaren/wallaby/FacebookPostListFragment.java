/*
 * Fills in the Facebook parts of PostListFragment. load looks up the FACEBOOK Api through the
 * support interface and shows the error when there is none; otherwise it calls loadHandles.
 * getPostsUrl builds each handle's Graph API request, and parsePosts turns the JSON reply into
 * FeedItems. _facebook is set only in load and read by getPostsUrl, so load must run before any
 * URL is built.
 */
package com.quavaren.wallaby;

import android.net.Uri;

import com.quavaren.wallaby.api.Api;
import com.quavaren.wallaby.api.Facebook;
import com.quavaren.wallaby.data.FeedItem;
import com.quavaren.wallaby.feature.FacebookPosts;
import com.quavaren.wallaby.feature.Feature;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The recent posts of the feature's Facebook pages, read from the Graph API with the app's access
 * token (the application id and secret).
 */
public class FacebookPostListFragment extends PostListFragment {

    private static final String GRAPH_URL = "https://graph.facebook.com/";
    /**
     * Matches created_time values that end in a numeric zone offset without a colon, such as
     * +0000.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

    private Facebook _facebook;

    public static FacebookPostListFragment newInstance(FacebookPosts feature, boolean inScroller) {
        // Posts open externally only when the feature's content display type is EXTERNAL.
        return withArguments(new FacebookPostListFragment(), feature, inScroller, feature.getHandles(),
                feature.getLimit(), feature.getLogoColor(), feature.getLinkColor(),
                feature.getContentDisplayType() == Feature.DetailDisplayType.EXTERNAL);
    }

    @Override
    protected void load() {
        _facebook = (Facebook) getSupport().getApiOfType(Api.ApiType.FACEBOOK);
        if (_facebook == null) {
            showError();
        } else {
            loadHandles();
        }
    }

    @Override
    protected String getPostsUrl(String handle) {
        // The handle and the token are URL-encoded. The token joins the id and the secret with
        // "|", which is sent as %7C. _limit caps how many posts each page returns.
        return GRAPH_URL + Uri.encode(handle) + "/posts?fields=message,created_time,permalink_url&limit=" + _limit
                + "&access_token=" + Uri.encode(_facebook.getApplicationId() + "|" + _facebook.getApplicationSecret());
    }

    @Override
    protected List<FeedItem> parsePosts(String handle, String body) throws JSONException {
        // A body without a top-level "data" array throws JSONException. A post without an id or
        // created_time throws too, while a missing message or permalink_url becomes an empty
        // string through optString.
        JSONArray data = new JSONObject(body).getJSONArray("data");
        List<FeedItem> posts = new ArrayList<>(data.length());
        for (int i = 0; i < data.length(); i++) {
            JSONObject post = data.getJSONObject(i);
            posts.add(new FeedItem(post.getString("id"), post.optString("message"), post.optString("permalink_url"),
                    DATE_FORMAT, post.getString("created_time"), handle, null, null, null));
        }
        return posts;
    }
}
