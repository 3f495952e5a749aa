/*
 * Serializable day record whose hours and minutes lists are read pairwise by index, so
 * hours.get(k) and minutes.get(k) give one time of day.
 */
package ru.xe.kon.core.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One day of the month: seven hours and minutes and the day's text.
 */
public class DayInfo implements Serializable {
	/**
	 * Both lists start empty, and the setters store the given list itself, not a copy.
	 */
	private List<Integer> hours = new ArrayList<Integer>();
	private List<Integer> minutes = new ArrayList<Integer>();
	private String info;

	public List<Integer> getHours() {
		return hours;
	}

	public void setHours(List<Integer> hours) {
		this.hours = hours;
	}

	public List<Integer> getMinutes() {
		return minutes;
	}

	public void setMinutes(List<Integer> minutes) {
		this.minutes = minutes;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}
}
