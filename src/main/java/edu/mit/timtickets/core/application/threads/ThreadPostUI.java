/*
 * Queues runnables to run later on the Android main thread, through a Handler bound to the main
 * Looper.
 */
package edu.mit.timtickets.core.application.threads;

import android.os.Handler;
import android.os.Looper;

public class ThreadPostUI {

    private final Handler uiHandler;

    public ThreadPostUI() {
        uiHandler = getMainHandler();
    }

    public void post(Runnable runnable) {
        uiHandler.post(runnable);
    }

    protected Handler getMainHandler() {
        return new Handler(Looper.getMainLooper());
    }
}
