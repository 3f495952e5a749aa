/*
 * Carries the three lists that KonHttpFacade.getCities returns together: cities, city extensions
 * and countries.
 */
package ru.xe.kon.core;

import java.util.List;

import ru.xe.kon.core.model.City;
import ru.xe.kon.core.model.CityExtention;
import ru.xe.kon.core.model.Country;

public class CityResult {

	/**
	 * Stores the given list references as they are, so later changes made through the caller's
	 * lists show up here.
	 */
	public CityResult(List<City> cities, List<CityExtention> cityExtentions, List<Country> countrires) {
		this.cities = cities;
		this.cityExtentions = cityExtentions;
		this.countrires = countrires;
	}
	
	
	private List<City> cities;
	private List<CityExtention> cityExtentions;
	private List<Country> countrires;

	
	public List<City> getCities() {
		return cities;
	}

	public void setCities(List<City> cities) {
		this.cities = cities;
	}

	public List<CityExtention> getCityExtentions() {
		return cityExtentions;
	}

	public void setCityExtentions(List<CityExtention> cityExtentions) {
		this.cityExtentions = cityExtentions;
	}

	public List<Country> getCountrires() {
		return countrires;
	}

	public void setCountrires(List<Country> countrires) {
		this.countrires = countrires;
	}	
	
}
