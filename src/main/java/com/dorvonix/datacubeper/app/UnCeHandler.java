package com.dorvonix.datacubeper.app;

import android.util.Log;

/**
 * Handler of uncaught exceptions: logs the throwable, then hands it on to the handler that was in
 * place before, which ends the app.
 */
public class UnCeHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = UnCeHandler.class.getSimpleName();
    private BaseApplication application;
    private Thread.UncaughtExceptionHandler defaultHandler;

    public UnCeHandler(BaseApplication application) {
        this.application = application;
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(TAG, "uncaughtException: " + thread.getName(), ex);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            application.finishActivity();
        }
    }
}
