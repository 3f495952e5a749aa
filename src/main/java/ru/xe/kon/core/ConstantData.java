/*
 * Supplies built-in data: advertising lines and a month of DayInfo entries, each with seven hour
 * values and seven minute values. Every call builds new lists.
 */
package ru.xe.kon.core;

import java.util.ArrayList;
import java.util.List;

import ru.xe.kon.core.model.DayInfo;

public class ConstantData {

	/**
	 * Returns a new list of three lines, so callers may change it freely.
	 */
	static public List<String> getAdvertisingsFromSource() {
		List<String> result = new ArrayList<String>();
		result.add("Зайдите на наш сайт www.site.example");
		result.add("Зайдите на наш сайт www.site.example");
		result.add("Зайдите на наш сайт www.site.example");
		return result;
	}

	/**
	 * Builds 31 entries. The first three are filled by hand, and the loop below fills indexes 3 to
	 * 30. Unlike computed days, slot 2 here holds a real value, not -1.
	 */
	static public List<DayInfo> getDayInfosFromSource() {
		List<DayInfo> result = new ArrayList<DayInfo>();
		DayInfo dayInfo = new DayInfo();
		dayInfo.setInfo("Лушее дело - то, которое делается постояно");
		List<Integer> hours = new ArrayList<Integer>();

		hours.add(5);
		hours.add(7);
		hours.add(12);
		hours.add(13);
		hours.add(16);
		hours.add(17);
		hours.add(19);
		dayInfo.setHours(hours);

		List<Integer> minutes = new ArrayList<Integer>();

		minutes.add(43);
		minutes.add(13);
		minutes.add(30);
		// The literal 00 is simply the integer zero.
		minutes.add(00);
		minutes.add(10);
		minutes.add(45);
		minutes.add(15);
		dayInfo.setMinutes(minutes);

		result.add(dayInfo);

		DayInfo secondDayInfo = new DayInfo();
		secondDayInfo.setInfo("Лушее дело2");
		List<Integer> hours1 = new ArrayList<Integer>();

		hours1.add(1);
		hours1.add(2);
		hours1.add(3);
		hours1.add(4);
		hours1.add(5);
		hours1.add(6);
		hours1.add(7);
		secondDayInfo.setHours(hours1);

		List<Integer> minutes1 = new ArrayList<Integer>();

		minutes1.add(1);
		minutes1.add(2);
		minutes1.add(3);
		minutes1.add(4);
		minutes1.add(5);
		minutes1.add(6);
		minutes1.add(7);
		secondDayInfo.setMinutes(minutes1);

		result.add(secondDayInfo);

		DayInfo thirdDayInfo = new DayInfo();
		thirdDayInfo.setInfo("Лушее дело3");
		List<Integer> hours2 = new ArrayList<Integer>();

		hours2.add(11);
		hours2.add(12);
		hours2.add(13);
		hours2.add(14);
		hours2.add(15);
		hours2.add(16);
		hours2.add(17);
		thirdDayInfo.setHours(hours2);

		List<Integer> minutes2 = new ArrayList<Integer>();

		minutes2.add(11);
		minutes2.add(12);
		minutes2.add(13);
		minutes2.add(14);
		minutes2.add(15);
		minutes2.add(16);
		minutes2.add(17);
		thirdDayInfo.setMinutes(minutes2);

		result.add(thirdDayInfo);

		// The list holds exactly i items before each add, so get(i) is the entry just added. Every
		// slot of entry i gets i + 1, so entry 3 holds hour 4 and minute 4 seven times.
		for (int i = 3; i < 31; i++) {
			result.add(new DayInfo());
			result.get(i).setInfo(
					"\"Лучший среди вас тот, кто лучший (по отношению) к своей семье\".Хадис от Ат-Тармизи");
			result.get(i).setHours(new ArrayList<Integer>());
			result.get(i).setMinutes(new ArrayList<Integer>());
			for (int j = 0; j < 7; j++) {
				result.get(i).getHours().add(i + 1);
				result.get(i).getMinutes().add(i + 1);
			}
		}
		return result;
	}

	/**
	 * Returns null, so callers must handle a missing text.
	 */
	public static String getEmagencyInfo() {
		return null;
	}

}
