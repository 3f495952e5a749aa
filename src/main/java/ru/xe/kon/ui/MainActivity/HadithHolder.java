/*
 * Gives listeners the text of the hadith currently shown.
 */
package ru.xe.kon.ui.MainActivity;

public interface HadithHolder {
	public abstract String getInfo();
}
