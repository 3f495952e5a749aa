/*
 * Gives listeners the text of the advertisement currently shown.
 */
package ru.xe.kon.ui.MainActivity;

public interface AdsHolder {
	public abstract String getAdsInfo();
}
