/*
 * Forwards every selection event, including the nothing-selected case, to updateCountry() on the
 * held SettingsCityActivity. Position, id and views are ignored, so the activity must read the
 * current selection itself.
 */
package ru.xe.kon.ui.SettingsActivity;

import android.view.View;
import android.widget.AdapterView;

import ru.xe.kon.SettingsCityActivity;

/**
 * Слушатель выбора страны
 */
public class CountrySelectedListener implements AdapterView.OnItemSelectedListener {
	private SettingsCityActivity settingsCityActivity;
	
	/**
	 * Конструктор
	 * 
	 * @param settingsCityActivity активити настроек города
	 */
	public CountrySelectedListener( SettingsCityActivity settingsCityActivity) {
		super();
		
		this.settingsCityActivity = settingsCityActivity;

	}

	
	@Override
	public void onItemSelected(AdapterView<?> parentView, View selectedView, int position,
			long id) {
		settingsCityActivity.updateCountry();
		
	}
	@Override
	public void onNothingSelected(AdapterView<?> parentView) {
		settingsCityActivity.updateCountry();
		
	}

}
