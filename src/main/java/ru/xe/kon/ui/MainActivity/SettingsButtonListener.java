/*
 * Opens the settings screen and closes the main screen, so it is not left running underneath
 * settings.
 */
package ru.xe.kon.ui.MainActivity;

import android.content.Intent;
import android.view.View;

import ru.xe.kon.MainActivity;
import ru.xe.kon.SettingsNewActivity;

public class SettingsButtonListener implements View.OnClickListener {
	private MainActivity mainActivity;

	public SettingsButtonListener(MainActivity activity) {
		this.mainActivity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		intent.setClass(mainActivity, SettingsNewActivity.class);
		mainActivity.startActivity(intent);
		mainActivity.finish();
	}
}
