/*
 * Finds a process name for a pid by scanning the processes that ActivityManager reports as
 * running.
 */
package com.welnolin.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ProcessUtil {

	/**
	 * 根据进程 id 获得进程名，找不到时返回 null
	 */
	public static String getProcessName(Context context, int pid) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		// getRunningAppProcesses can return null, and recent Android versions report only the
		// caller's own processes. In both cases a pid outside that list falls through to null.
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo info : processes) {
				if (info.pid == pid) {
					return info.processName;
				}
			}
		}
		return null;
	}
}
