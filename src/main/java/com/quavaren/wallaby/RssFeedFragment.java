package com.quavaren.wallaby;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jacobsmedia.view.AlertDialogFragment;
import com.quavaren.view.DividerItemDecoration;
import com.quavaren.volley.QuavaRenImageLoader;
import com.quavaren.volley.QuavaRenRequestQueue;
import com.quavaren.wallaby.data.FeedItem;
import com.quavaren.wallaby.feature.Feature;
import com.quavaren.wallaby.feature.FeatureSupportInterface;
import com.quavaren.wallaby.feature.RssFeed;
import com.quavaren.wallaby.feature.XmlTagSettings;
import com.quavaren.wallaby.volley.NotifyNetworkImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The list of an RSS feed: each item's image, title, date and author or subtitle as the feature
 * sets them, in its colours, with a share button when the feature allows sharing. The list comes
 * from the feature's cache while that is fresh, else from the feed. A tap opens the item's media
 * outside the app when the feature has a media type and the item a media link, else its link as
 * the feature's content display type says.
 */
public class RssFeedFragment extends Fragment {

    private static final String ARG_FEATURE = "feature";
    private static final String ARG_IN_SCROLLER = "in_scroller";
    private static final int PADDING_DP = 12;
    private static final int SMALL_IMAGE_DP = 64;
    private static final int FULL_IMAGE_DP = 180;

    protected RssFeed _feature;
    protected final List<FeedItem> _items = new ArrayList<>();
    private TextView _status;
    private final ItemAdapter _adapter = new ItemAdapter();

    public static RssFeedFragment newInstance(RssFeed feature, boolean inScroller) {
        return withArguments(new RssFeedFragment(), feature, inScroller);
    }

