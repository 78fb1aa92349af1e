package arz.comone;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** Polls a condition, idling the main looper between 20 ms sleeps, until it holds or the time runs out. */
public final class TestWait {
    private TestWait() {
    }

    public static void until(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within " + timeoutMs + " ms");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
    }
}
