/*
 * Records microphone messages into numbered files of the feature's folder, plays them back one at
 * a time and sends them by e-mail. A tap on the record button either starts recording or, while
 * `_recorder` is set, stops it; `_countdown` ticks once a second on the main looper and stops the
 * recording itself when the ring reaches zero. Stopping releases the recorder, deletes a failed
 * file, prunes the folder to the feature's save count and rebuilds the list. Playback keeps one
 * `MediaPlayer` and the button of the row playing. `onPause` ends both recording and playback.
 */
package com.quavaren.wallaby;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.jacobsmedia.view.AlertDialogFragment;
import com.quavaren.view.ProgressRingController;
import com.quavaren.wallaby.feature.FeatureSupportInterface;
import com.quavaren.wallaby.feature.RecordAudio;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records a message of up to the feature's duration from the microphone, with a ring counting the
 * seconds left, keeps the feature's count of messages, plays them back and sends one by e-mail.
 */
public class RecordAudioFragment extends Fragment {

    private static final String TAG = RecordAudioFragment.class.getSimpleName();
    private static final String ARG_FEATURE = "feature";
    private static final String PREFIX = "message_";
    private static final String EXTENSION = ".m4a";
    private static final String TYPE = "audio/mp4";
    private static final int REQUEST_RECORD_AUDIO = 1;
    /**
     * Milliseconds between countdown ticks; the ring itself counts whole seconds.
     */
    private static final long SECOND = 1000;

    private final Handler _handler = new Handler(Looper.getMainLooper());
    /**
     * Each tick lowers the ring by one and schedules the next; with a duration of 30 the ring
     * reads 0 after the 30th tick, about 30 s after start, and the recording is stopped.
     */
    private final Runnable _countdown = new Runnable() {
        @Override
        public void run() {
            _ring.setProgress(_ring.getProgress() - 1);
            if (_ring.getProgress() > 0) {
                _handler.postDelayed(this, SECOND);
            } else {
                stopRecording();
            }
        }
    };

    private RecordAudio _feature;
    private File _folder;
    private ProgressRingController _ring;
    private Button _recordButton;
    private LinearLayout _list;
    /**
     * Non-null exactly while a recording runs; the record button and `stopRecording` both test it.
     */
    private MediaRecorder _recorder;
    /**
     * The open stream whose descriptor the recorder writes to; it is closed only after the
     * recorder is released.
     */
    private FileOutputStream _recording;
    private File _recordingFile;
    private MediaPlayer _player;
    /**
     * The row button of the message playing, or null; `play` compares against it to tell "stop
     * this one" from "play another".
     */
    private Button _playingButton;

