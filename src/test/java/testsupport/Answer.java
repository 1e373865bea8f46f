package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.apache.cordova.CallbackContext;

/** The page's side of a plug-in call: keeps the answer that the plug-in sends. */
public class Answer extends CallbackContext {
    public volatile Boolean success;
    public volatile Object message;

    @Override
    protected void sendResult(boolean success, Object message) {
        this.message = message;
        // Set after message, so a thread that sees success also sees message.
        this.success = success;
    }

    /** Waits, running the main looper, until the plug-in has answered. */
    public Answer await() {
        until(() -> success != null);
        return this;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void until(BooleanSupplier condition) {
        // Wall-clock deadline of ten seconds from the first call.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Runs posted main-looper work, then sleeps so background threads can progress.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
