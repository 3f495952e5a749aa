/*
 * Switches the settings screen between two groups of controls when a radio button is clicked. One
 * group is the country and city spinners with their labels plus the refresh button. The other is
 * the prayTime method and Asr method spinners, the coordinate messages and the time zone controls.
 * After each click exactly one group is enabled and the other disabled, chosen only from the
 * clicked button's id and checked state.
 */
package ru.xe.kon.ui.SettingsActivity;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import ru.xe.kon.R;

/**
 * Класс обработчика события нажатия на пункт выбора вида вычисления времени намазов.
 */
public class CityStyleItemClickListener implements View.OnClickListener{

	/**
	 * Активити с которой запускается.
	 */
	private Activity activity;
	
	/**
	 * Конструктор.
	 */
	public CityStyleItemClickListener(Activity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		// Only RadioButton views may use this listener; any other view throws ClassCastException
		// here.
		RadioButton radioButton = (RadioButton)v;
		
		// && binds tighter than ||, so the country and city group is enabled when the server
		// button is checked or the gps button is unchecked. Example: clicking gps so it becomes
		// checked fails both tests and falls to the else branch, which enables the prayTime group
		// instead.
		if (radioButton.getId()==R.id.cityStyle_server&&radioButton.isChecked() 
				|| radioButton.getId()==R.id.cityStyle_gps&&!radioButton.isChecked())
		{
			Spinner spinner;
			// findViewById returns null when the id is absent from the current layout, so each
			// lookup here assumes the view exists.
			spinner = (Spinner) activity.findViewById(R.id.prayTimeMethod);
			spinner.setEnabled(false);
			spinner = (Spinner) activity.findViewById(R.id.prayTimeAsrMethod);
			spinner.setEnabled(false);
			
			TextView textV = (TextView) activity.findViewById(R.id.prayTimeMethodLabel);
			textV.setEnabled(false);
			textV = (TextView) activity.findViewById(R.id.prayTimeAsrMethodLabel);
			textV.setEnabled(false);	
			textV = (TextView) activity.findViewById(R.id.noCoordinatesMessage);
			textV.setEnabled(false);
			textV = (TextView) activity.findViewById(R.id.yourCoordinatesMessage);
			textV.setEnabled(false);				
			textV = (TextView) activity.findViewById(R.id.prayTimeZoneLabel);
			textV.setEnabled(false);
			spinner = (Spinner) activity.findViewById(R.id.prayTimeZone);
			spinner.setEnabled(false);	
			textV = (TextView) activity.findViewById(R.id.prayTimeZoneHelpMessage);
			textV.setEnabled(false);	

			spinner = (Spinner) activity.findViewById(R.id.country);
			spinner.setEnabled(true);
			textV = (TextView)activity.findViewById(R.id.countryLabel);
			textV.setEnabled(true);
			spinner = (Spinner) activity.findViewById(R.id.city);
			spinner.setEnabled(true);
			textV = (TextView)activity.findViewById(R.id.cityLabel);
			textV.setEnabled(true);
			Button button = (Button) activity.findViewById(R.id.refreshButton);
			button.setEnabled(true);
		}else{
			Spinner spinner;
			spinner = (Spinner) activity.findViewById(R.id.country);
			spinner.setEnabled(false);
			TextView textV = (TextView)activity.findViewById(R.id.countryLabel);
			textV.setEnabled(false);
			
			spinner = (Spinner) activity.findViewById(R.id.city);
			spinner.setEnabled(false);
			textV = (TextView)activity.findViewById(R.id.cityLabel);
			textV.setEnabled(false);

			Button button = (Button) activity.findViewById(R.id.refreshButton);
			button.setEnabled(false);
			
			spinner = (Spinner) activity.findViewById(R.id.prayTimeMethod);
			spinner.setEnabled(true);
			spinner = (Spinner) activity.findViewById(R.id.prayTimeAsrMethod);
			spinner.setEnabled(true);
			
			textV = (TextView) activity.findViewById(R.id.prayTimeMethodLabel);
			textV.setEnabled(true);
			textV = (TextView) activity.findViewById(R.id.prayTimeAsrMethodLabel);
			textV.setEnabled(true);
			textV = (TextView) activity.findViewById(R.id.noCoordinatesMessage);
			textV.setEnabled(true);
			textV = (TextView) activity.findViewById(R.id.yourCoordinatesMessage);
			textV.setEnabled(true);				
			textV = (TextView) activity.findViewById(R.id.prayTimeZoneLabel);
			textV.setEnabled(true);
			spinner = (Spinner) activity.findViewById(R.id.prayTimeZone);
			spinner.setEnabled(true);	
			textV = (TextView) activity.findViewById(R.id.prayTimeZoneHelpMessage);
			textV.setEnabled(true);	

		
		}			
	}

}
