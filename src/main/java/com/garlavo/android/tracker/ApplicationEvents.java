/*
 * Delivers activity started and stopped events to ApplicationUICallbacks listeners through one of
 * two strategies, chosen once when the class loads. On API 14 and above, listeners are wrapped and
 * registered with the Application's own lifecycle callbacks. Below that, they go into an
 * in-process ActivityLifecycleDispatcher, which only fans out the events passed to it. The static
 * methods forward to whichever strategy IMPL holds.
 */
package com.garlavo.android.tracker;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;

public final class ApplicationEvents {
    private ApplicationEvents() {}

    /**
     * Set once by the static initializer; every public static method goes through it.
     */
    static ApplicationCompatImpl IMPL;

    static {
        if (Build.VERSION.SDK_INT >= 14) {
            IMPL = new ICSApplicationCompatImpl();
        } else {
            IMPL = new BaseApplicationCompatImpl();
        }
    }

    /**
     * Returns null on API 14 and above, where the platform dispatches events itself. Below that,
     * it returns the shared dispatcher, whose onActivityStarted and onActivityStopped must be
     * called for registered listeners to hear anything.
     */
    public static ActivityLifecycleCallbacksCompat getSupportedLifecycleDispatcher() {
        return IMPL.getLifecycleDispatcher();
    }

    public static void registerApplicationEventsCallbacks(Application application, ApplicationUICallbacks callbacks) {
        IMPL.registerActivityLifecycleCallbacks(application, callbacks);
    }

