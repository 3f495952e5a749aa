/*
 * Shows the qibla direction. It finds a device position, computes the azimuth to the Kaaba
 * coordinates with GeoUtils, prints the coordinates and bearing, and passes the rounded bearing to
 * a DirectionView. The ui-package sensor and location listeners call back into this activity
 * through its getters, setLocation and updateLocationData. Listeners start in onCreate and
 * onResume and are removed on pause, stop, back and destroy, and onDestroy saves the last position
 * for later launches.
 */
package ru.xe.kon;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.List;

import ru.xe.kon.core.GeoUtils;
import ru.xe.kon.core.KonFacadeImplFile;
import ru.xe.kon.core.StringConstants;
import ru.xe.kon.core.model.CityExtention;
import ru.xe.kon.core.model.CityFull;
import ru.xe.kon.ui.CompassActivity.CompassLocationListener;
import ru.xe.kon.ui.CompassActivity.DirectionView;
import ru.xe.kon.ui.CompassActivity.SensorListener;
import ru.xe.kon.ui.FileFactoryAndroid;
import ru.xe.kon.ui.LocationHolder;
import ru.xe.kon.ui.MainActivity.GoButtonListener;

public class CompassActivity extends Activity implements LocationHolder {

	private static final double KAABA_LATITUDE = 21.42250001;
	private static final double KAABA_LONGITUDE = 39.826111121111;

	private DirectionView directionView;
    public Sensor mAccelerometer;
    public Sensor mMagnetometer;
    SensorManager mySensorManager;
    SensorListener sensorListener;
	/**
	 * Stays null until updateLocationData finds a position; onCreate then hands null on to
	 * DirectionView.
	 */
	private Double kaabaAzimuth = null;

	private Location location = null;

