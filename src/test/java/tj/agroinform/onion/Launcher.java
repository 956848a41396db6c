/*
 * Keeps a stack of activity controllers, topmost in front. Each one-second step sleeps so
 * background threads can work, advances the main looper's clock, then opens every activity the app
 * started, covering the current one. After that it pops finishing activities and resumes the one
 * beneath, and it prints the top screen whenever it changes. The run ends after RUN_SECONDS steps
 * or as soon as the stack is empty.
 */
package tj.agroinform.onion;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import pl.droidsonroids.gif.GifImageView;

/**
 * The app's start on the Android host: opens the manifest's launcher activity and runs about five
 * minutes of app time, starting the activities that the app starts and printing what each screen
 * shows. Not a test: the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    private static final Duration STEP = Duration.ofSeconds(1);
    /**
     * 310 steps of one second.
     */
    private static final long RUN_SECONDS = 5 * 60 + 10;

    @Test
    public void start() throws Exception {
        // Sends Robolectric's captured log lines, the app's debug lines included, to standard
        // output.
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
        stack.push(open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())));
        Activity shown = null;
        for (long second = 0; second < RUN_SECONDS && !stack.isEmpty(); second++) {
            // The looper's clock moves only through idleFor, so background threads need this real
            // time to finish their part of each step.
            Thread.sleep(100); // the app's background work
            shadowOf(Looper.getMainLooper()).idleFor(STEP);
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                // An intent without a component names no activity class to build, so it is only
                // printed, with its data URI.
                if (next.getComponent() == null) {
                    System.out.println("[" + (second + 1) + " s] opens outside the app: " + next.getData());
                    continue;
                }
                ActivityController<? extends Activity> current = stack.peek();
                // The covered activity is paused and stopped; if it had already called finish, it
                // is destroyed and dropped rather than kept beneath.
                current.pause().stop();
                if (current.get().isFinishing()) {
                    stack.pop().destroy();
                }
                stack.push(open(next));
            }
            // Pops every finishing activity from the top and restarts the next one down each time,
            // as the back stack would.
            while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
                stack.pop().pause().stop().destroy();
                if (!stack.isEmpty()) {
                    stack.peek().restart().resume();
                }
            }
            // Prints only on a change of the top activity; the extra idle runs its posted work
            // first, so describe sees the result.
            if (!stack.isEmpty() && stack.peek().get() != shown) {
                shown = stack.peek().get();
                shadowOf(Looper.getMainLooper()).idle();
                System.out.println("[" + (second + 1) + " s] " + describe(shown));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static ActivityController<? extends Activity> open(Intent intent) throws ClassNotFoundException {
        // The intent must carry a component here, which the caller checks; setup runs create,
        // start and resume.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    private static String describe(Activity activity) {
        String screen = "screen " + activity.getClass().getSimpleName();
        if (activity instanceof MainActivity) {
            WebView webView = activity.findViewById(R.id.webview);
            View banner = activity.findViewById(R.id.adView);
            // getLastLoadedUrl is the last URL handed to the WebView, so a javascript: call can
            // appear here.
            return screen + ": page " + shadowOf(webView).getLastLoadedUrl() + ", banner "
                    + (banner.getVisibility() == View.VISIBLE ? "visible" : "hidden");
        }
        ImageView image = activity.findViewById(R.id.ads_image);
        // An activity without the ads_image view has set no layout; its extra is printed to show
        // which ad it got.
        if (image == null) {
            return screen + ": no layout (" + activity.getIntent().getStringExtra("selectedAd") + ")";
        }
        // The size is the drawable's intrinsic width and height in pixels, or none when no
        // drawable is set.
        return screen + ": layout " + (image instanceof GifImageView ? "activity_advertising_gif" : "activity_advertising")
                + ", image " + (image.getDrawable() == null ? "none" : image.getDrawable().getIntrinsicWidth() + "x"
                + image.getDrawable().getIntrinsicHeight()) + " from " + activity.getIntent().getStringExtra("selectedAd");
    }
}
