/*
 * Specialises the NamazReminder broadcast receiver for the athan reminder. onReceive defers
 * entirely to the parent, and the overrides supply athan-specific sound fields, the vibration
 * flag, the notification id and the II value, all read or written through the shared Beans.facade.
 * The static getRemindAthanTimeAndSave overloads compute a time with getRemindTime and then
 * persist ii to the facade.
 */
package ru.xe.kon;

import android.content.Context;
import android.content.Intent;

import java.util.Date;
import java.util.List;

import ru.xe.kon.core.KonFacadeImplFile;
import ru.xe.kon.core.model.SystemDataField;
import ru.xe.kon.ui.FileFactoryAndroid;

public class AthanReminder extends NamazReminder {

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
	}

	@Override
	protected int getD() {
		return 0;
	}

	@Override
	protected SystemDataField getSoundId() {
		return SystemDataField.REMIND_ATHAN_SOUND;
	}

	@Override
	protected SystemDataField getSoundFajrId() {
		return SystemDataField.REMIND_ATHAN_FAJR_SOUND;
	}

	@Override
	protected int getII() {
		return Beans.facade.getRemindAthanII();
	}

	public static Date getRemindAthanTimeAndSave(Context context, List<Integer> hours, List<Integer> minutes, int d) {
		return getRemindAthanTimeAndSave(context, hours, minutes, d, false);
	}

	public static Date getRemindAthanTimeAndSave(Context context, List<Integer> hours, List<Integer> minutes, int d, boolean useSunrice) {
		Date result = getRemindTime(context, hours, minutes, d, useSunrice);
		Beans.facade.setRemindAthanII(ii);
		return result;
	}

	@Override
	protected int getNotificationId() {
		// This differs from the id 2 used by FajrReminder, so the two notifications do not replace
		// each other.
		return 3;
	}

	@Override
	protected void setII(int ii) {
		Beans.facade.setRemindAthanII(ii);
	}

	@Override
	protected boolean isVibroNeeded(Context context) {
		if (Beans.facade == null) {
			Beans.facade = new KonFacadeImplFile(FileFactoryAndroid.getInstance(context));
		}
		return Beans.facade.isRemindAthanVibro();
	}

}
