/*
 * An AlertDialog.Builder subclass that only passes the context to its parent.
 */
package ru.xe.kon.ui.SettingsActivity;

import android.app.AlertDialog;
import android.content.Context;

public class SingleReminderSettingsWindow extends AlertDialog.Builder {

	public SingleReminderSettingsWindow(Context context) {
		super(context);
	}

}
