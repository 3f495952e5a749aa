/*
 * Serializable city with an id and a name, stored in the cached city list.
 */
package ru.xe.kon.core.model;

import java.io.Serializable;

public class City implements Serializable {
	private int id;
	private String name;

	public City(int id, String name) {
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
