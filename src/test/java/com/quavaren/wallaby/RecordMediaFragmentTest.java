/*
 * Exercises the photo and video screen: taking a photo and e-mailing it, which capture buttons the
 * media_type setting offers, the cap on saved videos when a capture is cancelled, and the message
 * shown when no camera app exists. Tests open the screen either by tapping through More or by
 * building a type 23 feature from JSON in showMediaType. camera acts as the camera app by
 * answering the capture request the screen started. Files are checked under the app's files
 * directory, in a folder named after the feature id, 24 or 40.
 */
package com.quavaren.wallaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jacobsmedia.view.AlertDialogFragment;
import com.quavaren.wallaby.feature.Feature;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RecordMediaFragmentTest {

    private MainActivity _activity;

    @Before
    public void setUp() {
        // FileProvider keeps its roots per authority for the process; each test has other folders.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        _activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Plays the camera app: takes the request the screen sent, writes the file it names unless
     * cancelled, and answers.
     */
    private Intent camera(int resultCode) throws Exception {
        // Takes the capture intent the screen started for a result; the path of its EXTRA_OUTPUT
        // URI is used as a path relative to the files directory.
        ShadowActivity.IntentForResult request = shadowOf(_activity).getNextStartedActivityForResult();
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Only a successful capture writes the three bytes, so after a cancel any file left behind
        // would be the screen's own.
        if (resultCode == Activity.RESULT_OK) {
            try (OutputStream out = new FileOutputStream(new File(_activity.getFilesDir(), output.getPath()))) {
                out.write(new byte[] {1, 2, 3});
            }
        }
        shadowOf(_activity).receiveResult(request.intent, resultCode, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the request so tests can check its action and extras.
        return request.intent;
    }

    @Test
    public void takesAPhotoAndEmailsIt() throws Exception {
        Launch.tap(_activity, "More");
        Launch.tap(_activity, "Send a photo");
        Launch.tap(_activity, "Take a photo");
        Intent capture = camera(Activity.RESULT_OK);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        assertTrue(Launch.screenTexts(_activity).toString(), Launch.screenTexts(_activity).contains("Photo 1"));

        Launch.tap(_activity, "E-mail");
        Intent email = shadowOf(_activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("image/jpeg", email.getType());
        assertEquals("A photo for the studio", email.getStringExtra(Intent.EXTRA_SUBJECT));
        // The e-mailed attachment is the same URI the camera was told to write to.
        assertEquals(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT), email.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(Uri.parse("content://com.quavaren.wallaby.fileprovider/recordings/24/photo_1.jpg"),
                email.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    private List<String> showMediaType(int mediaType) {
        // Feature id 40 names the recordings folder; duration_video 15 and save_videos 1 are what
        // the video test checks.
        JsonObject json = JsonParser.parseString("{\"id\": 40, \"name\": \"Media\", \"type\": 23, \"settings\": "
                + "{\"media_type\": " + mediaType + ", \"duration_video\": 15, \"save_videos\": 1}}").getAsJsonObject();
        // Selecting the feature shows its screen, with the activity passed for both parameters;
        // idling lets the fragment appear before the texts are read.
        Feature.newFeature(json).onSelected(_activity, _activity);
        shadowOf(Looper.getMainLooper()).idle();
        return Launch.screenTexts(_activity);
    }

    @Test
    public void mediaTypeBitsOfferPhotosAndVideos() {
        // media_type is read as bits: 1 offers photos only, 2 videos only, 3 both.
        List<String> texts = showMediaType(1);
        assertTrue(texts.contains("Take a photo"));
        assertFalse(texts.contains("Record a video"));
        texts = showMediaType(2);
        assertFalse(texts.contains("Take a photo"));
        assertTrue(texts.contains("Record a video"));
        texts = showMediaType(3);
        assertTrue(texts.contains("Take a photo") && texts.contains("Record a video"));
    }

    @Test
    public void aCancelledVideoLeavesNoFileAndOnlyTheVideoCountIsKept() throws Exception {
        showMediaType(2);
        Launch.tap(_activity, "Record a video");
        // duration_video 15 reaches the capture intent as EXTRA_DURATION_LIMIT.
        assertEquals(15, camera(Activity.RESULT_OK).getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0));
        Launch.tap(_activity, "Record a video");
        camera(Activity.RESULT_CANCELED);
        // After one saved and one cancelled video the folder still holds a single file.
        assertEquals(1, new File(_activity.getFilesDir(), "recordings/40").list().length);
        Launch.tap(_activity, "Record a video");
        camera(Activity.RESULT_OK);
        List<String> texts = Launch.screenTexts(_activity);
        // With save_videos 1, the third capture, which is the second success, replaces the first,
        // so only Video 2 is listed.
        assertTrue(texts.toString(), texts.contains("Video 2"));
        assertFalse(texts.contains("Video 1"));
    }

    @Test
    public void withoutACameraAppTheScreenSaysSoAndKeepsNoFile() {
        // checkActivities(true) makes starting an activity that no app resolves fail, as on a
        // device without a camera app.
        shadowOf(_activity.getApplication()).checkActivities(true);
        showMediaType(1);
        Launch.tap(_activity, "Take a photo");
        AlertDialogFragment dialog = (AlertDialogFragment) _activity.getSupportFragmentManager().findFragmentByTag("feature_dialog");
        assertEquals(_activity.getString(R.string.record_media_no_camera),
                ((TextView) dialog.getDialog().findViewById(android.R.id.message)).getText().toString());
        // The folder exists but is empty, so nothing was kept for the capture that never ran.
        assertEquals(0, new File(_activity.getFilesDir(), "recordings/40").list().length);
    }
}
