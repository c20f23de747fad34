/*
 * Gives the app installation a random UUID string that is stored in a file under the app's files
 * directory and cached in a static field after the first read. getIdentifier creates the file when
 * it is absent, reads it back, and rewrites it with a fresh UUID if the text read is empty, so
 * later calls return the same value while the file stays in place.
 */
package com.quavaren.wallaby.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class Installation {

    private static final String FILE_NAME = "installation";

    /**
     * volatile so that the unsynchronized first check sees a value published by another thread
     * inside the lock.
     */
    private static volatile String __identifier = null;

    public static String getIdentifier(Context context) {
        String value = __identifier;

        if (value == null) {
            synchronized (Installation.class) {
                // Checked again under the lock so that two threads racing past the first check
                // create and read the file only once.
                value = __identifier;
                if (value == null) {
                    File file = new File(context.getFilesDir(), FILE_NAME);
                    try {
                        if (!file.exists()) {
                            writeInstallationFile(file);
                        }

                        value = readInstallationFile(file);
                        __identifier = value;

                        if (TextUtils.isEmpty(value)) {
                            writeInstallationFile(file);
                            value = readInstallationFile(file);
                            __identifier = value;
                        }
                    } catch (Exception e) {
                        // Any IO failure reaches the caller as an unchecked RuntimeException
                        // wrapping the cause.
                        throw new RuntimeException(e);
                    }
                }
            }
        }

        return value;
    }

    private Installation() {
        super();
        throw new UnsupportedOperationException(
                "Instantiation of this class is not allowed.");
    }

    private static String readInstallationFile(File installation) throws IOException {
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(installation, "r");
            // The whole file is read in one pass, with the file length sizing the buffer.
            byte[] bytes = new byte[(int) raf.length()];
            raf.readFully(bytes);
            return new String(bytes);
        } finally {
            if (raf != null) {
                raf.close();
            }
        }

    }

    private static void writeInstallationFile(File installation) throws IOException {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(installation);
            String id = UUID.randomUUID().toString();
            out.write(id.getBytes());
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }
}
