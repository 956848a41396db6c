package tj.agroinform.onion;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.BackendServer;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;

/**
 * Runs the backend's stand-in (stubs/backend) during a test, and lets the app's background work run.
 */
public class Backend extends ExternalResource {
    /**
     * The data folder path is relative to the working directory.
     */
    private final BackendServer server = new BackendServer(new File("stubs/backend-data"));

    @Override
    protected void before() throws Exception {
        server.start();
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Runs the main looper while background threads work, until the condition holds (10 s at most). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 100 rounds of 100 ms give 10 s. Idling runs what background threads posted to the main
        // looper.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the time ran out before the condition held.
        assertTrue(condition.getAsBoolean());
    }

    /** Gives background work whose end shows nowhere a second and a half to finish. */
    static void settle() throws InterruptedException {
        // 15 × 100 ms = 1.5 s.
        for (int i = 0; i < 15; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
