/*
 * Checks that Installation.getIdentifier returns a 36-character value, gives the same value on a
 * second call, and has written that value as the whole content of the file named installation in
 * the app's files directory.
 */
package com.quavaren.wallaby.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class InstallationTest {

    @Test
    public void identifierIsStoredOnceAndReused() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String first = Installation.getIdentifier(context);
        assertEquals(36, first.length());
        assertEquals(first, Installation.getIdentifier(context));
        File file = new File(context.getFilesDir(), "installation");
        assertEquals(first, new String(Files.readAllBytes(file.toPath())));
    }
}
