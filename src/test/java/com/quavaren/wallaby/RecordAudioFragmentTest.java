/*
 * Drives the record-a-message screen, reached through More and Record a message, covering
 * recording, playback, e-mail sharing, the microphone permission flow and the cap on saved
 * messages. setUp clears FileProvider's static root cache and builds a fresh MainActivity before
 * each test. Each test then taps buttons by label and advances the main looper so timers and
 * callbacks run. grantMicrophone and answerMicrophoneRequest decide whether RECORD_AUDIO is held,
 * and recordings land under recordings/23 in the app's files directory, where the tests count them
 * and use them as media sources.
 */
package com.quavaren.wallaby;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.TextView;

import com.jacobsmedia.view.AlertDialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RecordAudioFragmentTest {

    private MainActivity _activity;

    @Before
    public void setUp() {
        // FileProvider keeps its roots per authority for the process; each test has other folders.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        _activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Launch.tap(_activity, "More");
        Launch.tap(_activity, "Record a message");
    }

    /**
     * Grants RECORD_AUDIO on the application shadow, so a later check by the screen finds the
     * permission held.
     */
    private void grantMicrophone() {
        shadowOf(_activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @Test
    public void recordsAMessageForTheDurationPlaysItAndEmailsIt() {
        grantMicrophone();
        Launch.tap(_activity, "Record");
        // Right after the tap the button reads Stop, showing that recording began; a failure
        // message lists every text on the screen.
        assertTrue(Launch.screenTexts(_activity).toString(), Launch.screenTexts(_activity).contains("Stop"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After one second the counter reads 29, so it counts down from 30 in one-second ticks.
        assertTrue(Launch.screenTexts(_activity).toString(), Launch.screenTexts(_activity).contains("29"));
        // The countdown ends the recording: a tick is a second, give or take the looper's frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        List<String> texts = Launch.screenTexts(_activity);
        // Once the countdown runs out, the first recording is listed as Message 1, the button is
        // back to Record and the counter shows 30 again.
        assertTrue(texts.toString(), texts.contains("Message 1"));
        assertTrue(texts.contains("Record"));
        assertTrue(texts.contains("30"));

        // The recording's file under the files directory; its folder and name match the path in
        // the share URI checked below.
        File message = new File(_activity.getFilesDir(), "recordings/23/message_1.m4a");
        // Gives the shadow media player a 2000 ms length for this file, so playback ends within
        // the two seconds idled below and Stop goes away.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(message.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        Launch.tap(_activity, "Play");
        assertTrue(Launch.screenTexts(_activity).contains("Stop"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(Launch.screenTexts(_activity).contains("Stop"));

        Launch.tap(_activity, "E-mail");
        // The E-mail tap starts a chooser that wraps the ACTION_SEND intent, which is taken out of
        // EXTRA_INTENT.
        Intent chooser = shadowOf(_activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("audio/mp4", email.getType());
        assertArrayEquals(new String[] {"studio@wallaby.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("A message for the studio", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Recorded in the app", email.getStringExtra(Intent.EXTRA_TEXT));
        // The attachment is a FileProvider content URI whose path mirrors
        // recordings/23/message_1.m4a, not a file URI.
        assertEquals(Uri.parse("content://com.quavaren.wallaby.fileprovider/recordings/23/message_1.m4a"),
                email.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /**
     * Answers the app's request for the microphone as the system's permission screen does.
     */
    private void answerMicrophoneRequest(int result) {
        // Takes the permission request the screen launched and checks that it asks for
        // RECORD_AUDIO alone.
        ShadowActivity.IntentForResult request = shadowOf(_activity).getNextStartedActivityForResult();
        String[] names = request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO}, names);
        // Granting on the shadow first makes the actual permission state agree with the result
        // delivered next.
        if (result == PackageManager.PERMISSION_GRANTED) {
            grantMicrophone();
        }
        // Delivers the result with the extras the system's request screen uses, one result for
        // each requested name, then idles so the screen handles it.
        shadowOf(_activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {result}));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void asksForTheMicrophoneAndRecordsOnlyOnceItIsGranted() {
        Launch.tap(_activity, "Record");
        answerMicrophoneRequest(PackageManager.PERMISSION_DENIED);
        // A denial shows the no-permission text in the dialog tagged feature_dialog, and after it
        // is dismissed recording has not started.
        AlertDialogFragment dialog = (AlertDialogFragment) _activity.getSupportFragmentManager().findFragmentByTag("feature_dialog");
        assertEquals(_activity.getString(R.string.record_audio_no_permission),
                ((TextView) dialog.getDialog().findViewById(android.R.id.message)).getText().toString());
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Launch.screenTexts(_activity).contains("Stop"));

        // A second tap asks again, and this time the grant starts recording at once.
        Launch.tap(_activity, "Record");
        answerMicrophoneRequest(PackageManager.PERMISSION_GRANTED);
        assertTrue(Launch.screenTexts(_activity).contains("Stop"));
    }

    @Test
    public void keepsOnlyTheSaveCountOfNewestMessages() {
        grantMicrophone();
        // Four recordings of two seconds each, every one stopped by hand long before the 30-second
        // countdown ends.
        for (int i = 0; i < 4; i++) {
            Launch.tap(_activity, "Record");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Launch.tap(_activity, "Stop");
        }
        List<String> texts = Launch.screenTexts(_activity);
        // Only the three newest are kept: Message 1 is gone from the list and the folder holds
        // three files, so the oldest file is deleted, not just hidden.
        assertFalse(texts.toString(), texts.contains("Message 1"));
        assertTrue(texts.contains("Message 2") && texts.contains("Message 3") && texts.contains("Message 4"));
        assertEquals(3, new File(_activity.getFilesDir(), "recordings/23").list().length);
    }
}
