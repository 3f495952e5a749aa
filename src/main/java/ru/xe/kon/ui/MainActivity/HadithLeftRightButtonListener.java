/*
 * Button handler that moves the hadith index back or forward and redisplays the hadith.
 */
package ru.xe.kon.ui.MainActivity;

import android.view.View;

import ru.xe.kon.MainActivity;

public class HadithLeftRightButtonListener implements View.OnClickListener {

	private MainActivity mainActivity;
	private boolean isLeft;

	public HadithLeftRightButtonListener(MainActivity activity,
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

	public static void goLeft(MainActivity activity) {
		activity.decHadithIndex();
		activity.showHadith();
	}

	public static void goRight(MainActivity activity) {
		activity.incHadithIndex();
		activity.showHadith();
	}
}
