/*
 * Process-wide lazy singleton that keeps a list of activities so they can all be finished at once.
 * addActivity records an activity and prunes finished ones, and exit finishes every recorded
 * activity and empties the list.
 */
package com.telrilio.jiancai.util;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 记录打开过的Activity，退出程序时统一关闭
 *
 */
public class ExitApplication {
	private static ExitApplication instance;
	private List<Activity> activityList = new LinkedList<Activity>();

	private ExitApplication() {
	}

	public static synchronized ExitApplication getInstance() {
		if (instance == null) {
			instance = new ExitApplication();
		}
		return instance;
	}

	/**
	 * 添加Activity（已关闭的顺便移除）
	 */
	public void addActivity(Activity activity) {
		// Walks backwards so that removing an index does not shift entries that are not yet
		// checked.
		for (int i = activityList.size() - 1; i >= 0; i--) {
			if (activityList.get(i).isFinishing() || activityList.get(i).isDestroyed()) {
				activityList.remove(i);
			}
		}
		// Null and already-listed activities are ignored, so each activity is held at most once.
		if (activity != null && !activityList.contains(activity)) {
			activityList.add(activity);
		}
	}

	/**
	 * 关闭所有记录的Activity
	 */
	public void exit() {
		for (Activity activity : activityList) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityList.clear();
	}
}
