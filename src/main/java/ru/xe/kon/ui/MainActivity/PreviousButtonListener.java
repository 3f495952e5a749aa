/*
 * Shows the previous advertisement, wrapping from the first to the last, e.g. index 0 of 4 becomes
 * 3.
 */
package ru.xe.kon.ui.MainActivity;

import android.view.View;

import ru.xe.kon.MainActivity;

public class PreviousButtonListener implements View.OnClickListener {

	private MainActivity mainActivity;

	public PreviousButtonListener(MainActivity activity) {
		this.mainActivity = activity;
	}

	@Override
	public void onClick(View v) {
		int newVal = mainActivity.getCurrentIndex() - 1;
		if (newVal < 0) {
			newVal = mainActivity.getAdvertisingsSize() - 1;
		}
		mainActivity.setCurrentIndex(newVal);
		mainActivity.showAdvertising();
	}
}
