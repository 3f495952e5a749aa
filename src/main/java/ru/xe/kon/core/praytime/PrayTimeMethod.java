/*
 * Prayer-time calculation methods, each with an int id equal to its declaration position, from 0
 * to 10.
 */
package ru.xe.kon.core.praytime;

public enum PrayTimeMethod {
	JAFARI(0),
	KARACHII(1),
	ISNA(2),
	MWL(3),
	MAKKAH(4),
	EGYPT(5),
	TEHRAN(6),	
	RDUM_130_130(7),
	RDUM_140_130(8),
	RDUM_130_140(9),
	RDUM_140_140(10);
	
	private int id;
	
	PrayTimeMethod(int id){
		this.id=id;
	}

	public int getId() {
		return id;
	}
	
	 /**
	  * Scans values() for a matching id; e.g. 7 gives RDUM_130_130, and any id outside 0–10 gives
	  * null.
	  */
	 public static PrayTimeMethod getValue(int value){
	        for (PrayTimeMethod element : PrayTimeMethod.values()){
	            if (element.getId() == value) {
	                return element;
	            }
	        }
	        return null;
	    }
	
}
