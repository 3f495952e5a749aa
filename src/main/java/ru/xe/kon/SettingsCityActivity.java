/*
 * Settings screen where the user picks a city (from a stored list, or by device location), a
 * country filter, a prayer-time method, an Asr method and a time zone. Every path reads and writes
 * through the static Beans.facade, which each entry point creates if it is still null. initData
 * fills the spinners from stored data and builds cityIds (city id to spinner position); getCity
 * reverses that map, and updateCountry rebuilds both the map and the city list for the chosen
 * country. saveSafe writes back only the values that changed; on a city change it fetches data
 * from the server and restores the old city if the connection fails. Location listeners are
 * registered in onCreate and onResume and removed in onPause, onStop and before leaving on back.
 */
package ru.xe.kon;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.xe.common.lang.Util;
import ru.xe.kon.core.KonConnectException;
import ru.xe.kon.core.KonFacade;
import ru.xe.kon.core.KonFacadeImplFile;
import ru.xe.kon.core.StringConstants;
import ru.xe.kon.core.model.City;
import ru.xe.kon.core.model.CityExtention;
import ru.xe.kon.core.model.CityFull;
import ru.xe.kon.core.model.Country;
import ru.xe.kon.core.model.SystemDataField;
import ru.xe.kon.ui.CompassActivity.CompassLocationListener;
import ru.xe.kon.ui.FileFactoryAndroid;
import ru.xe.kon.ui.LocationHolder;
import ru.xe.kon.ui.MainActivity.GoButtonListener;
import ru.xe.kon.ui.SettingsActivity.CityDataClearListener;
import ru.xe.kon.ui.SettingsActivity.CityDataUpdateListener;
import ru.xe.kon.ui.SettingsActivity.CityStyleItemClickListener;
import ru.xe.kon.ui.SettingsActivity.CountrySelectedListener;
import ru.xe.kon.ui.SettingsActivity.OkButtonListener;
import ru.xe.kon.ui.SettingsActivity.RefreshButtonListener;
import ru.xe.kon.ui.SettingsActivity.SaveByActionAsyncTask;

public class SettingsCityActivity extends SavebleActivity implements LocationHolder {
	/**
	 * Set to true when a city-list update fails with a connection error, in initData or
	 * updateCities. saveSafe reads it so that it does not clear the no-connection message when the
	 * city is unchanged. onCreate resets it only after its first initData call.
	 */
	public boolean isErrorOnUpdateCity=false;
	/**
	 * Key is a city id and value is that city's position in the city spinner. initData numbers
	 * every city by its index in the full list. For example, cities with ids 5, 9 and 2 give {5:0,
	 * 9:1, 2:2}. updateCountry replaces the map with only the cities shown for the selected
	 * country, renumbered from 0.
	 */
	public Map<Integer ,Integer> cityIds = new HashMap<Integer, Integer>();
	/**
	 * Each provider has its own listener object, so removeGpsListeners can unregister each one
	 * separately.
	 */
	private CompassLocationListener gpsListener  = new CompassLocationListener(this);
	private CompassLocationListener providerListener = new CompassLocationListener(this);
	/**
	 * Obtained only when startGpsListeners is called with true, which happens once from
	 * initButtons during onCreate; onResume reuses it.
	 */
	LocationManager locationManager;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The shared facade may not exist yet if this screen is the first to need it; everything
		// below reads stored data through it.
		if (Beans.facade==null){
			Beans.facade = new KonFacadeImplFile(FileFactoryAndroid.getInstance(this));
		}
		// Skin 0 selects the light layout. Both layouts must define the same view ids, because the
		// rest of the class finds its views by id.
		if (Beans.facade.getSkin()==0){
			setContentView(R.layout.settings_city_light);
		}else{
			setContentView(R.layout.settings_city);
		}
		
