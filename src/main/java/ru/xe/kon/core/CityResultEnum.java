/*
 * Three constants, one for each list kind held in CityResult.
 */
package ru.xe.kon.core;

public enum CityResultEnum {
	CITY, CITY_EXTENTION, COUNTRY;
}
