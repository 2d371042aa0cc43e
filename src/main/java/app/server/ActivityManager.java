package app.server;

import android.app.Activity;

import java.util.Stack;

/**
 * The stack of the app's open screens: BaseActivity adds each one when it is created and removes it
 * when it is destroyed; the top one is the current screen.
 */
public class ActivityManager {
    private static final ActivityManager INSTANCE = new ActivityManager();
    private final Stack<Activity> activityStack = new Stack<>();

    public static ActivityManager getInstance() {
        return INSTANCE;
    }

    public void addActivity(Activity activity) {
        activityStack.remove(activity);
        activityStack.push(activity);
    }

    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /** The screen on top, or null when none is open. */
    public Activity currentActivity() {
        return activityStack.isEmpty() ? null : activityStack.peek();
    }

    public Activity getTopActivity() {
        return currentActivity();
    }

    public Stack<Activity> getActivityStack() {
        return activityStack;
    }
}
