/*
 * Each execute call runs doInBackground on a new thread, then hands its result to onPostExecute
 * through a Handler on the main looper, whatever thread called execute. status moves from PENDING
 * to RUNNING to FINISHED.
 */
package com.wellaren.task;

import android.os.Handler;
import android.os.Looper;

/**
 * Work off the main thread: onPreExecute runs on the caller's thread, doInBackground on a thread
 * of its own, and onPostExecute with its result back on the main thread.
 */
public abstract class BackgroundTask {
    public enum Status { PENDING, RUNNING, FINISHED }

    public volatile Status status = Status.PENDING;

    public final void execute(Object... params) {
        status = Status.RUNNING;
        onPreExecute();
        // The Handler is bound to the main looper rather than the caller's, so onPostExecute
        // always runs on the main thread.
        final Handler mainThread = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Object result = doInBackground();
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        // status is set on the main thread just before onPostExecute runs;
                        // volatile makes the new value visible to other threads.
                        status = Status.FINISHED;
                        onPostExecute(result);
                    }
                });
            }
        }).start();
    }

    protected void onPreExecute() {
    }

    protected abstract Object doInBackground();

    protected void onPostExecute(Object result) {
    }

    protected void onCancelled() {
    }
}
