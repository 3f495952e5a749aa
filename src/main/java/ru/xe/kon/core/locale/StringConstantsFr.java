/*
 * Constants for the French variant: its own directory name, language code "4", location-failure
 * message and package name.
 */
package ru.xe.kon.core.locale;

public class StringConstantsFr {
	public static final String KON_DIR="ruxeToSalatFr";
	public static final String LANG="4";
	public static final String NO_GPS_COORDINATES="Cannot get coordinates, please switch on your GPS receiver or internet.";
	public static final String PACKAGE_NAME="ru.xe.kon.fr";
}
