/*
 * Refreshes the city list in the background through Beans.facade.updateCities(), creating the
 * facade first if it is null. On the UI thread, after the wait dialog closes, it resets the
 * activity's cityIds map and calls initData().
 */
package ru.xe.kon.ui.SettingsActivity;

import android.app.Activity;

import java.util.HashMap;

import ru.xe.kon.Beans;
import ru.xe.kon.MainActivity;
import ru.xe.kon.R;
import ru.xe.kon.SettingsCityActivity;
import ru.xe.kon.core.KonConnectException;
import ru.xe.kon.core.KonFacade;
import ru.xe.kon.core.KonFacadeImplFile;
import ru.xe.kon.ui.FileFactoryAndroid;

/**
 * Обновление списка городов.
 */
public class  RefreshAsyncTask extends ConnectionAsyncTask{

	private SettingsCityActivity settingsCityActivity;

	/**
	 * Конструктор.
	 * @param facade
	 * @param activity
	 */
	public RefreshAsyncTask(KonFacade facade, Activity activity){
		super(facade, activity);
		settingsCityActivity = (SettingsCityActivity)activity;
	}	

	@Override
	protected String doInBackground(String... strings) {
		try {	
			
			if(Beans.facade==null)
				Beans.facade = new KonFacadeImplFile(FileFactoryAndroid.getInstance(settingsCityActivity));
			
				Beans.facade.updateCities();
				MainActivity.connectioErrorString = "";
	
			
		} catch (KonConnectException ex) {
			// Builds the message followed by one line per stack frame; a null message becomes the
			// text null.
			String s = ex.getMessage();
			for (StackTraceElement st: ex.getStackTrace()){
				s+="\n"+st.toString();
			}
			Beans.facade.log(s);
			MainActivity.connectioErrorString = settingsCityActivity.getLabel(R.string.noConnection);
			// Only ever set to true here; a later successful refresh does not reset it.
			settingsCityActivity.isErrorOnUpdateCity = true;
		}
		
		return null;
	}

	@Override
	protected void onPostExecute(String str) {
		super.onPostExecute(str);
		// cityIds is replaced with an empty map before initData() runs.
		settingsCityActivity.cityIds = new HashMap<>();
		settingsCityActivity.initData();
	}		
}
