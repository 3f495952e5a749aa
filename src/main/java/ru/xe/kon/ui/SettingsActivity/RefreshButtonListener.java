/*
 * Click handler that starts a new RefreshAsyncTask with Beans.facade, which may still be null; in
 * that case the task creates the shared facade itself.
 */
package ru.xe.kon.ui.SettingsActivity;

import android.view.View;

import ru.xe.kon.Beans;
import ru.xe.kon.SettingsCityActivity;

public class RefreshButtonListener implements View.OnClickListener {

	private SettingsCityActivity activity;

	/**
	 * Конструктор.
	 * 
	 * @param activity
	 */
	public RefreshButtonListener(SettingsCityActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		RefreshAsyncTask tsk = new RefreshAsyncTask(Beans.facade, activity);
		tsk.execute("");
	}

}
