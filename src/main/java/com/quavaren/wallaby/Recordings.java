package com.quavaren.wallaby;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavaren.wallaby.feature.Feature;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * What the record screens share: the numbered files a record feature keeps in its own folder
 * (shared with other apps through the FileProvider of xml/record_paths), their rows on screen,
 * and sending one by e-mail.
 */
final class Recordings {

    private static final String FOLDER = "recordings";

    private Recordings() {
    }

    static File getFolder(Context context, Feature feature) {
        File folder = new File(new File(context.getFilesDir(), FOLDER), String.valueOf(feature.getId()));
        folder.mkdirs();
        return folder;
    }

    /**
     * The files named prefix + number + extension, oldest (lowest number) first.
     */
    static List<File> list(File folder, final String prefix) {
        List<File> files = new ArrayList<>();
        File[] all = folder.listFiles();
        for (File file : all != null ? all : new File[0]) {
            if (file.getName().startsWith(prefix)) {
                files.add(file);
            }
        }
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return getNumber(a, prefix) - getNumber(b, prefix);
            }
        });
        return files;
    }

    static int getNumber(File file, String prefix) {
        String name = file.getName();
        return Integer.parseInt(name.substring(prefix.length(), name.lastIndexOf('.')));
    }

    /**
     * The file for the next recording: numbered one above the newest.
     */
    static File next(File folder, String prefix, String extension) {
        List<File> files = list(folder, prefix);
        int number = files.isEmpty() ? 1 : getNumber(files.get(files.size() - 1), prefix) + 1;
        return new File(folder, prefix + number + extension);
    }

    /**
     * Deletes the oldest files beyond the count to keep; the newest is always kept.
     */
    static void keep(File folder, String prefix, int count) {
        List<File> files = list(folder, prefix);
        for (int i = 0; i < files.size() - Math.max(count, 1); i++) {
            files.get(i).delete();
        }
    }

    static Uri getUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /**
     * Offers the file to the e-mail apps, to the feature's address with its subject and message.
     */
    static void email(Context context, File file, String type, String address, String subject, String message) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] {address});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        intent.putExtra(Intent.EXTRA_STREAM, getUri(context, file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.feature_send_email_choose)));
    }

    /**
     * Colours the screen and shows the feature's directions and disclaimer.
     */
    static void showScreen(View screen, int headerColor, int foregroundColor, int backgroundColor,
                           String directions, String disclaimer) {
        screen.setBackgroundColor(backgroundColor);
        TextView directionsView = screen.findViewById(R.id.record_directions);
        directionsView.setText(directions);
        directionsView.setTextColor(headerColor);
        TextView disclaimerView = screen.findViewById(R.id.record_disclaimer);
        disclaimerView.setText(disclaimer);
        disclaimerView.setTextColor(foregroundColor);
    }

    static Button styleButton(View button, StateListDrawable background, ColorStateList textColor) {
        button.setBackground(background);
        ((Button) button).setTextColor(textColor);
        return (Button) button;
    }

    /**
     * Adds a row with the name of a file to the list; its play and e-mail buttons are the caller's.
     */
    static View addRow(LinearLayout list, String name, int textColor) {
        View row = LayoutInflater.from(list.getContext()).inflate(R.layout.record_row, list, false);
        TextView nameView = row.findViewById(R.id.record_row_name);
        nameView.setText(name);
        nameView.setTextColor(textColor);
        list.addView(row);
        return row;
    }
}
