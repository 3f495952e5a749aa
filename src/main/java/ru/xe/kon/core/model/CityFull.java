/*
 * Serializable pair of a City and its CityExtention, supplied together through the only
 * constructor and replaceable separately through setters.
 */
package ru.xe.kon.core.model;

import java.io.Serializable;

public class CityFull implements Serializable {
	private City city;
	private CityExtention cityExtention;
	public CityFull(City city, CityExtention cityExtention) {
		this.city = city;
		this.cityExtention = cityExtention;
	}
	
	public City getCity() {
		return city;
	}
	public void setCity(City city) {
		this.city = city;
	}
	public CityExtention getCityExtention() {
		return cityExtention;
	}
	public void setCityExtention(CityExtention cityExtention) {
		this.cityExtention = cityExtention;
	}
	
	
	
}
