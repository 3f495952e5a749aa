/*
 * Button handler that steps the shown advertisement through the list in a loop, then redraws it
 * and refreshes the arrow buttons.
 */
package ru.xe.kon.ui.MainActivity;

import android.view.View;

import ru.xe.kon.MainActivity;

public class AdsLeftRightButtonListener implements View.OnClickListener {

	private MainActivity mainActivity;
	private boolean isLeft;

	public AdsLeftRightButtonListener(MainActivity activity,
			boolean isLeft) {
		this.mainActivity = activity;
		this.isLeft = isLeft;
	}

	@Override
	public void onClick(View view) {
		if (isLeft) {
			goLeft(mainActivity);
		} else {
			// ->
			goRight(mainActivity);
		}
	}

	/**
	 * Left moves to the next index and wraps with modulo, e.g. index 2 of 3 becomes 0; a size of
	 * zero makes the modulo throw.
	 */
	public static void goLeft(MainActivity activity) {
		activity
				.setCurrentIndex((activity.getCurrentIndex() + 1)
						% activity.getAdvertisingsSize());
		activity.showAdvertising();
		activity.updateAdsButtonVisability();
	}

	/**
	 * Right moves to the previous index, wrapping from 0 to the last one, e.g. 0 of 5 becomes 4.
	 */
	public static void goRight(MainActivity activity) {
		int newVal = activity
				.getCurrentIndex() - 1;
		if (newVal < 0) {
			newVal = activity.getAdvertisingsSize() - 1;
		}
		activity.setCurrentIndex(newVal);
		activity.showAdvertising();
		activity.updateAdsButtonVisability();
	}
}
