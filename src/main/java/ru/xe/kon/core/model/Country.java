/*
 * Serializable country, an id and a name, written to the cities file alongside cities.
 */
package ru.xe.kon.core.model;

import java.io.Serializable;

public class Country implements Serializable {
	private int id;
	private String name;

	public Country(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