    static <T extends RssFeedFragment> T withArguments(T fragment, RssFeed feature, boolean inScroller) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_FEATURE, feature);
        args.putBoolean(ARG_IN_SCROLLER, inScroller);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _feature = getArguments().getParcelable(ARG_FEATURE);
        boolean inScroller = getArguments().getBoolean(ARG_IN_SCROLLER);
        int padding = dp(getActivity(), PADDING_DP);

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(_feature.getBackgroundColor());
        _status = new TextView(getActivity());
        _status.setTextColor(_feature.getForegroundColor());
        _status.setGravity(Gravity.CENTER);
        _status.setPadding(padding, padding, padding, padding);
        layout.addView(_status);

        RecyclerView list = new RecyclerView(getActivity());
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.addItemDecoration(new DividerItemDecoration(getActivity(), _feature.getForegroundColor(), padding, padding,
                DividerItemDecoration.VERTICAL_LIST));
        list.setNestedScrollingEnabled(!inScroller);
        list.setAdapter(_adapter);
        layout.addView(list, inScroller ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        List<FeedItem> cached = _feature.getCachedList(true);
        if (cached != null) {
            showItems(cached);
        } else {
            load();
        }
        return layout;
    }

    private void load() {
        _status.setText(R.string.feeds_loading);
        Request<?> request = _feature.getFeedRequest(_feature.getLimit(), new Response.Listener<List<FeedItem>>() {
            @Override
            public void onResponse(List<FeedItem> items) {
                showItems(items);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                _status.setText(R.string.feeds_error);
            }
        });
        request.setTag(this);
        QuavaRenRequestQueue.getInstance(getActivity()).add(request);
    }

    @Override
    public void onDestroyView() {
        QuavaRenRequestQueue.getInstance(getActivity()).cancelAll(this);
        super.onDestroyView();
    }

    protected void showItems(List<FeedItem> items) {
        _items.clear();
        _items.addAll(items);
        _status.setVisibility(View.GONE);
        _adapter.notifyDataSetChanged();
    }

    protected void onItemSelected(int position) {
        FeedItem item = _items.get(position);
        int mediaType = _feature.getMediaType();
        if (mediaType != RssFeed.MEDIA_TYPE_NONE && item.hasMediaLink()) {
            openOutside(this, _feature, item.getMediaLink(), mediaType == RssFeed.MEDIA_TYPE_AUDIO ? "audio/*"
                    : mediaType == RssFeed.MEDIA_TYPE_VIDEO ? "video/*" : null);
        } else {
            openLink(this, _feature, item.getLink(), _feature.getContentDisplayType() == Feature.DetailDisplayType.EXTERNAL,
                    _feature.getBackgroundColor(), _feature.getForegroundColor());
        }
    }

    /**
     * Opens the link outside the app, or in a WebLinkFragment in the feature's colours.
     */
    static void openLink(Fragment fragment, Feature feature, String link, boolean external, int background, int foreground) {
        if (external) {
            openOutside(fragment, feature, link, null);
        } else {
            ((FeatureSupportInterface) fragment.getActivity()).showFeatureFragment(feature, WebLinkFragment.newInstance(link,
                    String.format(Locale.US, "#%08X", background), String.format(Locale.US, "#%08X", foreground)));
        }
    }

    /**
     * Hands the link, of the given MIME type or none, to the app that views it; says so when there
     * is none.
     */
    static void openOutside(Fragment fragment, Feature feature, String link, String type) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(link), type);
        if (intent.resolveActivity(fragment.getActivity().getPackageManager()) != null) {
            fragment.startActivity(intent);
        } else {
            ((FeatureSupportInterface) fragment.getActivity()).showFeatureDialogFragment(feature,
                    AlertDialogFragment.newInstance(R.string.feature_web_link_no_activity, false));
        }
    }

    static int dp(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    private static void setText(TextView view, boolean isShown, CharSequence text) {
        view.setText(text);
        view.setVisibility(isShown && !TextUtils.isEmpty(text) ? View.VISIBLE : View.GONE);
    }

    private class ItemAdapter extends RecyclerView.Adapter<ItemHolder> {

        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            int imageType = _feature.getImageType();
            int padding = dp(context, PADDING_DP);
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(imageType == RssFeed.IMAGE_TYPE_FULL ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
            row.setPadding(padding, padding, padding, padding);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            NotifyNetworkImageView image = new NotifyNetworkImageView(context);
            image.setScaleType(_feature.isImageScaleFill() ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
            if (imageType == RssFeed.IMAGE_TYPE_SMALL) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(context, SMALL_IMAGE_DP), dp(context, SMALL_IMAGE_DP));
                params.setMarginEnd(padding);
                row.addView(image, params);
            } else if (imageType == RssFeed.IMAGE_TYPE_FULL) {
                row.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, dp(context, FULL_IMAGE_DP));
            }

            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            TextView title = new TextView(context);
            title.setTextColor(_feature.getHeaderColor());
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            texts.addView(title);
            TextView date = new TextView(context);
            date.setTextColor(_feature.getForegroundColor());
            texts.addView(date);
            TextView byline = new TextView(context);
            byline.setTextColor(_feature.getForegroundColor());
            texts.addView(byline);
            Button share = null;
            if (_feature.hasShare()) {
                share = new Button(context);
                share.setText(R.string.feeds_share);
                share.setTextColor(_feature.getBackgroundColor());
                share.setBackground(_feature.getButtonBackgroundDrawable());
                texts.addView(share, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            row.addView(texts, new LinearLayout.LayoutParams(imageType == RssFeed.IMAGE_TYPE_FULL ? ViewGroup.LayoutParams.MATCH_PARENT : 0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            return new ItemHolder(row, imageType != RssFeed.IMAGE_TYPE_NONE ? image : null, title, date, byline, share);
        }

        @Override
        public void onBindViewHolder(ItemHolder holder, int position) {
            holder.bind(_items.get(position));
        }

        @Override
        public int getItemCount() {
            return _items.size();
        }
    }

    private class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final NotifyNetworkImageView _image;
        private final TextView _title;
        private final TextView _date;
        private final TextView _byline;
        private final Button _share;
        private FeedItem _item;

        ItemHolder(View row, NotifyNetworkImageView image, TextView title, TextView date, TextView byline, Button share) {
            super(row);
            _image = image;
            _title = title;
            _date = date;
            _byline = byline;
            _share = share;
            row.setOnClickListener(this);
            if (share != null) {
                share.setOnClickListener(this);
            }
        }

        void bind(FeedItem item) {
            _item = item;
            if (_image != null) {
                _image.setImageUrl(TextUtils.isEmpty(item.getImageLink()) ? _feature.getDefaultImage() : item.getImageLink(),
                        QuavaRenImageLoader.getInstance(_image.getContext()));
            }
            setText(_title, XmlTagSettings.useTag(_feature.getTitleTag(), true),
                    XmlTagSettings.textValue(_feature.getTitleTag(), item.getTitle()));
            XmlTagSettings dateTag = _feature.getDateTag();
            setText(_date, XmlTagSettings.useTag(dateTag, true), dateTag == null ? null : dateTag.outputFormat == null
                    ? item.getDateString() : item.getDateString(new SimpleDateFormat(dateTag.outputFormat, Locale.US)));
            boolean hasAuthor = XmlTagSettings.useTag(_feature.getAuthorTag(), true) && !TextUtils.isEmpty(item.getAuthor());
            setText(_byline, hasAuthor || XmlTagSettings.useTag(_feature.getSubtitleTag(), true), hasAuthor
                    ? XmlTagSettings.textValue(_feature.getAuthorTag(), item.getAuthor())
                    : XmlTagSettings.textValue(_feature.getSubtitleTag(), item.getSubtitle()));
        }

        @Override
        public void onClick(View view) {
            if (view == _share) {
                ShareChooser.share(getActivity(), _item);
            } else {
                onItemSelected(getAdapterPosition());
            }
        }
    }
}
