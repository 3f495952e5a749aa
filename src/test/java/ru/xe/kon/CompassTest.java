/*
 * Robolectric tests for CompassActivity. With a live fix and an orientation sensor it computes the
 * qibla and turns the rose; without them it falls back through last known, stored and city
 * coordinates. The tests also check that listeners are removed on destroy and that the fix
 * persists through KonFacadeImplFile.
 */
package ru.xe.kon;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.text.DecimalFormat;

import ru.xe.kon.core.KonFacadeImplFile;
import ru.xe.kon.ui.FileFactoryAndroid;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.xe.kon.MainActivityTest.text;

@RunWith(RobolectricTestRunner.class)
public class CompassTest {

	private Application app;

	@Before
	public void setUp() {
		// Clears the shared facade and connection error so no state leaks between tests.
		Beans.facade = null;
		MainActivity.connectioErrorString = "";
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Builds a fix with the given provider and coordinates, stamped with the current time.
	 */
	static Location location(String provider, double lat, double lon) {
		Location location = new Location(provider);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	@Test
	public void liveFixGivesQiblaTheSensorTurnsTheRoseAndTheFixIsSavedOnExit() {
		SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		// The sensor is registered before setup so the activity finds it while being set up.
		shadowOf(sensorManager).addSensor(orientation);
		ActivityController<CompassActivity> controller = Robolectric.buildActivity(CompassActivity.class).setup();
		CompassActivity activity = controller.get();

		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// A GPS fix at Kazan's coordinates; the qibla bearing from there must fall between 190 and
		// 205 degrees.
		shadowOf(lm).simulateLocation(location(LocationManager.GPS_PROVIDER, 55.7963, 49.1088));
		shadowOf(getMainLooper()).idle();
		double qibla = activity.getKaabaAzimuth();
		assertTrue("qibla from Kazan " + qibla, qibla > 190 && qibla < 205);
		String gps = text(activity, R.id.gpsData);
		assertTrue(gps, gps.contains(new DecimalFormat("###.##").format(49.1088)));
		assertTrue(gps, gps.endsWith(activity.getString(R.string.qibla) + new DecimalFormat("###.##").format(qibla)));

		// An orientation value of 30.4 rounds to 30 for both the text and the rose's direction
		// field, and the arrow gets the rounded qibla.
		shadowOf(sensorManager).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(orientation).setValues(new float[] { 30.4f, 0, 0 }).build());
		assertEquals(activity.getString(R.string.azimutNorth) + 30 + "\n" + activity.getString(R.string.azimutKaaba)
				+ Math.round(qibla), text(activity, R.id.compassData));
		assertEquals(30, (int) ReflectionHelpers.getField(activity.getDirectionView(), "direction"));
		assertEquals((int) Math.round(qibla), (int) ReflectionHelpers.getField(activity.getDirectionView(), "arrowDirection"));

		activity.findViewById(R.id.compassAttenCollibrationButton).performClick();
		AlertDialog calibration = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(calibration.isShowing());
		assertEquals(activity.getString(R.string.compassCollibrationInfo), ((TextView) shadowOf(calibration).getView()).getText().toString());

		// Tearing the activity down must unregister both listeners and leave the last fix readable
		// by a freshly constructed file facade.
		controller.pause().stop().destroy();
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
		assertTrue(shadowOf(sensorManager).getListeners().isEmpty());
		Location saved = new KonFacadeImplFile(FileFactoryAndroid.getInstance(app)).getLocation();
		assertEquals(55.7963, saved.getLatitude(), 1e-9);
		assertEquals(49.1088, saved.getLongitude(), 1e-9);
	}

	@Test
	public void withoutSensorOrFixTheScreenFallsBackToLastKnownStoredAndCityCoordinates() throws Exception {
		// No sensor is added here, so the screen shows the no-compass message.
		StubServer.start();
		Beans.facade = new KonFacadeImplFile(FileFactoryAndroid.getInstance(app));
		CompassActivity activity = Robolectric.buildActivity(CompassActivity.class).setup().get();
		assertEquals(activity.getString(R.string.noCompassMessage), text(activity, R.id.compassData));
		// Nothing is known yet, with no fix, no stored location and no cities, so the coordinates
		// line reports failure.
		assertTrue(text(activity, R.id.gpsData).startsWith("Не удалось"));

		// A new activity is built after each change so the screen picks its source afresh; with
		// cities loaded, the current city's longitude 49.1088 is shown and marked as stored.
		Beans.facade.updateCities();
		activity = Robolectric.buildActivity(CompassActivity.class).setup().get();
		String gps = text(activity, R.id.gpsData);
		assertTrue(gps, gps.contains(new DecimalFormat("###.##").format(49.1088)));
		assertTrue(gps, gps.endsWith(activity.getString(R.string.storedLocation)));

		// A saved location takes precedence over the city coordinates and is marked the same way.
		Beans.facade.saveLocation(location("stored", 43.2220, 76.8512));
		activity = Robolectric.buildActivity(CompassActivity.class).setup().get();
		gps = text(activity, R.id.gpsData);
		assertTrue(gps, gps.contains(new DecimalFormat("###.##").format(76.8512)));
		assertTrue(gps, gps.endsWith(activity.getString(R.string.storedLocation)));

		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// A last known network fix beats both and is shown without the stored marker.
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location(LocationManager.NETWORK_PROVIDER, 40.4093, 49.8671));
		activity = Robolectric.buildActivity(CompassActivity.class).setup().get();
		gps = text(activity, R.id.gpsData);
		assertTrue(gps, gps.contains(new DecimalFormat("###.##").format(49.8671)));
		assertFalse(gps, gps.contains(activity.getString(R.string.storedLocation)));
	}
}
