/*
 * Shows the next advertisement, wrapping to the first after the last; an empty list makes the
 * modulo throw.
 */
package ru.xe.kon.ui.MainActivity;

import android.view.View;

import ru.xe.kon.MainActivity;

public class NextButtonListener implements View.OnClickListener {
	private MainActivity mainActivity;

	public NextButtonListener(MainActivity activity) {
		this.mainActivity = activity;
	}

	@Override
	public void onClick(View v) {
		mainActivity
				.setCurrentIndex((mainActivity.getCurrentIndex() + 1)
						% mainActivity.getAdvertisingsSize());
		mainActivity.showAdvertising();
	}
}
