/*
 * Turns a touch on the advertisement area into a swipe: pressing tints the background, and lifting
 * restores it and steps the advertisement list by the direction the finger moved. Colours depend
 * on the skin value, with 0 selecting the light pair.
 */
package ru.xe.kon.ui.MainActivity;

import android.view.MotionEvent;
import android.view.View;

import ru.xe.kon.MainActivity;

public class AdvTouchListener implements View.OnTouchListener {
	private MainActivity mainActivity;
	private float beginX;
	private float beginY;

	int skin;

	public AdvTouchListener(MainActivity mainActivity, int skin) {
		this.mainActivity = mainActivity;
		this.skin = skin;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {

		int targetBackColor = 0xFF000055;
		int currentBackColor = 0xFF040029;

		if (skin == 0) {
			targetBackColor = 0xFFc0c0c0;
			currentBackColor = 0xFFFAFAFA;
		}

		// The press position is kept so the release can compare against it.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			beginX = event.getX();
			beginY = event.getY();
			
			view.setBackgroundColor(targetBackColor);
			
			try {
				this.wait(100);
			} catch (Exception ex) {
				
			}
			
		}

		if (event.getAction() == MotionEvent.ACTION_UP) {
			
			view.setBackgroundColor(currentBackColor);

			double x = event.getX();
			double y = event.getY();

			// The size check keeps the stepping methods from wrapping over an empty list.
			if (mainActivity.getAdvertisingsSize() > 0) {
				// A move to the right goes back one advertisement; any other release, including a
				// tap with no movement, goes forward.
				if (x - beginX > 0) {
					AdsLeftRightButtonListener.goRight(mainActivity);
				} else {
					AdsLeftRightButtonListener.goLeft(mainActivity);
				}
			}
		}

		if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
			view.setBackgroundColor(currentBackColor);
		}
		// Returning true consumes the whole gesture, so the release event reaches this listener
		// after the press.
		return true;
	}
}
