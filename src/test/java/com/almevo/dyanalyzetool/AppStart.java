/*
 * Drives the app's start under Robolectric against a running config server and prints what the
 * user ends up seeing. AppTest shares launch and idleUntil. The config answer comes back on an
 * OkHttp thread and is posted to the main looper, so the looper has to be idled before the app's
 * callback runs.
 */
package com.almevo.dyanalyzetool;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

// The app's start as a device runs it: mvn test -Dtest=AppStart -Dport=PORT, the config server's port.
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // This allows at most 200 rounds of 50 ms, about 10 seconds, and returns quietly on
        // timeout, so callers learn of it only through their own checks.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
    }

    // Starts LaunchActivity and idles the main looper until the config answer has arrived.
    static LaunchActivity launch() throws InterruptedException {
        LaunchActivity activity = Robolectric.setupActivity(LaunchActivity.class);
        // A toast, a dialog or a started activity, any of them, counts as the answer having been
        // handled.
        idleUntil(() -> ShadowToast.getLatestToast() != null || ShadowDialog.getLatestDialog() != null
                || shadowOf(activity).peekNextStartedActivity() != null);
        return activity;
    }

    @Test
    public void start() throws Exception {
        // Plain HTTP requests go through a proxy at the given port, so the app's config URL
        // reaches the local server whatever host it names.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", System.getProperty("port"));
        Activity front = launch();
        // launch only peeked, so its Intent is still queued. Each started Intent is built into an
        // activity that becomes the front one, until an activity starts nothing more.
        for (Intent next; (next = shadowOf(front).getNextStartedActivity()) != null; ) {
            front = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        System.out.println(front.getClass().getSimpleName() + ": " + ShadowView.innerText(front.getWindow().getDecorView()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null) {
            System.out.println("dialog: " + ShadowView.innerText(dialog.getWindow().getDecorView()));
        }
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
    }
}
