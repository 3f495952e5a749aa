package ru.xe.kon.ui.SettingsActivity;

import android.view.View;

import ru.xe.kon.SavebleActivity;

/**
 * OK saves and leaves the screen the way its Back does.
 */
public class OkButtonListener implements View.OnClickListener {
	private SavebleActivity activity;

	public OkButtonListener(SavebleActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onBackPressed();
	}
}
