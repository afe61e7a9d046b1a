/*
 * One shared instance holds a list of activities in the order they were added. Screens add and
 * remove themselves. The list is a plain ArrayList with no locking.
 */
package com.fujia.baselibrary.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** Keeps the open screens in the order they were created. */
public class ActivityPageManager {
    private static final ActivityPageManager INSTANCE = new ActivityPageManager();
    private final List<Activity> activities = new ArrayList<>();

    public static ActivityPageManager getInstance() {
        return INSTANCE;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        // Removes the first equal entry; removing an activity that is not in the list leaves it
        // unchanged.
        activities.remove(activity);
    }
}
