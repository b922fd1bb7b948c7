/*
 * Bridges the main-looper clock of these tests and the app's HTTP threads.
 */
package com.zenbefen.android.factory;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the main looper, 50 ms of its clock at a time, until the condition holds (HTTP replies
 * arrive from other threads).
 */
class TestSupport {

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Never fails: after 300 rounds it just returns, so callers assert afterwards.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }
}
