/*
 * Supplies the Twitter parts of a PostListFragment, which provides add, errorListener, showError
 * and loadHandles. load first obtains an application bearer token with a client-credentials POST
 * and keeps it in _bearerToken. Only after that does it call loadHandles, so the token is set
 * before getPostsHeaders can be used. getPostsUrl, getPostsHeaders and parsePosts give the base
 * class each handle's timeline address, its authorisation header and the conversion of the reply
 * into FeedItems.
 */
package com.quavaren.wallaby;

import android.net.Uri;
import android.util.Base64;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.quavaren.wallaby.api.Api;
import com.quavaren.wallaby.api.Twitter;
import com.quavaren.wallaby.data.FeedItem;
import com.quavaren.wallaby.feature.Feature;
import com.quavaren.wallaby.feature.TwitterPosts;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The recent tweets of the feature's handles. The app's Twitter consumer key and secret get an
 * application bearer token, which then authorises each handle's timeline request; replies are
 * left out unless the feature includes them.
 */
public class TwitterPostListFragment extends PostListFragment {

    private static final String TOKEN_URL = "https://api.twitter.com/oauth2/token";
    private static final String TIMELINE_URL = "https://api.twitter.com/1.1/statuses/user_timeline.json";
    /**
     * Pattern for a tweet's created_at text, passed to FeedItem together with the raw value.
     */
    private static final String DATE_FORMAT = "EEE MMM dd HH:mm:ss Z yyyy";

    /**
     * Null until the token response arrives; getPostsHeaders puts it into every timeline request.
     */
    private String _bearerToken;

    public static TwitterPostListFragment newInstance(TwitterPosts feature, boolean inScroller) {
        // The last argument is true only when the feature's content display type is EXTERNAL.
        return withArguments(new TwitterPostListFragment(), feature, inScroller, feature.getHandles(),
                feature.getLimit(), feature.getBirdColor(), feature.getLinkColor(),
                feature.getContentDisplayType() == Feature.DetailDisplayType.EXTERNAL);
    }

    @Override
    protected void load() {
        final Twitter twitter = (Twitter) getSupport().getApiOfType(Api.ApiType.TWITTER);
        // Without a configured Twitter API nothing is requested and the error is shown at once.
        if (twitter == null) {
            showError();
            return;
        }
        add(new StringRequest(Request.Method.POST, TOKEN_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String body) {
                try {
                    // A body that is not JSON, or has no access_token, shows the error and stops
                    // before any timeline request is made.
                    _bearerToken = new JSONObject(body).getString("access_token");
                } catch (JSONException e) {
                    showError();
                    return;
                }
                loadHandles();
            }
        }, errorListener()) {
            @Override
            public Map<String, String> getHeaders() {
                // The key and secret are each percent-encoded and joined with a colon, then
                // Base64-encoded; NO_WRAP keeps the header value on one line.
                String credentials = Uri.encode(twitter.getConsumerKey()) + ":" + Uri.encode(twitter.getConsumerSecret());
                return Collections.singletonMap("Authorization",
                        "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP));
            }

            @Override
            protected Map<String, String> getParams() {
                // StringRequest sends these params form-encoded in the POST body.
                return Collections.singletonMap("grant_type", "client_credentials");
            }
        });
    }

    @Override
    protected String getPostsUrl(String handle) {
        boolean showReplies = ((TwitterPosts) _feature).showReplies();
        // exclude_replies is the inverse of showReplies; for example handle "abc", a limit of 20
        // and replies off give ?screen_name=abc&count=20&exclude_replies=true.
        return TIMELINE_URL + "?screen_name=" + Uri.encode(handle) + "&count=" + _limit
                + "&exclude_replies=" + !showReplies;
    }

    @Override
    protected Map<String, String> getPostsHeaders() {
        return Collections.singletonMap("Authorization", "Bearer " + _bearerToken);
    }

    @Override
    protected List<FeedItem> parsePosts(String handle, String body) throws JSONException {
        // The body is a JSON array of tweets; a missing field throws JSONException to the caller.
        // Each post links to the handle's status page for its id_str, is credited to "@" plus the
        // handle, and leaves its last three fields null.
        JSONArray tweets = new JSONArray(body);
        List<FeedItem> posts = new ArrayList<>(tweets.length());
        for (int i = 0; i < tweets.length(); i++) {
            JSONObject tweet = tweets.getJSONObject(i);
            String id = tweet.getString("id_str");
            posts.add(new FeedItem(id, tweet.getString("text"), "https://twitter.com/" + handle + "/status/" + id,
                    DATE_FORMAT, tweet.getString("created_at"), "@" + handle, null, null, null));
        }
        return posts;
    }
}
