/*
 * Screen for the no-sound time and skin options. On creation it fills two spinners from the values
 * stored in the shared Beans.facade. save() writes the spinner positions back to the facade, but
 * only where they changed. The OK button and the back key both go through the SettingsActivity
 * helpers, and back opens the settings hub only once the async task's onPostExecute runs.
 */
package ru.xe.kon;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import ru.xe.kon.core.KonFacade;
import ru.xe.kon.core.KonFacadeImplFile;
import ru.xe.kon.ui.FileFactoryAndroid;
import ru.xe.kon.ui.MainActivity.GoButtonListener;
import ru.xe.kon.ui.SettingsActivity.OkButtonListener;
import ru.xe.kon.ui.SettingsActivity.SaveByActionAsyncTask;

public class SettingsOtherActivity extends SavebleActivity {
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		// Create the shared facade if no screen has yet, since getSkin needs it.
		if(Beans.facade == null) Beans.facade = new KonFacadeImplFile(FileFactoryAndroid.getInstance(this));
		
		if (Beans.facade.getSkin() == 0) {
			setContentView(R.layout.settings_other_light);
		} else {
			setContentView(R.layout.settings_other);
		}		
		// Both calls look up views, so they must follow setContentView.
		initButtons();		
		initData();
		LayoutInit layoutInit = new LayoutInit(this, KonTab.SETTINGS);
		layoutInit.initAll();
	}

	private void initButtons() {
		Button okButton = (Button) findViewById(R.id.okOtherButton);
		// The listener receives this activity, which is a SavebleActivity exposing save().
		okButton.setOnClickListener(new OkButtonListener(this));
	}	
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.mainmenu, menu);
        return true;
    }	

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_main:
            	goToActivity(MainActivity.class);
                return true;
            case R.id.menu_settings:
            	goToActivity(SettingsNewActivity.class);
                return true;
            case R.id.menu_city:
            	goToActivity(SettingsCityActivity.class);
                return true; 
            case R.id.menu_compass:
            	goToActivity(CompassActivity.class);
                return true; 
            case R.id.menu_fulltimetable:
            	goToActivity(FullTimeTable.class);
                return true;                 
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    
    private void goToActivity(Class clazz){    	
    	new GoButtonListener(this, clazz).onClick(null);
    }    		

    @Override
    public void onBackPressed() {
    	// Navigation sits in onPostExecute, so the hub opens only after the task has finished its
    	// background work.
    	new SaveByActionAsyncTask(this) {
			@Override
			protected void onPostExecute(String json) {
				super.onPostExecute(json);
				
				goToActivity(SettingsNewActivity.class);
			}
    	}.execute("");    	
    }	
    	
    
	@Override
	public void save() {

		// save() can be reached from listeners or tasks, so make sure the facade exists first.
		if(Beans.facade == null) Beans.facade = new KonFacadeImplFile(FileFactoryAndroid.getInstance(this));
				
		try {
			//time
			int oldTime = Beans.facade.getNoSoundTime();
			Spinner noSoundTimeField = (Spinner) findViewById(R.id.nosoundTime);
			// The selected position is stored as the value itself, so the first entry maps to 0
			// and the seventh to 6. The label order in initData must therefore match the stored
			// values.
			int newTime = noSoundTimeField.getSelectedItemPosition();
			if (oldTime != newTime) {
				Beans.facade.setNoSoundTime(newTime);
			}

			//skin
			int oldSkin = Beans.facade.getSkin();
			Spinner skinField = (Spinner) findViewById(R.id.skin);
			int newSkin = skinField.getSelectedItemPosition();
			// Setters are called only on change, so an unchanged choice triggers no write.
			if (oldSkin != newSkin) {
				Beans.facade.setSkin(newSkin);
			}			
			
		} catch (Exception ex) {
			// Facade errors are wrapped so save() keeps its unchecked signature.
			throw new RuntimeException(ex);
		}		
	}

	
	private void initData() {
		if(Beans.facade == null) Beans.facade = new KonFacadeImplFile(FileFactoryAndroid.getInstance(this));
		
		//time
		String[] noSoundNames = { getLabel(R.string.mins5), getLabel(R.string.mins10),
				getLabel(R.string.mins15), getLabel(R.string.mins20), getLabel(R.string.mins30),
				getLabel(R.string.mins40), getLabel(R.string.mins50) };
		Spinner timeSpinner = (Spinner) findViewById(R.id.nosoundTime);
		ArrayAdapter items = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, noSoundNames);
		items.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		timeSpinner.setAdapter(items);
		int timeId = Beans.facade.getNoSoundTime();
		// The stored value doubles as the spinner index and must lie within 0..6 for these seven
		// labels.
		timeSpinner.setSelection(timeId);		

		//skin
		String[] skinNames = { getLabel(R.string.skinLight), getLabel(R.string.skinClassic)};
		Spinner skinSpinner = (Spinner) findViewById(R.id.skin);
		ArrayAdapter skinItems = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, skinNames);
		skinItems.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		skinSpinner.setAdapter(skinItems);
		int skinId = Beans.facade.getSkin();
		// Restores the saved skin as the current selection.
		skinSpinner.setSelection(skinId);			
	}
	
	/**
	 * Returns the shared facade, creating it on first use.
	 */
	private KonFacade getFacade() {
		if(Beans.facade == null) Beans.facade = new KonFacadeImplFile(FileFactoryAndroid.getInstance(this));
		return Beans.facade;
	}	
	
	/**
	 * Resolves a string resource in the current locale.
	 */
	private String getLabel(int id) {
		return this.getResources().getString(id);
	}
	
}
