package ru.xe.kon.core.model;

import java.io.Serializable;

/**
 * Coordinates and country of the city at the same position in the city list.
 */
public class CityExtention implements Serializable {
	private double lantitude;
	private double longitude;
	private Integer countryId;

	public double getLantitude() {
		return lantitude;
	}

	public void setLantitude(double lantitude) {
		this.lantitude = lantitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public Integer getCountryId() {
		return countryId;
	}

	public void setCountryId(Integer countryId) {
		this.countryId = countryId;
	}
}
