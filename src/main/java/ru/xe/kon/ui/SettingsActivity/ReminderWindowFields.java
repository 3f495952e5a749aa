/*
 * Plain mutable holder of three public int reminder settings.
 */
package ru.xe.kon.ui.SettingsActivity;

public class ReminderWindowFields {
	
	public int remindTimeFajrNamaz;
	public int remindTimeSound;
	public int remindTimeVibro;
	
}
