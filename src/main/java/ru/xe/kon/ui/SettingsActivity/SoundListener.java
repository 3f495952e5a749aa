/*
 * Cycles the stored sound index for one reminder on each click and shows the matching label on the
 * optional button. Nothing happens when the map or the reminder name is null.
 */
package ru.xe.kon.ui.SettingsActivity;

import android.view.View;
import android.widget.Button;

import java.util.Map;

public class SoundListener implements View.OnClickListener {
	
	/**
	 * Indexes 0, 1 and 2 are the stored values.
	 */
	public static final String[] labels ={ "Стандарт.", "Птицы", "Азан"}; 
	private Map<String, Integer> type;
	private String reminderName;
	private Button button;
	/**
	 * Конструктор.
	 * @param type
	 * @param reminderName
	 * @param button
	 */
	public SoundListener(Map<String, Integer> type, String reminderName,
			Button button) {
		this.type = type;
		this.reminderName = reminderName;
		this.button = button;
	}

	@Override
	public void onClick(View v) {
		if (type!=null&&reminderName!=null){
			Integer currValue = type.get(reminderName);
			if (currValue==null) 
				currValue=0;
				
			// A missing entry counts as 0, so the first click stores 1; from 2 the sum wraps to
			// (2+1)%3 = 0.
			currValue = (currValue+1)%labels.length;
			type.put(reminderName, currValue);
			if (button!=null){
				button.setText(labels[currValue]);
			}
		}
	}

}