		// initButtons runs before initData; it registers the location listeners and fills in the
		// coordinates text. initData then fills the spinners and sets the city-style radios.
		initButtons();
		initData();
		isErrorOnUpdateCity = false;
		LayoutInit li = new LayoutInit(this, KonTab.SETTINGS);
		li.initAll();
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.mainmenu, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Records whether the item was handled here. menu_city is consumed without doing anything,
        // because that is this screen. Any other id falls through to the superclass.
        boolean isBreak = true;
        switch (item.getItemId()) {
        case R.id.menu_main:
        	goToActivity(MainActivity.class);
            break;
        case R.id.menu_city:
            break;
        case R.id.menu_settings:
        	goToActivity(SettingsNewActivity.class);
        	break;
        case R.id.menu_compass:
        	goToActivity(CompassActivity.class);
        	break;
        case R.id.menu_fulltimetable:
        	goToActivity(FullTimeTable.class);
        	break;
        default:
        	isBreak=false;
        	break;
      }
        if (isBreak) return true;
        return super.onOptionsItemSelected(item);
    }
	
	@SuppressWarnings("unchecked")
	private void goToActivity(Class clas) {
		GoButtonListener gbl = new GoButtonListener(this, clas);
		gbl.onClick(null);
	}
	@Override
	public void onBackPressed() {
		// The default back handling is never invoked. The save task runs first, and only in
		// onPostExecute are the location listeners removed and the main screen opened.
		SaveByActionAsyncTask  t = new SaveByActionAsyncTask (this){

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				SettingsCityActivity.this.removeGpsListeners();
				SettingsCityActivity.this.goToActivity(MainActivity.class);
			}
			
		};
		t.execute("");
	}

	/**
	 * Guarded only by locationManager being set. Each removal has its own try, so an exception
	 * while removing one listener does not stop the removal of the other. It may run several times
	 * in a row (pause, then stop).
	 */
	private void removeGpsListeners() {
		if (locationManager!=null && gpsListener!=null){
			try {
				locationManager.removeUpdates(gpsListener);
			} catch (Exception e) {
			}
			try {
				locationManager.removeUpdates(providerListener);
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		removeGpsListeners();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		removeGpsListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Passes false, so it reuses the manager obtained in onCreate and registers the same two
		// listener objects again.
		startGpsListeners(false);
	}
	/**
	 * Asks each provider for updates at most every 1000 ms and for at least 100 m of movement.
	 * Each request has its own try because a provider that is missing or not permitted throws, and
	 * the other provider should still be registered. With isFirst false and no stored manager,
	 * nothing is registered.
	 */
	private void startGpsListeners(boolean isFirst) {
		
		if (isFirst){
			locationManager = (LocationManager)  getSystemService(Context.LOCATION_SERVICE);
		}
		if(locationManager!=null){
			try {
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000,100, gpsListener);
			} catch (Exception e) {
			}
			try {
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000,100, providerListener);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * With result true the GPS radio is checked and the server radio unchecked; with false, the
	 * reverse. The style click listener is then invoked directly on the checked button, so its
	 * reaction runs as if the user had tapped it.
	 */
	private void useGPS(boolean result) {
		RadioButton city_btn = (RadioButton) findViewById(R.id.cityStyle_server);
		RadioButton city_btn_gps = (RadioButton) findViewById(R.id.cityStyle_gps);

		if (!result){
			city_btn = (RadioButton) findViewById(R.id.cityStyle_server);
			city_btn_gps = (RadioButton) findViewById(R.id.cityStyle_gps);
			
		}else{
			city_btn = (RadioButton) findViewById(R.id.cityStyle_gps);
			city_btn_gps = (RadioButton) findViewById(R.id.cityStyle_server);
		}
		city_btn.setChecked(true);
		city_btn_gps.setChecked(false);
		new CityStyleItemClickListener(this).onClick(city_btn);
	}

	/**
	 * Reverse lookup from spinner position to city id. Returns -1 when the GPS radio is checked,
	 * and DEFAULT_CITY_ID when no id maps to the selected position.
	 */
	private Integer getCity(){
		RadioButton city_btn_gps = (RadioButton) findViewById(R.id.cityStyle_gps);
		if (city_btn_gps.isChecked()){
			Beans.facade.log("getCity();cityId:-1");
			return -1;
		}
		
		Spinner citySpinner = (Spinner) findViewById(R.id.city);
		Integer cityItemId= citySpinner.getSelectedItemPosition();
		Beans.facade.log("getCity();cityItemId:"+cityItemId+";"+citySpinner.getSelectedItem());
		Beans.facade.log("getCity();cityIds.keySet():"+Arrays.toString(cityIds.keySet().toArray()));
		Integer cityId=KonFacade.DEFAULT_CITY_ID;
		// Linear search for the first key whose position equals the selected one. For example,
		// with {5:0, 9:1} and position 1 the result is 9. Position 2 matches no value, so
		// DEFAULT_CITY_ID is returned.
		for (Integer key : cityIds.keySet()) {
			Integer item = cityIds.get(key);
			if ( item!=null && item.equals(cityItemId)){
				cityId=key;
				break;
			}
		}
		Beans.facade.log("getCity();cityId:"+cityId);
		
		return cityId;
	}
	

	/**
	 * cityId must be a key of cityIds: a missing key gives a null position, and unboxing it
	 * throws. Both callers check contains first. The id is also kept in currentCityId, which the
	 * next updateCountry call uses instead of reading the spinner.
	 */
	private void setCity(Integer cityId){
		Spinner citySpinner = (Spinner) findViewById(R.id.city);
		currentCityId = cityId;
		citySpinner.setSelection(cityIds.get(cityId));
	}
	
	/**
	 * Wires every button and radio to its listener. It ends by acquiring the location manager (the
	 * only call with true) and showing coordinates with the non-subscribed suffix.
	 */
	private void initButtons() {

		Button ok_btn = (Button) findViewById(R.id.cityOkButton);
		ok_btn.setOnClickListener(new OkButtonListener(this));
		
		Button refresh_btn = (Button) findViewById(R.id.refreshButton);
		refresh_btn.setOnClickListener(new RefreshButtonListener(this));
		
		RadioButton city_btn = (RadioButton) findViewById(R.id.cityStyle_server);
		city_btn.setOnClickListener(new CityStyleItemClickListener(this));
		
		RadioButton city_btn_gps = (RadioButton) findViewById(R.id.cityStyle_gps);
		city_btn_gps.setOnClickListener(new CityStyleItemClickListener(this));
		
		Button updateData_btn = (Button) findViewById(R.id.updateDataButton);
		updateData_btn.setOnClickListener(new CityDataUpdateListener(this));
		
		Button updateDataFull_btn = (Button) findViewById(R.id.updateDataFullButton);
		updateDataFull_btn.setOnClickListener(new CityDataClearListener(this));
		
		startGpsListeners(true);
		updateLocationData(false);
		
	}

	
	/**
	 * Numbers cities by their index in the full, unfiltered list, the same numbering initData
	 * uses. Existing entries are overwritten but not removed. If an id appears twice, the later
	 * index wins.
	 */
	private void updateCityIds(){
		List<City> citys = Beans.facade.getCities();
		int i = 0;
		for (City source : citys) {
			cityIds.put(source.getId(), i);
			i++;
		}
	}
	
	public void initData() {
		if (Beans.facade==null){
			Beans.facade = new KonFacadeImplFile(FileFactoryAndroid.getInstance(this));
		}
		Beans.facade.log("initData; initData");
        int prayValue;
        // The spinner position is stored as the method value, so this order must match the stored
        // numbering: 11 names allow the values 0 to 10.
        String[] prayTimeMethodNames ={
                getLabel(R.string.prayMethod1),
                getLabel(R.string.prayMethod2),
                getLabel(R.string.prayMethod3),
                getLabel(R.string.prayMethod4),
                getLabel(R.string.prayMethod5),
                getLabel(R.string.prayMethod6),
                getLabel(R.string.prayMethod7),
                getLabel(R.string.prayMethod8),
                getLabel(R.string.prayMethod9),
                getLabel(R.string.prayMethod10),
                getLabel(R.string.prayMethod11)};
        
        String[] prayTimeAsrMethodNames ={
                getLabel(R.string.prayAsrMethod1),
                getLabel(R.string.prayAsrMethod2)};

       	List<City> citys = Beans.facade.getCities();
       	// With no cities cached, one server update is tried. If the list is still empty
       	// afterwards, a single city with id 1 is added so that the spinner is never empty.
       	if (Util.isEmpty(citys)) {
       		try{
       			Beans.facade.updateCities();
       			MainActivity.connectioErrorString ="";
			}catch (KonConnectException e) {
				MainActivity.connectioErrorString = getLabel(R.string.noConnection);
				isErrorOnUpdateCity = true;
			}
       		citys = Beans.facade.getCities();
       		if (Util.isEmpty(citys)){
       			citys.add(new City(1, getLabel(R.string.kazan)));
       		}
       	}
		List<CityExtention> cityEx = Beans.facade.getCityExtentions();
		List<Country> countrys = Beans.facade.getCountries();
		String [] cityAdapterString = new String[citys.size()];
		int i=0;
		Integer maxValue = 1;
		// Array index and map value come from the same counter, so adapter position i shows the
		// city whose id maps to i.
		for (City source : citys) {
			cityAdapterString[i] = source.getName();
			cityIds.put(source.getId(), i);
			i++;
		}
		Map<String, String> sysData = Beans.facade.getSysData();
        String city = sysData.get(SystemDataField.CITY.name());
        Beans.facade.log("initData; city:"+city);
        // covered by the existing comment; this check also treats a null value as empty.
        if (Util.isEmpty(city)){
        	// The default city id is used when none is stored; getCity and the parse fallback
        	// below use the same value.
        	city = String.valueOf(KonFacade.DEFAULT_CITY_ID);
        }
        Beans.facade.log("initData; city2:"+city);
        
        // A stored "-1" means GPS mode and selects the GPS radio. It is then replaced by "1" so
        // the parse below yields an ordinary id for the city spinner.
        boolean useGPS = !Util.isEmpty(city)&& "-1".equals(city.trim());
        useGPS(useGPS);
        if ("-1".equals(city.trim())){
        	city="1";
        }
        Beans.facade.log("initData; city3:"+city);
        // Unparseable text, for example "abc", falls back to DEFAULT_CITY_ID.
        Integer selectedCityId = KonFacade.DEFAULT_CITY_ID;
        try{
        	selectedCityId = Integer.parseInt(city);
        }catch (NumberFormatException e) {
        	selectedCityId= KonFacade.DEFAULT_CITY_ID;
		}
        Beans.facade.log("initData; cityId:"+selectedCityId);
		 Spinner citySpinner = (Spinner) findViewById(R.id.city);
		 ArrayAdapter<String> adapter =
		        new ArrayAdapter<String>(this, 
		                   android.R.layout.simple_spinner_item,
		                   cityAdapterString);
		 adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		 citySpinner.setAdapter(adapter);
		 
		 Integer countryItemId = 0;
		 Beans.facade.log("initData; cityIds.keySet().contains(cityId):"+String.valueOf(cityIds.keySet().contains(selectedCityId)));
		    // If the stored id is not in the list, the city spinner stays at position 0 and the
		    // country spinner at 0 ("all countries").
		    if (cityIds.keySet().contains(selectedCityId)){
		    	setCity(selectedCityId);
		    	// City extensions are read as parallel to the city list by index, so the extension
		    	// for a city is taken at the city's spinner position. A shorter extension list
		    	// leaves the country filter at "all".
		    	if (cityEx.size()>cityIds.get(selectedCityId)){
			    	Integer countryId = cityEx.get(cityIds.get(selectedCityId)).getCountryId();
			    	Beans.facade.log("initData; countryId="+countryId);
			    	// Country positions are offset by one because position 0 is "all countries": a
			    	// match at list index 2 gives position 3. If several countries match, the last
			    	// one wins.
			    	for (int j = 0; j < countrys.size(); j++) {
			    		if (countryId!=null){
				    		if(countrys.get(j).getId()==countryId.intValue()){
				    			countryItemId = j+1;
				    		}
			    		}
			 		}
			    	Beans.facade.log("initData; countryIndex="+countryItemId);
		    	}else {
		    		countryItemId=0;
				}
			    }
		    Beans.facade.log("initData; countryIndex:"+countryItemId);
			List<String> cAdapterString = new ArrayList<String>();
			cAdapterString.add(getLabel(R.string.all_countries));
			for (Country countryIdName : countrys) {
				cAdapterString.add(countryIdName.getName());
			}
		    
		 Spinner country = (Spinner) findViewById(R.id.country);
		 ArrayAdapter<String> countryAdapter =
		        new ArrayAdapter<String>(this, 
		                   android.R.layout.simple_spinner_item,
		                   cAdapterString);
		 countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		 country.setAdapter(countryAdapter);
		 
		 
		 // The selection is applied before the listener is attached to this spinner.
		 country.setSelection(countryItemId);

		 country.setOnItemSelectedListener(new CountrySelectedListener(this));

		 Spinner methodSpinner = (Spinner) findViewById(R.id.prayTimeMethod);
		 ArrayAdapter<String> methodAdapter =
		        new ArrayAdapter<String>(this, 
		                   android.R.layout.simple_spinner_item,
		                   prayTimeMethodNames);
		 methodAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		 methodSpinner.setAdapter(methodAdapter);
		 // The stored value is used directly as the spinner position, so it must lie within the
		 // names array.
		 prayValue = Beans.facade.getPrayTimeMethod();
		 methodSpinner.setSelection(prayValue);
		 
		 Spinner asrMethodSpinner = (Spinner) findViewById(R.id.prayTimeAsrMethod);
		 ArrayAdapter<String> asrMethodAdapter =
		        new ArrayAdapter<String>(this, 
		                   android.R.layout.simple_spinner_item,
		                   prayTimeAsrMethodNames);
		 asrMethodAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		 asrMethodSpinner.setAdapter(asrMethodAdapter);
		 prayValue = Beans.facade.getPrayTimeAsrMethod();
		 asrMethodSpinner.setSelection(prayValue);
		 
		 Spinner timeZoneSpinner = (Spinner) findViewById(R.id.prayTimeZone);
		 ArrayAdapter<String> timeZoneAdapter =
		        new ArrayAdapter<String>(this, 
		                   android.R.layout.simple_spinner_item,
		                   Beans.facade.getTimeZoneNames());
		 timeZoneAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		 timeZoneSpinner.setAdapter(timeZoneAdapter);
		 prayValue = Beans.facade.getPrayTimeZone();
		 timeZoneSpinner.setSelection(prayValue);
		 Beans.facade.log("initData; cityItem="+citySpinner.getSelectedItemPosition()+";"+citySpinner.getSelectedItem());
	}

	
	/**
	 * Public entry that saves and discards whether the city changed.
	 */
	public void save() {
		if (Beans.facade==null){
			Beans.facade = new KonFacadeImplFile(FileFactoryAndroid.getInstance(this));
		}
		Beans.facade.log("save");
        saveSafe();
	}
	/**
	 * Set by setCity; updateCountry reads it once and clears it.
	 */
	private Integer currentCityId;
	
	
	/**
	 * Returns true only when the city changed and both the server fetch and saving the system data
	 * succeeded. Each of the three prayer settings is written only if the spinner position differs
	 * from the stored value. Any exception is logged with its stack and rethrown wrapped in
	 * RuntimeException.
	 */
	public boolean saveSafe() {
		boolean isCityChanged=false;
		if (Beans.facade==null){
			Beans.facade = new KonFacadeImplFile(FileFactoryAndroid.getInstance(this));
		}
		Beans.facade.log("step00");
		try{
        int oldVal=0;
        int newVal=0;
        
		Beans.facade.log("step01");
		oldVal = Beans.facade.getPrayTimeMethod();
		
		Beans.facade.log("step02.0: findViewById(R.id.prayTimeMethod) !=null="+(findViewById(R.id.prayTimeMethod) !=null));
		Beans.facade.log("step02: findViewById(R.id.prayTimeMethod)="+String.valueOf(findViewById(R.id.prayTimeMethod).getClass()));
		Spinner methodSpinner = (Spinner) findViewById(R.id.prayTimeMethod);
		newVal = methodSpinner.getSelectedItemPosition();
		Beans.facade.log("step03");
		if (oldVal != newVal){
			Beans.facade.setPrayTimeMethod(newVal);
		}
		Beans.facade.log("step04");
		
        oldVal=0;
        newVal=0;
        
		
		oldVal = Beans.facade.getPrayTimeAsrMethod();
		Beans.facade.log("step05.0: findViewById(R.id.prayTimeAsrMethod) !=null="+(findViewById(R.id.prayTimeAsrMethod) !=null));
		Beans.facade.log("step05: findViewById(R.id.prayTimeAsrMethod)="+String.valueOf(findViewById(R.id.prayTimeAsrMethod).getClass()));
		 Spinner asrMethodSpinner = (Spinner) findViewById(R.id.prayTimeAsrMethod);
		newVal = asrMethodSpinner.getSelectedItemPosition();
		Beans.facade.log("step06");
		if (oldVal != newVal){
			Beans.facade.setPrayTimeAsrMethod(newVal);
		}
		Beans.facade.log("step07");
        oldVal=0;
        newVal=0;
		oldVal = Beans.facade.getPrayTimeZone();
		Beans.facade.log("step08.0: findViewById(R.id.prayTimeAsrMethod) !=null="+(findViewById(R.id.prayTimeAsrMethod) !=null));
		Beans.facade.log("step08: findViewById(R.id.prayTimeAsrMethod)="+String.valueOf(findViewById(R.id.prayTimeAsrMethod).getClass()));
		Spinner timeZoneSpinner = (Spinner) findViewById(R.id.prayTimeZone);
		newVal = timeZoneSpinner.getSelectedItemPosition();
		Beans.facade.log("step09");
		if (oldVal != newVal){
			Beans.facade.setPrayTimeZone(newVal);
		}
		Beans.facade.log("step10");
		Map<String, String> sysData = Beans.facade.getSysData();
		Beans.facade.log("step11");
		String oldCity = sysData.get(SystemDataField.CITY.name());
		Beans.facade.log("step12 oldCity:"+oldCity);
		// getCity returns -1 in GPS mode, so newCity is "-1" then. It is never null, because
		// getCity never returns null.
		String newCity = String.valueOf(getCity());
		Beans.facade.log("saveSafe; oldCity:"+oldCity);
		Beans.facade.log("saveSafe; newCity:"+newCity);
		// True when no city is stored, when the stored city differs from the selection, or
		// whenever GPS mode is chosen. For example, old "5" and new "5" give false, old "5" and
		// new "-1" give true, and old null with new "1" gives true.
		boolean condition = (oldCity==null && newCity!=null) 
							|| (oldCity!=null && !oldCity.trim().equals(newCity.trim()))
							|| "-1".equals(newCity);
		Beans.facade.log("saveSafe; if cond:"+String.valueOf(condition ));
		if (condition){
			// The old city's extension is captured before the stored city changes, so
			// updateLocation can compare the saved location with the old city's coordinates.
			CityFull currCity = Beans.facade.getCurrentCity();
			CityExtention oldCityExtention =null;
			if (currCity!=null) oldCityExtention = currCity.getCityExtention();
			
			String oldValue = sysData.get(SystemDataField.CITY.name());
			Beans.facade.log("saveSafe; oldValue:"+oldValue);
			// The new id goes into the map before the server fetch. It is persisted with
			// saveSysData only after the fetch returns without a connection error.
			sysData.put(SystemDataField.CITY.name(), newCity);
			try{
				Beans.facade.log("saveSafe; step1");
				Beans.facade.gettingDataFromServer(false);
				MainActivity.connectioErrorString = "";
				Beans.facade.log("saveSafe; step2");
				Beans.facade.saveSysData(sysData);
				Beans.facade.log("saveSafe; step3");
				isCityChanged = true;
				CityFull currCity2 = Beans.facade.getCurrentCity();
				CityExtention newCityExtention = null;
				if (currCity2!=null) newCityExtention = currCity2.getCityExtention();
				updateLocation(oldCityExtention, newCityExtention);
				Beans.facade.log("saveSafe; step3.1");
			} catch (KonConnectException ex) {
				String stack = ex.getMessage();
				for (StackTraceElement stackEl : ex.getStackTrace()  ) {
					stack = stack + '\n' + stackEl.toString();
				}
				Beans.facade.log("saveSafe; ex:"+stack);
				MainActivity.connectioErrorString = getLabel(R.string.noConnection);
				String oldValueForPut = oldValue;
				if (oldCity==null&&"1".equals(newCity)){
					oldValueForPut = "1";
				}
				sysData.put(SystemDataField.CITY.name(), oldValueForPut);
				Beans.facade.log("saveSafe; oldValueForPut:"+oldValueForPut);
				Beans.facade.saveSysData(sysData);
			}
			Beans.facade.log("saveSafe; changed value:"+sysData.get(SystemDataField.CITY.name()));

		}else{
			// With no city change, the error message is cleared only if the last city-list update
			// succeeded; otherwise its no-connection text is kept.
			if (!isErrorOnUpdateCity)
				MainActivity.connectioErrorString ="";
		}
		}catch (Exception ex) {
			String stack = "";
			for (StackTraceElement stackEl : ex.getStackTrace()  ) {
				stack = stack +stackEl.toString()+"\n";
			}
			Beans.facade.log(stack);
			throw new RuntimeException(ex);
        }
		return isCityChanged ;
	}
	/**
	 * Coordinates within 0.00001 degrees are treated as equal; for example, 55.79 and 55.790004
	 * compare equal.
	 */
	private boolean doubleEquals(double d1, double d2){
		return Math.abs(d1-d2)<0.00001;
	}
	/**
	 * Acts only when both the old and new extensions are known. A saved location that still equals
	 * the old city's coordinates is moved to the new city's coordinates; any other saved location,
	 * such as a device fix, is left alone. With no saved location, one is created from the new
	 * city.
	 */
	private void updateLocation(CityExtention oldCityExtention, CityExtention newCityExtention) {
		if (oldCityExtention!=null && newCityExtention!=null ){
			if (Beans.facade==null){
				Beans.facade = new KonFacadeImplFile(FileFactoryAndroid.getInstance(this));
			}
			Location l = Beans.facade.getLocation();
			if (l!=null){
				// move the stored location only if it still points at the old city
				if (doubleEquals(l.getLatitude(),oldCityExtention.getLantitude() ) && doubleEquals( l.getLongitude(), oldCityExtention.getLongitude()) ){
					if (newCityExtention!=null){
						l.setLongitude(newCityExtention.getLongitude());
						l.setLatitude(newCityExtention.getLantitude());
						setLocation(l);
					}
				}
			}else{
				if (newCityExtention!=null){
					Location newLocalLocation = new Location("get from city");
					newLocalLocation.setLongitude(newCityExtention.getLongitude());
					newLocalLocation.setLatitude(newCityExtention.getLantitude());
					setLocation(newLocalLocation);
				}
			}
		}
	}
	
	/**
	 * After the update attempt the id map is discarded and initData rebuilds every spinner.
	 * Success clears the message but does not reset isErrorOnUpdateCity.
	 */
	public void updateCities() {
		try{
			if (Beans.facade==null){
				Beans.facade = new KonFacadeImplFile(FileFactoryAndroid.getInstance(this));
			}
			Beans.facade.updateCities();
			MainActivity.connectioErrorString ="";
		}catch (KonConnectException e) {
			MainActivity.connectioErrorString = getLabel(R.string.noConnection);
			isErrorOnUpdateCity = true;
		}
		cityIds = new HashMap<Integer ,Integer>();
		initData();
	}
	
	
	public void setLocation(Location location) {
		if (Beans.facade==null){
			Beans.facade = new KonFacadeImplFile(FileFactoryAndroid.getInstance(this));
		}
		Beans.facade.saveLocation(location);
		
	}

	public void updateLocationData() {
		updateLocationData(true);
	}
	/**
	 * The saved location is used first, then the last known GPS fix, then the last network fix.
	 * The saved coordinates default to 1000, outside the valid range, so when nothing is saved any
	 * fix counts as different and gets saved. When the saved location itself was used, it equals
	 * the stored values and is not saved again.
	 */
	public void updateLocationData(boolean isSubscribe) {

		if (Beans.facade==null){
			Beans.facade = new KonFacadeImplFile(FileFactoryAndroid.getInstance(this));
		}
		
		Location l = Beans.facade.getLocation();
		double lat = l==null? 1000 : l.getLatitude();
		double lon = l==null? 1000 : l.getLongitude();
		
	    // This local manager hides the field and is fetched again on every call.
	    LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	    
	    if (l == null){
	    	l = null;
			try {
				l = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}catch (Exception e) {
			}
	    }
	    if (l == null){
	    	l = null;
			try {
				l = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}catch (Exception e) {
			}
	    }
	    if (l != null && (l.getLatitude()!=lat || l.getLongitude()!=lon )){
	    	Beans.facade.saveLocation(l);
	    }

    String sLat;
    String sLon;
    String s1;
		
	    if (l == null){
	    	s1 = StringConstants.NO_GPS_COORDINATES;
	    	sLat = getLabel(R.string.unknown);
	    	sLon = "";
	    }else{
			s1 = "";
	    	// Prints up to two decimals with trailing zeros dropped; for example, 55.7963 becomes
	    	// "55.8", with the locale's decimal separator.
	    	DecimalFormat frm = new DecimalFormat("###.##");
	    	sLat = frm.format(l.getLatitude()); 
	    	sLon = frm.format(l.getLongitude());
	    }
		TextView noCoord = (TextView) findViewById(R.id.noCoordinatesMessage);
		noCoord.setText(s1);
		// An empty message hides the view. Nothing in this method makes it visible again.
		if (Util.isEmpty(s1))noCoord.setVisibility(TextView.INVISIBLE);
		TextView yourCord =  (TextView)  findViewById(R.id.yourCoordinatesMessage);
		
		// Fills the resource's two placeholders with the latitude and longitude strings. Calls
		// made with isSubscribe false, as from initButtons, also append the second resource text.
		s1= MessageFormat.format(getLabel(R.string.yourCoordinates), sLat, sLon);
		if (!isSubscribe){
			s1=s1+getLabel(R.string.yourCoordinates2);
		}
		yourCord.setText(s1);

	}

	public String getLabel(int resourceId) {
		return this.getResources().getString(resourceId);
	}

	/**
	 * Rebuilds the city spinner for the selected country. The current city stays in the list even
	 * if it belongs to another country; in that case its country name is shown in parentheses.
	 */
	public void updateCountry() {
		if (Beans.facade==null){
			Beans.facade = new KonFacadeImplFile(FileFactoryAndroid.getInstance(this));
		}
		Beans.facade.log("updateCountry()");
		Spinner spin = (Spinner) findViewById(R.id.country);		
		Integer selItem = spin.getSelectedItemPosition();
		// getSelectedItemPosition gives -1 when nothing is selected. Like 0 ("all countries"), -1
		// fails the check below, so no filter is applied.
		if (selItem==null) selItem=0;
		List<CityExtention> extentions = Beans.facade.getCityExtentions();
		List<Country> countrys = Beans.facade.getCountries();
		List<City> citys = Beans.facade.getCities();		
		Integer countryId = null;
		Integer cityId;
		// An id passed to setCity takes precedence over reading the spinner, and is used only
		// once.
		if (currentCityId!=null){
			cityId = currentCityId;
			currentCityId = null;
		}else{
			cityId = getCity();
		}
		Beans.facade.log("updateCountry(); cityId = "+cityId);
		// If either list is empty, the spinner and map are left as they are.
		if (!Util.isEmpty(extentions) &&  !Util.isEmpty(countrys)){
			if (selItem>0){
				countryId = countrys.get(selItem-1).getId();			
			}
			
			cityIds = new HashMap<Integer ,Integer>();
			// Cities and extensions are matched by index, up to the shorter list. A city is kept
			// if no country is chosen, if its country matches, or if it is the current city. With
			// country 3 and cities (1, country 3), (2, country 4), (7, country 4) and current city
			// 7, the map becomes {1:0, 7:2}. In GPS mode the id is -1, so no city is kept through
			// the last test.
			for (int i = 0; i < Math.min(extentions.size(), citys.size()); i++) {
				if (countryId==null || extentions.get(i).getCountryId()==countryId.intValue() || citys.get(i).getId() == cityId.intValue()){
					cityIds.put(citys.get(i).getId(), i);
				}		
			}
			

			CityFull currItem =  Beans.facade.getCityFull(cityId);
			CityExtention currCityEx =  currItem==null?null: currItem.getCityExtention();
			Integer currentCountryId =   currCityEx==null? null : currCityEx.getCountryId(); 
			Beans.facade.log("updateCountry(); countryId="+countryId+";currentCountryId:"+(currentCountryId));
			// A label is needed only when a country is chosen and the current city's own country
			// differs from it.
			boolean isNeedAddCountry = currentCountryId!=null && countryId!=null && !currentCountryId.equals(countryId);

			
			int i = 0;
			List<String> cityListString = new ArrayList<String>();
			
			for (int j = 0; j < citys.size(); j++) {

				if (cityIds.containsKey(citys.get(j).getId())){
					
					if (isNeedAddCountry && cityId!=null && citys.get(j).getId()==cityId.intValue()){
						String name = "";
						for (Country country : countrys) {
							if (currentCountryId!=null && country.getId()==currentCountryId.intValue()){
								name = country.getName();
								break;
							}
						}
						// Shows the city as "Name (Country)". The country part is empty if the
						// city's country is not found in the list.
						cityListString.add(MessageFormat.format("{0} ({1})",citys.get(j).getName(),name ));
					}else{
						cityListString.add(citys.get(j).getName());
					}			
							
					// Renumbers positions to match the filtered adapter, so the earlier example
					// becomes {1:0, 7:1}.
					cityIds.put(citys.get(j).getId(), i);						
					i++;
				}
			}
			
			 
			 Spinner citySpinner = (Spinner) findViewById(R.id.city);
			 ArrayAdapter<String> adapter =
			        new ArrayAdapter<String>(this, 
			                   android.R.layout.simple_spinner_item,
			                   cityListString);
			 adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			 citySpinner.setAdapter(adapter);
			 // If the current city is not shown, for example in GPS mode, the spinner stays at
			 // position 0.
			 if (cityIds.keySet().contains(cityId)){
			    	setCity(cityId);
			    	// Cleared, so the next country change keeps the city the user picks meanwhile.
			    	currentCityId = null;
			    }

		}
	}

}
