/*
 * Puts a recording handler in place as the JVM default, then starts the app and waits until
 * CrashHandler.get() is the default handler. It then passes a chained exception to that handler
 * directly. The test checks that exactly one .txt file appears under the external files folder
 * Crash, starting with device header lines and holding both exception messages. It also checks
 * that the same Throwable reaches the handler that was the default before the app started.
 */
package com.syvovio.superapp.utility;

import static com.syvovio.superapp.devcontrol.DevControlTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.syvovio.superapp.SuperApplictacion;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The crash file: once the user agreed to the privacy policy, an uncaught exception is written to Crash/ first. */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
    /**
     * Captured when the test instance is built, before the test replaces it.
     */
    private final Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restoreHandler() {
        // Restores the captured handler so later tests in this JVM do not keep the app's handler
        // or this test's lambda.
        Thread.setDefaultUncaughtExceptionHandler(before);
    }

    @Test
    public void uncaughtExceptionIsWrittenToACrashFileAndHandedOn() throws Exception {
        List<Throwable> system = new ArrayList<>();
        // Set before home(), so the app's handler takes this lambda as the one it hands on to;
        // assertSame below depends on this order.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> system.add(e));
        cloud();
        home();
        // The app installs its handler some time after start, not at once, so the test waits for
        // it.
        await(() -> Thread.getDefaultUncaughtExceptionHandler() == CrashHandler.get());

        IllegalStateException crash = new IllegalStateException("boom", new ArithmeticException("divide by zero"));
        // Called directly on the test thread instead of being thrown, so the thread keeps running
        // and the file can be checked afterwards.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

        File[] files = SuperApplictacion.get().getExternalFilesDir("Crash").listFiles();
        // Exactly one file: the Crash folder holds nothing from earlier in this test.
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".txt"));
        String text = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.startsWith("# Brand: "));
        assertTrue(text, text.contains("# App Version: "));
        assertTrue(text, text.contains("java.lang.IllegalStateException: boom"));
        assertTrue(text, text.contains("java.lang.ArithmeticException: divide by zero"));
        assertSame(crash, system.get(0));
    }
}
