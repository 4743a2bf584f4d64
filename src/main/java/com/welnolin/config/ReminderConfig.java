package com.welnolin.config;

/**
 * Preference keys of the reminders.
 */
public class ReminderConfig {
	/** Boolean: remind the user when the time reminder starts */
	public static final String KEY_ALARM_NOTE = "KEY_ALARM_NOTE";
}
