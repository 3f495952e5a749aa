/*
 * Display skin identified by an int id with a button padding fraction; two predefined skins are
 * registered in a lazily built id-to-skin map.
 */
package ru.xe.kon.ui;

import java.util.HashMap;
import java.util.Map;

public class Skin {
	public static final Skin MAIN_SKIN=new Skin(0,0.2d);
	public static final Skin LIGHT_SKIN=new Skin(1,0.0d);
	/**
	 * Public and null until the first getSkins call fills it with ids 0 and 1.
	 */
	public static Map<Integer,Skin> skins=null;
	private int id;
	/**
	 * Stored as given, e.g. 0.2 for MAIN_SKIN and 0.0 for LIGHT_SKIN.
	 */
	private double paddingButtonPercents;
	
	public double getPaddingButtonPercents() {
		return paddingButtonPercents;
	}

	public void setPaddingButtonPercents(double paddingButtonPercents) {
		this.paddingButtonPercents = paddingButtonPercents;
	}
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	
	public Skin(int id,double paddingButtonPercents){
		this.id=id;
		this.paddingButtonPercents=paddingButtonPercents;
	}

	public static Map<Integer, Skin> getSkins() {
		if(skins==null){
			skins=new HashMap<Integer, Skin>();
			skins.put(MAIN_SKIN.getId(), MAIN_SKIN);
			skins.put(LIGHT_SKIN.getId(), LIGHT_SKIN);
		}
		return skins;
	}
	
}
