/*
 * Sensor callback for the compass screen: it derives an azimuth in whole degrees, passes it to the
 * direction view and writes the north and Kaaba bearings into the compassData text.
 */
package ru.xe.kon.ui.CompassActivity;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.widget.TextView;

import ru.xe.kon.CompassActivity;
import ru.xe.kon.R;

/**
 * Turns the rose by the phone's azimuth, taken from the orientation sensor or computed from the
 * last accelerometer and magnetometer readings.
 */
public class SensorListener implements SensorEventListener {
	private CompassActivity activity;
	/**
	 * Latest accelerometer and magnetometer readings; both must be present before an azimuth can
	 * be computed from them.
	 */
	private float[] gravity;
	private float[] geomagnetic;

	public SensorListener(CompassActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float azimuth;
		if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
			azimuth = event.values[0];
		} else {
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				// Copy, so the cached reading keeps its values independently of the event object.
				gravity = event.values.clone();
			} else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
				geomagnetic = event.values.clone();
			}
			float[] rotation = new float[9];
			if (gravity == null || geomagnetic == null
					|| !SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
				return;
			}
			float[] orientation = new float[3];
			SensorManager.getOrientation(rotation, orientation);
			// getOrientation gives the azimuth in radians from -π to π; adding 360 and taking the
			// remainder maps, for example, -90° to 270°.
			azimuth = ((float) Math.toDegrees(orientation[0]) + 360) % 360;
		}
		// Rounding means a reading of 30.4 shows as 30.
		int direction = Math.round(azimuth);
		if (activity.getDirectionView() != null) {
			activity.getDirectionView().setDirection(direction);
		}
		String text = activity.getLabel(R.string.azimutNorth) + direction;
		if (activity.getKaabaAzimuth() != null) {
			text = text + "\n" + activity.getLabel(R.string.azimutKaaba) + Math.round(activity.getKaabaAzimuth());
		}
		((TextView) activity.findViewById(R.id.compassData)).setText(text);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
