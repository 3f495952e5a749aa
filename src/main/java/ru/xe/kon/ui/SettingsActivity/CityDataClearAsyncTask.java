/*
 * Runs saveSafe() on the settings activity in the background and, only when it returns false,
 * clears and reinitialises data through the shared Beans.facade. In that case
 * MainActivity.connectioErrorString gets either an empty string or the no-connection label. The
 * result dialog appears afterwards whatever happened.
 */
package ru.xe.kon.ui.SettingsActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import ru.xe.kon.Beans;
import ru.xe.kon.MainActivity;
import ru.xe.kon.R;
import ru.xe.kon.SettingsCityActivity;
import ru.xe.kon.core.KonConnectException;
import ru.xe.kon.core.KonFacade;

/**
 * Очищает и заново инициализирует данные, если сохранение настроек не удалось,
 * после чего показывает диалог.
 */
public class CityDataClearAsyncTask extends ConnectionAsyncTask{

	private SettingsCityActivity settingsCityActivity;
	
	public CityDataClearAsyncTask(KonFacade facade, Activity activity) {
		super(facade, activity);
		// Any activity other than SettingsCityActivity fails here with ClassCastException.
		settingsCityActivity = (SettingsCityActivity)activity;
	}

	@Override
	protected String doInBackground(String... strings) {
		if (!settingsCityActivity.saveSafe()) {
			try {

                Beans.facade.clearAndInitData();
				MainActivity.connectioErrorString = "";
			} catch (KonConnectException e) {
				MainActivity.connectioErrorString = settingsCityActivity
						.getLabel(R.string.noConnection);
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(String str) {
		super.onPostExecute(str);
		 AlertDialog.Builder builder = new AlertDialog.Builder(settingsCityActivity);
	        builder.setTitle(settingsCityActivity.getLabel(R.string.firstDialogClearSettings))
	               .setCancelable(false)
	               .setPositiveButton(settingsCityActivity.getLabel(R.string.settingsCity), new DialogInterface.OnClickListener() {
	                   // Does nothing; the button click just closes the dialog, which is the only
	                   // exit because the dialog is not cancelable.
	                   public void onClick(DialogInterface dialog, int id) {
	                   }
	                   
	               });
	        builder.show();

	}

}
