/*
 * Callback pair driven by BackgroundUpdater: one on minute change, one on day change.
 */
package ru.xe.kon.ui;

public interface Updateble {

	void updateByMinute();
	
	void updateByDay();
	
}
