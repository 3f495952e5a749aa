/*
 * Serializable holder pairing a hadith text with a list of ad strings, plus a toString that
 * renders the list as bracketed, comma-joined values.
 */
package ru.xe.kon.core.model;

import java.io.Serializable;
import java.util.List;

public class BigInfo implements Serializable {
	String hadith;
	List<String> ads;
	
	public BigInfo() {	}
	public BigInfo(String hadith, List<String> ads) {
		this.hadith = hadith;
		this.ads = ads;
	}
	public String getHadith() {
		return hadith;
	}
	public void setHadith(String hadith) {
		this.hadith = hadith;
	}
	public List<String> getAds() {
		return ads;
	}
	public void setAds(List<String> ads) {
		this.ads = ads;
	}
	
	
	@Override
	public String toString() {
		StringBuilder st=new StringBuilder("[");
		for (String s : ads) {
			st.append(s).append(",");
		}
		// With no elements there is no trailing comma to replace, so the closing bracket is
		// appended.
		if (ads.isEmpty()) {
			st.append(']');
		} else {
			// Replaces the trailing comma, e.g. ads [a, b] builds "[a,b," and ends as "[a,b]".
			st.setCharAt(st.length()-1, ']');
		}
		return "BigInfo{" +
				"hadith='" + hadith + '\'' +
				", ads=" + st +
				'}';
	}
}
