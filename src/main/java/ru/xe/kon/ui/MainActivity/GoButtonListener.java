package ru.xe.kon.ui.MainActivity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * Opens the given activity and finishes the current one. The view may be null.
 */
public class GoButtonListener implements View.OnClickListener {
	private Activity activity;
	private Class clazz;

	public GoButtonListener(Activity activity, Class clazz) {
		this.activity = activity;
		this.clazz = clazz;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		intent.setClass(activity, clazz);
		activity.startActivity(intent);
		activity.finish();
	}
}