    public static RecordAudioFragment newInstance(RecordAudio feature) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_FEATURE, feature);
        RecordAudioFragment fragment = new RecordAudioFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Relies on `newInstance` having put the feature into the arguments.
        _feature = getArguments().getParcelable(ARG_FEATURE);
        _folder = Recordings.getFolder(getActivity(), _feature);
        View view = inflater.inflate(R.layout.record_audio, container, false);
        Recordings.showScreen(view, _feature.getHeaderColor(), _feature.getForegroundColor(),
                _feature.getBackgroundColor(), _feature.getDirections(), _feature.getDisclaimer());

        _ring = new ProgressRingController(view.findViewById(R.id.record_audio_ring),
                R.id.record_audio_progress, R.id.record_audio_seconds, false);
        _ring.setTextColor(_feature.getForegroundColor());
        _ring.setProgressColors(_feature.getDefaultButtonBackgroundColor(), _feature.getForegroundColor());
        // Max and progress both start at the duration, so the ring shows all seconds left before
        // recording.
        _ring.setMax(_feature.getDuration());
        _ring.setProgress(_feature.getDuration());

        _recordButton = Recordings.styleButton(view.findViewById(R.id.record_audio_record),
                _feature.getButtonBackgroundDrawable(), _feature.getButtonTextColor());
        _recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_recorder != null) {
                    stopRecording();
                } else if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO)
                        == PackageManager.PERMISSION_GRANTED) {
                    startRecording();
                } else {
                    // Asking through the fragment sends the answer to this fragment's
                    // `onRequestPermissionsResult`, which starts recording when granted.
                    requestPermissions(new String[] {Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
                }
            }
        });
        _list = view.findViewById(R.id.record_list);
        showMessages();
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // No results: the request was interrupted, and nothing was answered.
        if (requestCode != REQUEST_RECORD_AUDIO || grantResults.length == 0) {
            return;
        }
        // Only one permission is asked for, so the first result is the answer.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startRecording();
        } else {
            ((FeatureSupportInterface) getActivity()).showFeatureDialogFragment(_feature,
                    AlertDialogFragment.newInstance(R.string.record_audio_no_permission, false));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // A recording cut short by leaving the screen is kept, as long as the recorder stops
        // cleanly.
        stopRecording();
        stopPlaying();
    }

    private void startRecording() {
        // Playback is stopped first so the player and the recorder never run together.
        stopPlaying();
        // The file is numbered one above the newest, e.g. `message_3.m4a` newest gives
        // `message_4.m4a`.
        _recordingFile = Recordings.next(_folder, PREFIX, EXTENSION);
        try {
            _recording = new FileOutputStream(_recordingFile);
            _recorder = new MediaRecorder();
            // `MediaRecorder` needs source, then format, then encoder and output, before `prepare`
            // and `start`; another order throws.
            _recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            _recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            _recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            _recorder.setOutputFile(_recording.getFD());
            _recorder.prepare();
            _recorder.start();
        } catch (IOException | RuntimeException e) {
            // Any failing step ends here: `endRecording(false)` releases what was built, deletes
            // the file, and resets the button and ring.
            Log.e(TAG, "Cannot record", e);
            endRecording(false);
            return;
        }
        _recordButton.setText(R.string.record_audio_stop);
        // The first tick comes a second after recording starts.
        _handler.postDelayed(_countdown, SECOND);
    }

    private void stopRecording() {
        if (_recorder == null) {
            return;
        }
        // Cancels the pending tick so the countdown does not run on after recording stops.
        _handler.removeCallbacks(_countdown);
        boolean recorded = true;
        try {
            _recorder.stop();
        } catch (RuntimeException e) {
            // Stopped before any sound came in: there is no message.
            recorded = false;
        }
        endRecording(recorded);
        // Pruning comes after the file is closed, or deleted, so the count sees the final state;
        // with a save count of 3 and messages 1 to 4, `message_1` is deleted.
        Recordings.keep(_folder, PREFIX, _feature.getSaveCount());
        showMessages();
    }

    private void endRecording(boolean recorded) {
        // May run with no recorder or stream, when `startRecording` failed early.
        if (_recorder != null) {
            _recorder.release();
            _recorder = null;
        }
        try {
            if (_recording != null) {
                _recording.close();
            }
        } catch (IOException e) {
            // A stream that fails to close is treated like a failed recording, and its file is
            // deleted.
            recorded = false;
        }
        _recording = null;
        if (!recorded) {
            _recordingFile.delete();
        }
        _recordButton.setText(R.string.record_audio_record);
        // Refills the ring for the next recording.
        _ring.setProgress(_feature.getDuration());
    }

    private void showMessages() {
        // The list is rebuilt from the folder each time, so it reflects pruning and deletions.
        _list.removeAllViews();
        for (final File file : Recordings.list(_folder, PREFIX)) {
            // The row name uses the number in the file name, e.g. `message_4.m4a` gives 4.
            View row = Recordings.addRow(_list, getString(R.string.record_audio_name, Recordings.getNumber(file, PREFIX)),
                    _feature.getForegroundColor());
            Recordings.styleButton(row.findViewById(R.id.record_row_play), _feature.getButtonBackgroundDrawable(),
                    _feature.getButtonTextColor()).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    play(file, (Button) v);
                }
            });
            Recordings.styleButton(row.findViewById(R.id.record_row_send), _feature.getButtonBackgroundDrawable(),
                    _feature.getButtonTextColor()).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Recordings.email(getActivity(), file, TYPE, _feature.getEmailAddress(),
                            _feature.getEmailSubject(), _feature.getEmailMessage());
                }
            });
        }
    }

    /**
     * Plays the message, or stops it when it is the one playing.
     */
    private void play(File file, Button button) {
        // Tested before `stopPlaying`, which clears `_playingButton`.
        boolean playing = button == _playingButton;
        stopPlaying();
        if (playing) {
            return;
        }
        _player = new MediaPlayer();
        try {
            _player.setDataSource(file.getAbsolutePath());
            _player.prepare();
        } catch (IOException e) {
            Log.e(TAG, "Cannot play " + file, e);
            // Releases the player that failed to prepare; no button has been marked yet.
            stopPlaying();
            return;
        }
        _player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // When playback ends on its own, the player is released and the button reads
                // "play" again.
                stopPlaying();
            }
        });
        _player.start();
        // The button is marked only after playback starts, so a failed start leaves all buttons
        // reading "play".
        _playingButton = button;
        button.setText(R.string.record_audio_stop);
    }

    private void stopPlaying() {
        // Does nothing when nothing plays, so callers need not check first.
        if (_player != null) {
            _player.release();
            _player = null;
        }
        if (_playingButton != null) {
            _playingButton.setText(R.string.record_audio_play);
            _playingButton = null;
        }
    }
}
