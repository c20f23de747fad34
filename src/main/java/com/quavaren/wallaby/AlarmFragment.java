/*
 * Shows a time picker and radio list of alarm audio: the passed streams, followed by the feature's
 * additional audio. Set stores the time, url and name in the default shared preferences and
 * schedules an alarm-clock broadcast to AlarmReceiver. Clear cancels that broadcast and removes
 * the stored time. showStatus reads only the preferences, so the status reflects what was last
 * stored even after the fragment is re-created. getNextTime and getAlarmIntent are static and
 * package-visible.
 */
package com.quavaren.wallaby;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.quavaren.wallaby.data.AlarmAudio;
import com.quavaren.wallaby.feature.Alarm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Sets the wake-up alarm: a time of day and the audio to wake to, a stream of the app's players
 * or one of the feature's additional audio entries. AlarmManager fires AlarmReceiver then.
 */
public class AlarmFragment extends Fragment {

    private static final String ARG_FEATURE = "feature";
    private static final String ARG_STREAMS = "streams";
    /**
     * Package-visible preference keys; a missing or zero time means no alarm is set.
     */
    static final String PREFS_ALARM_TIME = "com.quavaren.wallaby.ALARM_TIME";
    static final String PREFS_ALARM_URL = "com.quavaren.wallaby.ALARM_URL";
    static final String PREFS_ALARM_NAME = "com.quavaren.wallaby.ALARM_NAME";

    private SharedPreferences _preferences;
    private TextView _statusView;

    /**
     * The streams go in as a Serializable ArrayList and are read back with an unchecked cast in
     * onCreateView.
     */
    public static AlarmFragment newInstance(Alarm feature, ArrayList<AlarmAudio> streams) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_FEATURE, feature);
        args.putSerializable(ARG_STREAMS, streams);
        AlarmFragment fragment = new AlarmFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The next time the clock shows hour:minute, today or tomorrow.
     */
    static long getNextTime(long now, int hour, int minute) {
        // Uses the default time zone, so hour and minute are local wall-clock time.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // With now at 07:30, an alarm at 08:00 stays today, while one at 07:00 or exactly 07:30
        // moves to tomorrow; the <= keeps an alarm from firing at once.
        if (calendar.getTimeInMillis() <= now) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return calendar.getTimeInMillis();
    }

    static PendingIntent getAlarmIntent(Context context) {
        // The same component intent and request code 0 give a matching PendingIntent on every
        // call, so cancel finds what setAlarmClock scheduled and a new alarm replaces the old one;
        // FLAG_IMMUTABLE states the mutability that recent Android versions require.
        return PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Alarm feature = getArguments().getParcelable(ARG_FEATURE);
        // Copied so that appending the additional audio leaves the argument list unchanged.
        final List<AlarmAudio> audio = new ArrayList<>((ArrayList<AlarmAudio>) getArguments().getSerializable(ARG_STREAMS));
        audio.addAll(feature.getAdditionalAudio());
        _preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        View view = inflater.inflate(R.layout.alarm, container, false);
        view.setBackgroundColor(feature.getBackgroundColor());
        final TimePicker timePicker = view.findViewById(R.id.alarm_time);
        timePicker.setIs24HourView(DateFormat.is24HourFormat(getActivity()));
        final RadioGroup audioGroup = view.findViewById(R.id.alarm_audio);
        for (int i = 0; i < audio.size(); i++) {
            RadioButton button = new RadioButton(getActivity());
            // Ids start at 1 because RadioGroup reports -1 for no selection; id i + 1 maps back to
            // index id - 1, e.g. id 3 is audio.get(2).
            button.setId(i + 1);
            button.setText(audio.get(i).getName());
            button.setTextColor(feature.getForegroundColor());
            audioGroup.addView(button);
        }
        if (!audio.isEmpty()) {
            // Preselects the first entry; with an empty list nothing is checked.
            audioGroup.check(1);
        }
        _statusView = view.findViewById(R.id.alarm_status);
        _statusView.setTextColor(feature.getHeaderColor());
        Button setButton = view.findViewById(R.id.alarm_set);
        setButton.setTextColor(feature.getHighlightColor());
        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing checked gives -1, so Set does nothing when the list is empty.
                if (audioGroup.getCheckedRadioButtonId() > 0) {
                    setAlarm(getNextTime(System.currentTimeMillis(), timePicker.getCurrentHour(), timePicker.getCurrentMinute()),
                            audio.get(audioGroup.getCheckedRadioButtonId() - 1));
                }
            }
        });
        Button clearButton = view.findViewById(R.id.alarm_clear);
        clearButton.setTextColor(feature.getHighlightColor());
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE)).cancel(getAlarmIntent(getActivity()));
                // Only the time is removed; the url and name remain, but showStatus treats the
                // missing time as off.
                _preferences.edit().remove(PREFS_ALARM_TIME).apply();
                showStatus();
            }
        });
        showStatus();
        return view;
    }

    private void setAlarm(long time, AlarmAudio audio) {
        // Preferences are written before scheduling; setAlarmClock schedules a user-visible alarm
        // with no show intent, replacing any earlier one through the shared PendingIntent.
        _preferences.edit().putLong(PREFS_ALARM_TIME, time).putString(PREFS_ALARM_URL, audio.getUrl())
                .putString(PREFS_ALARM_NAME, audio.getName()).apply();
        ((AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE))
                .setAlarmClock(new AlarmManager.AlarmClockInfo(time, null), getAlarmIntent(getActivity()));
        showStatus();
    }

    private void showStatus() {
        // The default of 0 shows alarm_off; otherwise the time is formatted in the device's 12- or
        // 24-hour style, followed by the stored audio name.
        long time = _preferences.getLong(PREFS_ALARM_TIME, 0);
        _statusView.setText(time == 0 ? getString(R.string.alarm_off) : getString(R.string.alarm_set_for,
                DateFormat.getTimeFormat(getActivity()).format(time), _preferences.getString(PREFS_ALARM_NAME, null)));
    }
}
