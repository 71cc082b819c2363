/*
 * Every test goes through show. The server runs only around one activity's setup, its two seconds
 * of looper time and the print of its window's view tree, and is stopped in finally even when
 * setup throws.
 */
package com.wellaren;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.auth.AuthActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's example: starts an activity under Robolectric with the stand-in server running, lets
 * it load, and prints the texts on its screen. Run one with mvn test -Dtest=Start#mainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void mainActivity() throws Exception {
        show(MainActivity.class);
    }

    @Test
    public void authActivity() throws Exception {
        show(AuthActivity.class);
    }

    private static void show(Class<? extends Activity> activityClass) throws Exception {
        HttpServer server = Host.startServer();
        try {
            Activity activity = Robolectric.setupActivity(activityClass);
            long end = System.currentTimeMillis() + 2000;
            // The condition becomes true only after the two-second deadline, so waitFor keeps
            // idling the main looper for that long. This stays under waitFor's own five-second
            // limit.
            Host.waitFor(() -> System.currentTimeMillis() > end);
            System.out.println("== " + activityClass.getSimpleName());
            print(activity.getWindow().getDecorView());
        } finally {
            server.stop(0);
        }
    }

    private static void print(View view) {
        // A view that is GONE or INVISIBLE is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty text falls back to the hint, so an empty EditText prints its hint. A line
            // is printed only when the chosen text is non-null, prefixed with the view's own class
            // name, e.g. "Button: ...".
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null) {
                System.out.println(view.getClass().getSimpleName() + ": " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
