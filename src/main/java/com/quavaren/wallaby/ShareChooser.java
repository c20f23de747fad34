/*
 * Builds a plain-text send intent from a Shareable, with its subject and text, and starts it
 * through the system chooser so the user picks the receiving app.
 */
package com.quavaren.wallaby;

import android.content.Context;
import android.content.Intent;

import com.quavaren.wallaby.data.Shareable;

/**
 * Shares a Shareable through the system's chooser of ACTION_SEND apps.
 */
public class ShareChooser {

    public static void share(Context context, Shareable shareable) {
        String text = shareable.getFullMessage();
        // The link goes after the message and a space, or stands alone when there is no message;
        // with neither, the text extra is null.
        if (shareable.getLink() != null) {
            text = text == null ? shareable.getLink() : text + " " + shareable.getLink();
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, shareable.getSubject());
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_choose)));
    }
}
