/*
 * Settings hub screen that links to the city, reminder and other settings screens. It makes sure
 * the shared Beans.facade exists and uses its skin value to pick the layout. It then wires the hub
 * buttons and the shared options menu to GoButtonListener, the same navigation path its menu items
 * and the back key use.
 */
package ru.xe.kon;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Button;

import ru.xe.kon.core.KonFacadeImplFile;
import ru.xe.kon.ui.FileFactoryAndroid;
import ru.xe.kon.ui.MainActivity.GoButtonListener;

public class SettingsNewActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Beans.facade is shared static state, so create it here if no screen has yet; getSkin
		// below depends on it.
		if(Beans.facade == null) Beans.facade = new KonFacadeImplFile(FileFactoryAndroid.getInstance(this));
		
		// Skin 0 selects the light layout, and any other value selects the classic one.
		if (Beans.facade.getSkin() == 0) {
			setContentView(R.layout.settings_light);
		} else {
			setContentView(R.layout.settings);
		}

		// This must run after setContentView, because findViewById only finds views in the
		// inflated layout.
		initButtons();
		LayoutInit layoutInit = new LayoutInit(this, KonTab.SETTINGS);
		int skin = Beans.facade.getSkin();
		layoutInit.initAll(skin);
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
            // Settings is already showing, so the event is only consumed.
            case R.id.menu_settings:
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
    	// Reuses the button listener's navigation by invoking onClick directly, passing null as
    	// the view.
    	new GoButtonListener(this, clazz).onClick(null);
    }    

    @Override
    public void onBackPressed() {
    	// Back always goes to the main screen instead of just finishing this activity.
    	goToActivity(MainActivity.class);
    }		

	
	private void initButtons() {
		Button button = (Button) findViewById(R.id.settingsCityButton);
		button.setOnClickListener(new GoButtonListener(this, SettingsCityActivity.class));

		button = (Button) findViewById(R.id.settingsReminderButton);
		button.setOnClickListener(new GoButtonListener(this, SettingsReminderActivity.class));

		button = (Button) findViewById(R.id.settingsOtherButton);
		button.setOnClickListener(new GoButtonListener(this, SettingsOtherActivity.class));		
	}
		
}