	/**
	 * Each provider has its own listener, so GPS and network updates can be requested and removed
	 * separately.
	 */
	private CompassLocationListener gpsListener = new CompassLocationListener(this);
	private CompassLocationListener providerListener = new CompassLocationListener(this);
	LocationManager locationManager = null;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.mainmenu, menu);
		return true;
	}

	/**
	 * The dialog cannot be dismissed by back or by outside taps. The OK handler is empty because a
	 * positive button already closes the dialog.
	 */
	private void showCalibrationDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.compass_collibration, null);
		builder.setView(layout).
				setCancelable(false);
		builder.setPositiveButton(getLabel(R.string.OK), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		builder.show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_main:
				goToActivity(MainActivity.class);
				break;
			case R.id.menu_city:
				goToActivity(SettingsCityActivity.class);
				break;
			case R.id.menu_settings:
				goToActivity(SettingsNewActivity.class);
				break;
			case R.id.menu_compass:
				break;
			case R.id.menu_fulltimetable:
				goToActivity(FullTimeTable.class);
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	private void goToActivity(Class clazz) {
		new GoButtonListener(this, clazz).onClick(null);
	}

	/**
	 * Removal errors are ignored so that a failed removal does not abort the lifecycle callback
	 * that called this.
	 */
	private void removeGpsListeners() {
		if (locationManager != null && gpsListener != null) {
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
	public void onBackPressed() {
		removeGpsListeners();
		goToActivity(MainActivity.class);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		removeGpsListeners();
		if (mAccelerometer != null) {
			mySensorManager.unregisterListener(sensorListener,
				mAccelerometer);
		}
		if (mMagnetometer != null) {
			mySensorManager.unregisterListener(sensorListener,
					mMagnetometer);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		removeGpsListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		startGpsListeners(false);
		if (mAccelerometer != null) {
			mySensorManager.registerListener(sensorListener,
				mAccelerometer,
				SensorManager.SENSOR_DELAY_NORMAL);
		}
		if (mMagnetometer != null){
			mySensorManager.registerListener(sensorListener,
				mMagnetometer,
				SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	public Double getKaabaAzimuth() {
		return kaabaAzimuth;
	}

	public void setKaabaAzimuth(Double kaabaAzimuth) {
		this.kaabaAzimuth = kaabaAzimuth;
	}

	public DirectionView getDirectionView() {
		return directionView;
	}

	public Location getLocation() {
		return location;
	}

	@Override
	public void setLocation(Location location) {
		this.location = location;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		if (Beans.facade == null) {
			Beans.facade = new KonFacadeImplFile(FileFactoryAndroid.getInstance(this));
		}
		// Skin 0 selects the light layout. The facade must exist first because getSkin reads from
		// it.
		if (Beans.facade.getSkin() == 0) {
			setContentView(R.layout.compass_light);
		} else {
			setContentView(R.layout.compass);
		}
		LayoutInit layoutInit = new LayoutInit(this, KonTab.COMPASS);
		layoutInit.initAll();

		Button button = (Button) findViewById(R.id.compassAttenCollibrationButton);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				showCalibrationDialog();
			}
		});

        mySensorManager = (SensorManager)getSystemService (Context.SENSOR_SERVICE);
        List<Sensor> mySensors = mySensorManager.getSensorList(
                Sensor.TYPE_ORIENTATION);
        sensorListener = new SensorListener(this);

        // Only the first orientation sensor is used. Without one, a message replaces the compass
        // data text, and the accelerometer and magnetometer are still looked up below.
        if(mySensors.size() > 0) {
            mySensorManager.registerListener(sensorListener,
                    mySensors.get(0),
                    SensorManager.SENSOR_DELAY_NORMAL);
        } else {
            TextView data = (TextView) findViewById(R.id.compassData);
            data.setText(getLabel(R.string.noCompassMessage));
        }
        // These may be null on devices that lack the sensor; onResume and onPause check for null
        // before using them.
        mAccelerometer = mySensorManager.getDefaultSensor(
                Sensor.TYPE_ACCELEROMETER);
        mMagnetometer = mySensorManager.getDefaultSensor(
                Sensor.TYPE_MAGNETIC_FIELD);

		// The manager must be created before onResume reuses it. updateLocationData runs while
		// directionView is still null, so the computed bearing reaches the view through its
		// constructor rather than through updatePicture.
		startGpsListeners(true);
		updateLocationData(true);
		Integer i = getKaabaAzimuth() == null ? null : (int)Math.round(getKaabaAzimuth());
		directionView = new DirectionView(this, i);
		LinearLayout compassLayout = (LinearLayout) findViewById(R.id.compassLayout);
		compassLayout.addView(directionView, 3);
    }

	private void startGpsListeners(boolean withCreate) {
		// Only onCreate passes true. If the location service is unavailable, the manager stays
		// null and no updates are requested.
		if (withCreate) {
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		}

		if (locationManager != null) {
			try {
				// Uses a minimum interval of 1000 ms and a minimum distance of 100 m. A missing
				// provider or denied permission throws; that is ignored so the network provider is
				// still requested.
				locationManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER, 1000, 100, gpsListener);
			} catch (Exception e) {
			}
			try {
				locationManager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER, 1000, 100, providerListener);
			} catch (Exception e) {
			}

		}
	}

	/** метод обновления из обоих источников */
	@Override
	public void updateLocationData() {
		updateLocationData(true);
	}

	public void updateLocationData(boolean withUpdatePicture) {
		// Tries sources in order: the current field, the last GPS fix, the last network fix, the
		// location saved by the facade, then the current city's coordinates. The first non-null
		// result wins.
		if (Beans.facade == null) {
			Beans.facade = new KonFacadeImplFile(FileFactoryAndroid.getInstance(this));
		}
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Location lc = getLocation();
		if (lc == null) {
			try {
				lc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			} catch (Exception e) {
			}
		}
		if (lc == null) {
			try {
				lc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			} catch (Exception e) {
			}
		}
		// Set as soon as the saved-location step is tried, so it stays true when the city fallback
		// supplies the position, and the stored-location note is shown then as well.
		boolean gettedStoredData = false;
		if (lc == null) {
			gettedStoredData = true;
			lc = Beans.facade.getLocation();
		}
		if (lc == null) {
			CityFull cityFull = Beans.facade.getCurrentCity();
			if (cityFull != null) {
				CityExtention ce = cityFull.getCityExtention();
				if (ce != null) {
					lc = new Location("City data");
					lc.setLatitude(ce.getLantitude());
					lc.setLongitude(ce.getLongitude());
				}
			}
		}


		String text;
		if (lc != null) {
			setLocation(lc);
			double lat = lc.getLatitude();
			double lon = lc.getLongitude();
			double kaabaAzimuth = GeoUtils.getInstance().getAzimuth(lat, lon, KAABA_LATITUDE, KAABA_LONGITUDE);
			// Prints up to two decimals with no padding; for example, 55.755831 becomes 55.76 and
			// a bearing of 197.0 becomes 197.
			DecimalFormat frm = new DecimalFormat("###.##");
			text = MessageFormat.format(getLabel(R.string.yourCoordinates),
					frm.format(lat),
					frm.format(lon)) + "\n" +
					getLabel(R.string.qibla) + frm.format(kaabaAzimuth);
			if (gettedStoredData) {
				text = text  + "\n" + getLabel(R.string.storedLocation);
			}
			setKaabaAzimuth(kaabaAzimuth);
			try {
				if (directionView != null) {
					// The view takes whole degrees, so 197.6 rounds to 198. Redraw failures are
					// ignored so the text below is still updated.
					directionView.updatePicture((int) Math.round(kaabaAzimuth));
				}
			} catch (Exception e) {
			}
		} else {
			text = StringConstants.NO_GPS_COORDINATES;
		}

		TextView data = (TextView) findViewById(R.id.gpsData);
		data.setText(text);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the orientation sensor registered in onCreate.
		mySensorManager.unregisterListener(sensorListener);
		// Saving here feeds the facade fallback in updateLocationData on a later launch. The
		// facade may have been cleared by FajrReminder, so it is recreated first.
		if (getLocation() != null) {
			if (Beans.facade == null) {
				Beans.facade = new KonFacadeImplFile(FileFactoryAndroid.getInstance(this));
			}
			Beans.facade.saveLocation(getLocation());
		}
		removeGpsListeners();
	}

	public String getLabel(int id) {
		return getResources().getString(id);
	}
}
