/*
 * Click handler that ensures the shared Beans.facade exists, building a KonFacadeImplFile from the
 * activity's FileFactoryAndroid when it is null, and then starts a new CityDataClearAsyncTask;
 * that task ignores the empty string argument.
 */
package ru.xe.kon.ui.SettingsActivity;

import android.view.View;

import ru.xe.kon.Beans;
import ru.xe.kon.SettingsCityActivity;
import ru.xe.kon.core.KonFacadeImplFile;
import ru.xe.kon.ui.FileFactoryAndroid;

public class CityDataClearListener implements View.OnClickListener{

	private SettingsCityActivity activity;

	/**
	 * Конструктор.
	 * @param activity
	 */
	public CityDataClearListener(SettingsCityActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (Beans.facade==null) {
			Beans.facade = new KonFacadeImplFile(FileFactoryAndroid.getInstance(activity));
		}
		CityDataClearAsyncTask tsk = new CityDataClearAsyncTask(Beans.facade,activity);
		tsk.execute("");
	}
}
