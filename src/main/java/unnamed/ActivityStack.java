/*
 * Tracks live activities in creation order through the activity lifecycle callbacks, adding each
 * at creation and dropping it at destruction; every access to the list is synchronized on this
 * object.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/** The app's open activities, oldest first, kept from the activity lifecycle. */
public class ActivityStack implements Application.ActivityLifecycleCallbacks {

    private final List<Activity> activities = new ArrayList<>();

    /**
     * Returns the most recently created activity that is still alive, which is not necessarily the
     * one in front; null when none is open.
     */
    public synchronized Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public synchronized Activity getActivity(Class<?> cls) {
        for (Activity a : activities) {
            // Matches the exact class only: subclasses are not found, and the oldest instance
            // wins.
            if (a.getClass() == cls) {
                return a;
            }
        }
        return null;
    }

    /** Finishes and forgets every open activity of the class. */
    public synchronized void removeActivity(Class<?> cls) {
        // Iterating over a copy lets entries be removed without a ConcurrentModificationException;
        // the later onActivityDestroyed finds the activity already gone and changes nothing.
        for (Activity a : new ArrayList<>(activities)) {
            if (a.getClass() == cls) {
                activities.remove(a);
                a.finish();
            }
        }
    }

    @Override
    public synchronized void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public synchronized void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