    public static void unregisterApplicationEventsCallbacks(Application application, ApplicationUICallbacks callbacks) {
        IMPL.unregisterActivityLifecycleCallbacks(application, callbacks);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    static class ICSApplicationCompatImpl implements ApplicationCompatImpl {

        @Override
        public ActivityLifecycleDispatcher getLifecycleDispatcher() {
            return null;
        }

        @Override
        public void registerActivityLifecycleCallbacks(Application app, ActivityLifecycleCallbacksCompat callback) {
            if (callback != null) {
                // A null callback is dropped silently and never reaches the platform.
                app.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacksWrapper(callback));
            }
        }

        @Override
        public void unregisterActivityLifecycleCallbacks(Application app, ActivityLifecycleCallbacksCompat callback) {
            if (callback != null) {
                // A fresh wrapper is built here. It still matches the registered one because
                // equals and hashCode look only at the wrapped callback, by identity.
                app.unregisterActivityLifecycleCallbacks(new ActivityLifecycleCallbacksWrapper(callback));
            }
        }

        /**
         * Adapts the two-method compat interface to the platform interface; only started and
         * stopped are forwarded, and every other lifecycle event is ignored.
         */
        static class ActivityLifecycleCallbacksWrapper implements Application.ActivityLifecycleCallbacks {

            private final ActivityLifecycleCallbacksCompat mCallback;

            ActivityLifecycleCallbacksWrapper(ActivityLifecycleCallbacksCompat callback) {
                mCallback = callback;
            }

            @Override
            public void onActivityStarted(Activity activity) {
                mCallback.onActivityStarted(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                mCallback.onActivityStopped(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                //nothing to do
            }

            @Override
            public boolean equals(Object o) {
                // Identity of the wrapped callback, not its own equals, decides equality, so two
                // wrappers around the same listener are interchangeable for unregistering.
                return this == o ||
                        (o instanceof ActivityLifecycleCallbacksWrapper
                                && ((ActivityLifecycleCallbacksWrapper) o).mCallback == mCallback);
            }

            @Override
            public int hashCode() {
                return mCallback.hashCode();
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                //nothing to do
            }

            @Override
            public void onActivityPaused(Activity activity) {
                //nothing to do
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                //nothing to do
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                //nothing to do
            }
        }
    }

    /**
     * Used below API 14: the Application argument is ignored, and listeners live only in this
     * instance's dispatcher.
     */
    static class BaseApplicationCompatImpl implements ApplicationCompatImpl {
        private final ActivityLifecycleDispatcher mActivityLifecycleDispatcher;


        BaseApplicationCompatImpl() {
            mActivityLifecycleDispatcher = new ActivityLifecycleDispatcher();
        }

        @Override
        public ActivityLifecycleDispatcher getLifecycleDispatcher() {
            return mActivityLifecycleDispatcher;
        }

        @Override
        public void registerActivityLifecycleCallbacks(Application app, ActivityLifecycleCallbacksCompat callback) {
            mActivityLifecycleDispatcher.registerActivityLifecycleCallbacks(callback);
        }

        @Override
        public void unregisterActivityLifecycleCallbacks(Application app, ActivityLifecycleCallbacksCompat callback) {
            mActivityLifecycleDispatcher.unregisterActivityLifecycleCallbacks(callback);
        }
    }

    /**
     * No-op base, so a listener can override just one of the two events.
     */
    public static class SimpleActivityLifecycleCallbacks implements ActivityLifecycleCallbacksCompat {

        @Override
        public void onActivityStarted(Activity activity) {
            //nothing to do
        }

        @Override
        public void onActivityStopped(Activity activity) {
            //nothing to do
        }
    }

    /**
     * Fans each started or stopped event out to every registered listener in registration order.
     * It is itself a listener, so it can be fed from any source of these events.
     */
    public static final class ActivityLifecycleDispatcher implements ActivityLifecycleCallbacksCompat {
        private final ArrayList<ActivityLifecycleCallbacksCompat> mActivityLifecycleCallbacks = new ArrayList<>();

        ActivityLifecycleDispatcher() {

        }

        void registerActivityLifecycleCallbacks(ActivityLifecycleCallbacksCompat callback) {
            synchronized (mActivityLifecycleCallbacks) {
                // There is no null or duplicate check. A listener added twice is called twice per
                // event until removed twice, since remove drops only the first equal entry.
                mActivityLifecycleCallbacks.add(callback);
            }
        }

        void unregisterActivityLifecycleCallbacks(ActivityLifecycleCallbacksCompat callback) {
            synchronized (mActivityLifecycleCallbacks) {
                mActivityLifecycleCallbacks.remove(callback);
            }
        }

        /**
         * Copies the list under the lock and returns null when it is empty. The event loops
         * therefore run without holding the lock, and a listener may register or unregister during
         * dispatch without disturbing the iteration.
         */
        private Object[] collectActivityLifecycleCallbacks() {
            Object[] callbacks = null;
            synchronized (mActivityLifecycleCallbacks) {
                if (mActivityLifecycleCallbacks.size() > 0) {
                    callbacks = mActivityLifecycleCallbacks.toArray();
                }
            }

            return callbacks;
        }

        @Override
        public void onActivityStarted(Activity activity) {
            Object[] callbacks = collectActivityLifecycleCallbacks();
            if (callbacks != null) {
                // Each listener sees the snapshot taken at the start of this event; one added
                // during the loop is first called on the next event.
                for (Object callback : callbacks) {
                    ((ActivityLifecycleCallbacksCompat) callback).onActivityStarted(activity);
                }
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            Object[] callbacks = collectActivityLifecycleCallbacks();
            if (callbacks != null) {
                for (Object callback : callbacks) {
                    ((ActivityLifecycleCallbacksCompat) callback).onActivityStopped(activity);
                }
            }
        }
    }

    public static interface ActivityLifecycleCallbacksCompat {
        void onActivityStarted(Activity activity);

        void onActivityStopped(Activity activity);
    }

    interface ApplicationCompatImpl {
        ActivityLifecycleDispatcher getLifecycleDispatcher();

        void registerActivityLifecycleCallbacks(Application app, ActivityLifecycleCallbacksCompat callback);

        void unregisterActivityLifecycleCallbacks(Application app, ActivityLifecycleCallbacksCompat callback);
    }
}
