/*
 * Asr calculation choices, each tagged with a numeric id.
 */
package ru.xe.kon.core.praytime;

public enum PrayTimeAsrMethod {
	STANDART(0),	
	HANAFI(1);
	
	private int id;
	
	PrayTimeAsrMethod(int id){
		this.id=id;
	}

	public int getId() {
		return id;
	}
	
	 /**
	  * Linear search by id; e.g. 1 yields HANAFI, while an unmatched id such as 2 yields null.
	  */
	 public static PrayTimeAsrMethod getValue(int value){
	        for (PrayTimeAsrMethod element : PrayTimeAsrMethod.values()){
	            if (element.getId() == value) {
	                return element;
	            }
	        }
	        return null;
	    }
	
}
