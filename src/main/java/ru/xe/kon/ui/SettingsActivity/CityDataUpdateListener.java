/*
 * Click handler that stores a file-backed KonFacadeImplFile in Beans.facade if none exists yet,
 * then starts a fresh CityDataUpdateAsyncTask with it; each click builds a new task because an
 * AsyncTask instance can execute only once.
 */
package ru.xe.kon.ui.SettingsActivity;

import android.view.View;

import ru.xe.kon.Beans;
import ru.xe.kon.SettingsCityActivity;
import ru.xe.kon.core.KonFacadeImplFile;
import ru.xe.kon.ui.FileFactoryAndroid;

public class CityDataUpdateListener implements View.OnClickListener{

	private SettingsCityActivity activity;

	/**
	 * Конструктор.
	 * @param activity
	 */
	public CityDataUpdateListener(SettingsCityActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		
		if (Beans.facade==null) {
			Beans.facade = new KonFacadeImplFile(FileFactoryAndroid.getInstance(activity));
		}
		
		CityDataUpdateAsyncTask tsk = new CityDataUpdateAsyncTask(Beans.facade,activity);
		tsk.execute("");
	}

}
