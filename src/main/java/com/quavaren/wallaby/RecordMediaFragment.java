/*
 * Captures photos and videos by handing a capture intent to the device's camera app, with a
 * `FileProvider` URI of the next numbered file as its output. `capture` stores that file in
 * `_pending`, and `onActivityResult` either keeps it or deletes it on a non-OK result, then prunes
 * each kind to the feature's count and rebuilds the list. `_pending` is saved and restored with
 * the instance state, so the result can still be matched when the fragment has been recreated
 * while the camera ran. Photos and videos use separate prefixes, so their numbering and counts are
 * kept apart.
 */
package com.quavaren.wallaby;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jacobsmedia.view.AlertDialogFragment;
import com.quavaren.wallaby.feature.FeatureSupportInterface;
import com.quavaren.wallaby.feature.RecordMedia;

import java.io.File;

/**
 * Takes photos and/or videos, as the feature's media type allows, with the device's camera app,
 * keeps the feature's count of each and sends one by e-mail.
 */
public class RecordMediaFragment extends Fragment {

    private static final String ARG_FEATURE = "feature";
    /**
     * Key under which the path of `_pending` is saved.
     */
    private static final String STATE_PENDING = "pending";
    private static final String PHOTO_PREFIX = "photo_";
    private static final String VIDEO_PREFIX = "video_";
    private static final int REQUEST_PHOTO = 1;
    /**
     * The request codes tell the kind apart in `onActivityResult`.
     */
    private static final int REQUEST_VIDEO = 2;

    private RecordMedia _feature;
    private File _folder;
    private LinearLayout _list;
    /**
     * The file the camera app is asked to write.
     */
    private File _pending;

    public static RecordMediaFragment newInstance(RecordMedia feature) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_FEATURE, feature);
        RecordMediaFragment fragment = new RecordMediaFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the outstanding file after the fragment was recreated while the camera app was
        // in front.
        if (savedInstanceState != null && savedInstanceState.getString(STATE_PENDING) != null) {
            _pending = new File(savedInstanceState.getString(STATE_PENDING));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _feature = getArguments().getParcelable(ARG_FEATURE);
        _folder = Recordings.getFolder(getActivity(), _feature);
        View view = inflater.inflate(R.layout.record_media, container, false);
        Recordings.showScreen(view, _feature.getHeaderColor(), _feature.getForegroundColor(),
                _feature.getBackgroundColor(), _feature.getDirections(), _feature.getDisclaimer());

        // Each kind gets its own prefix, extension and request code; the button is hidden when the
        // feature does not save that kind.
        offer(view, R.id.record_media_photo, _feature.savePhotos(), MediaStore.ACTION_IMAGE_CAPTURE, PHOTO_PREFIX, ".jpg", REQUEST_PHOTO);
        offer(view, R.id.record_media_video, _feature.saveVideos(), MediaStore.ACTION_VIDEO_CAPTURE, VIDEO_PREFIX, ".mp4", REQUEST_VIDEO);
        _list = view.findViewById(R.id.record_list);
        showMedia();
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Null is saved when nothing is pending; `onCreate` checks for it.
        outState.putString(STATE_PENDING, _pending != null ? _pending.getPath() : null);
    }

    /**
     * Shows the button of a kind of media when the feature takes it.
     */
    private void offer(View screen, int buttonId, boolean offered, final String action, final String prefix,
                       final String extension, final int requestCode) {
        View button = Recordings.styleButton(screen.findViewById(buttonId), _feature.getButtonBackgroundDrawable(),
                _feature.getButtonTextColor());
        button.setVisibility(offered ? View.VISIBLE : View.GONE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                capture(action, prefix, extension, requestCode);
            }
        });
    }

    /**
     * Asks the camera app to write the next file of the kind; a video is limited to the feature's duration.
     */
    private void capture(String action, String prefix, String extension, int requestCode) {
        // The file is only named here, not created; e.g. `photo_2.jpg` newest gives `photo_3.jpg`.
        _pending = Recordings.next(_folder, prefix, extension);
        Intent intent = new Intent(action);
        if (requestCode == REQUEST_VIDEO) {
            // `MediaStore.EXTRA_DURATION_LIMIT` is read in seconds.
            intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, _feature.getDuration());
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Recordings.getUri(getActivity(), _pending));
        // The grant lets the camera app write to, and read, this app's `FileProvider` URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            // No camera app: nothing is pending, so a later result is ignored.
            _pending = null;
            ((FeatureSupportInterface) getActivity()).showFeatureDialogFragment(_feature,
                    AlertDialogFragment.newInstance(R.string.record_media_no_camera, false));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes, or with no capture outstanding, are left alone.
        if (_pending == null || (requestCode != REQUEST_PHOTO && requestCode != REQUEST_VIDEO)) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            // A cancelled or failed capture may leave a partial file, or none; either way it is
            // deleted.
            _pending.delete();
        }
        _pending = null;
        if (requestCode == REQUEST_PHOTO) {
            // Only the kind just captured is pruned; with a photo count of 2 and photos 1 to 3,
            // `photo_1` is deleted.
            Recordings.keep(_folder, PHOTO_PREFIX, _feature.getPhotoCount());
        } else {
            Recordings.keep(_folder, VIDEO_PREFIX, _feature.getVideoCount());
        }
        showMedia();
    }

    private void showMedia() {
        // Rebuilt from the folder: photos first, then videos, each oldest first.
        _list.removeAllViews();
        showFiles(PHOTO_PREFIX, R.string.record_media_photo_name, "image/jpeg");
        showFiles(VIDEO_PREFIX, R.string.record_media_video_name, "video/mp4");
    }

    private void showFiles(String prefix, int name, final String type) {
        for (final File file : Recordings.list(_folder, prefix)) {
            View row = Recordings.addRow(_list, getString(name, Recordings.getNumber(file, prefix)),
                    _feature.getForegroundColor());
            // Media rows have no playback here, only sending.
            row.findViewById(R.id.record_row_play).setVisibility(View.GONE);
            Recordings.styleButton(row.findViewById(R.id.record_row_send), _feature.getButtonBackgroundDrawable(),
                    _feature.getButtonTextColor()).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Recordings.email(getActivity(), file, type, _feature.getEmailAddress(),
                            _feature.getEmailSubject(), _feature.getEmailMessage());
                }
            });
        }
    }
}
