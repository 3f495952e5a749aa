/*
 * Follows the same background flow as the clear task, but when saveSafe() returns false it calls
 * gettingDataFromServer(true) on the inherited facade field and sets
 * MainActivity.connectioErrorString to empty or the no-connection label. There is no onPostExecute
 * override, so only the inherited wait dialog is dismissed at the end.
 */
package ru.xe.kon.ui.SettingsActivity;

import android.app.Activity;

import ru.xe.kon.MainActivity;
import ru.xe.kon.R;
import ru.xe.kon.SettingsCityActivity;
import ru.xe.kon.core.KonConnectException;
import ru.xe.kon.core.KonFacade;

/**
 * Загружает данные с сервера, если сохранение настроек не удалось.
 */
public class CityDataUpdateAsyncTask extends ConnectionAsyncTask{

	private SettingsCityActivity settingsCityActivity;
	
	public CityDataUpdateAsyncTask(KonFacade facade, Activity activity) {
		super(facade, activity);
		settingsCityActivity = (SettingsCityActivity)activity;
	}

	@Override
	protected String doInBackground(String... strings) {
		if (!settingsCityActivity.saveSafe()) {
			try {

				facade.gettingDataFromServer(true);
				MainActivity.connectioErrorString = "";
			} catch (KonConnectException e) {
				MainActivity.connectioErrorString = settingsCityActivity
						.getLabel(R.string.noConnection);
			}
		}

		return null;
	}
}
