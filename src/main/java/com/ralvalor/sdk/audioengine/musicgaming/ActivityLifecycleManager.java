package com.ralvalor.sdk.audioengine.musicgaming;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import java.util.concurrent.TimeUnit;

/**
 * Counts started-but-not-stopped activities and tells the listener when the app goes from no
 * visible activity to one, or stays with none for two seconds.
 */
public class ActivityLifecycleManager {
    private static final long DELAY_BEFORE_PAUSE = TimeUnit.SECONDS.toMillis(2);

    private final Application application;
    private final Handler handler;
    private final Runnable runnable;
    private final Application.ActivityLifecycleCallbacks callbacks;
    private final ActivityLifecycleCallbacksListener listener;
    /**
     * Starts at 1 because registration is assumed to happen while an activity is visible; a
     * start/stop pair then brings it back to 0.
     */
    private int aliveActivityCounter;

    /**
     * @param context  Any Android context.
     * @param listener A listener to be notified when activity lifecycle status is modified.
     */
    public ActivityLifecycleManager(final Context context,
                                    final ActivityLifecycleCallbacksListener listener) {
        if (listener == null) {
            throw new NullPointerException("Listener cannot be null");
        }
        if (context == null) {
            throw new NullPointerException("Context cannot be null");
        }

        application = (Application) context.getApplicationContext();
        this.listener = listener;
        // Handler() binds to the calling thread's looper, so the manager must be built on a thread
        // that has one, normally the main thread.
        handler = new Handler();
        runnable = createRunnable();
        callbacks = createCallbacks();

        // When we register the application lifecycle callbacks,
        // At least one activity is visible
        aliveActivityCounter = 1;
    }

    /**
     * Register listening activities lifecycle
     */
    public void register() {
        // Unregistering first makes repeated register() calls leave exactly one registration
        // instead of counting every start and stop twice.
        application.unregisterActivityLifecycleCallbacks(callbacks);
        application.registerActivityLifecycleCallbacks(callbacks);
    }

    /**
     * Unregister listening activities lifecycle
     */
    public void unregister() {
        application.unregisterActivityLifecycleCallbacks(callbacks);
        // Drops a pending "no activity visible" callback so it cannot fire after unregistering.
        handler.removeCallbacksAndMessages(null);
    }

    private Application.ActivityLifecycleCallbacks createCallbacks() {
        return new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // No implementation, only started and stopped are required to count alive activity
            }

            @Override
            public void onActivityStarted(Activity activity) {
                incrementActivityCounter();
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // No implementation, only started and stopped are required to count alive activity
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // No implementation, only started and stopped are required to count alive activity
            }

            @Override
            public void onActivityStopped(Activity activity) {
                decrementActivityCounter();
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                // No implementation, only started and stopped are required to count alive activity
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // No implementation, only started and stopped are required to count alive activity
            }
        };
    }

    private void incrementActivityCounter() {
        // Cancels a pending pause, so an activity switch shorter than two seconds never reaches
        // onNoActivityVisible.
        handler.removeCallbacks(runnable);
        // Only the 0 to 1 transition notifies; starts while other activities are already visible
        // do not.
        if (aliveActivityCounter == 0) {
            listener.onActivityVisible();
        }
        aliveActivityCounter++;
    }

    private void decrementActivityCounter() {
        aliveActivityCounter--;
        // Pausing is delayed, not immediate: the 2000 ms timer runs only once the count reaches
        // exactly 0.
        if (aliveActivityCounter == 0) {
            startCounter();
        }
    }

    private void startCounter() {
        handler.postDelayed(runnable, DELAY_BEFORE_PAUSE);
    }

    private Runnable createRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                listener.onNoActivityVisible();
            }
        };
    }

    public interface ActivityLifecycleCallbacksListener {
        void onActivityVisible();

        void onNoActivityVisible();
    }
}
