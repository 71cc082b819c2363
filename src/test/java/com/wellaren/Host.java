/*
 * Test helpers: one starts the StandInServer on the port of the forum_server_url resource. The
 * other drives Robolectric's main looper while background threads run, so that results they post
 * get delivered.
 */
package com.wellaren;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.how.to.be.saved.R;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import server.StandInServer;

/** The host's part in tests and the example: the stand-in server, and running the main looper. */
public final class Host {
    private Host() {
    }

    /** Starts the stand-in server on the port of the settings' server URL. */
    public static HttpServer startServer() throws IOException {
        String url = RuntimeEnvironment.getApplication().getString(R.string.forum_server_url);
        // The caller owns the returned server and stops it, as Start and AuthActivityTest do in
        // their finally blocks.
        return StandInServer.start(Uri.parse(url).getPort());
    }

    /** Runs the main looper, with background work going on, until the condition holds (5 s at most). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            // Each round first runs the tasks queued on the main looper, such as a
            // BackgroundTask's onPostExecute, and only then checks the condition. So a condition
            // met in the last round still passes.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting");
            }
            // The 10 ms pause lets background threads make progress between rounds.
            Thread.sleep(10);
        }
    }
}
