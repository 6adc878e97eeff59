/*
 * Polls a condition every 10 ms for up to 10 seconds, and fails the test with "timed out" when the
 * deadline passes. It idles the Robolectric main looper between polls so callbacks posted there by
 * worker threads run.
 */
package com.ralvalor.testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Waits for work done on other threads, running the main looper meanwhile. */
public final class Waits {

    private Waits() {
    }

    public static void until(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static void await(CountDownLatch latch) throws InterruptedException {
        // The latch is polled through until, rather than by blocking on it, so the main looper
        // keeps running.
        until(() -> latch.getCount() == 0);
    }
}
