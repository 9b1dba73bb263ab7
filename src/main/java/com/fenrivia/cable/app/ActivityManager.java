package com.fenrivia.cable.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Activity 栈: every screen pushes itself in onCreate and pops itself in onDestroy, so the
 * screens finished here leave the stack when they are destroyed.
 */
public class ActivityManager {

    private static ActivityManager instance;

    private final Stack<Activity> activityStack = new Stack<>();

    private ActivityManager() {
    }

    public static ActivityManager getActivityManager() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    /**
     * 入栈
     */
    public void pushActivity(Activity activity) {
        activityStack.push(activity);
    }

    /**
     * 出栈 (the activity is being destroyed)
     */
    public void popActivity(Activity activity) {
        activityStack.remove(activity);
    }

    public boolean isActivityStackEmpty() {
        return activityStack.isEmpty();
    }

    /**
     * 关闭除栈顶 (the activity now being created) 以外的所有 Activity
     */
    public void removeAllActivityExceptcurrentActivity() {
        Activity current = activityStack.peek();
        for (Activity activity : new ArrayList<>(activityStack)) {
            if (activity != current) {
                activity.finish();
            }
        }
    }

    /**
     * 关闭除 cls 以外的所有 Activity
     */
    public void popAllActivityExceptOne(Class<?> cls) {
        for (Activity activity : new ArrayList<>(activityStack)) {
            if (!activity.getClass().equals(cls)) {
                activity.finish();
            }
        }
    }

    /**
     * 栈中是否有 cls 的 Activity
     */
    public boolean isContens(Class<?> cls) {
        for (Activity activity : activityStack) {
            if (activity.getClass().equals(cls)) {
                return true;
            }
        }
        return false;
    }
}
