/*
 * Robolectric test of FullTimeTable: one row per day under a header, prayer time cells matching
 * the facade's DayInfo, and a highlighted current day whose colours differ between the two skins.
 */
package ru.xe.kon;

import android.graphics.drawable.ColorDrawable;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import ru.xe.kon.core.KonUtils;
import ru.xe.kon.core.model.DayInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static ru.xe.kon.MainActivityTest.open;

@RunWith(RobolectricTestRunner.class)
public class FullTimeTableTest {

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		Beans.facade = null;
		MainActivity.connectioErrorString = "";
	}

	/**
	 * Rows are TableRows of TextViews; background assumes the first cell has a ColorDrawable.
	 */
	static TextView cell(TableLayout table, int row, int column) {
		return (TextView) ((TableRow) table.getChildAt(row)).getChildAt(column);
	}

	static int background(TableLayout table, int row) {
		return ((ColorDrawable) cell(table, row, 0).getBackground()).getColor();
	}

	@Test
	public void aRowPerDayWithTodayHighlightedInEachSkinsColours() {
		open();
		int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		// Today's record from the facade serves as the reference for the cell text.
		DayInfo day = Beans.facade.getDayInfo(today);
		List<Integer> palettes = new ArrayList<Integer>();
		for (int skin = 0; skin <= 1; skin++) {
			Beans.facade.setSkin(skin);
			FullTimeTable activity = Robolectric.buildActivity(FullTimeTable.class).setup().get();
			TableLayout table = (TableLayout) activity.findViewById(R.id.fttTable);
			// row 0 is the layout's header
			assertEquals(Beans.facade.getDayInfos().size() + 1, table.getChildCount());
			// The row index equals the day of the month; column 1 holds the day's first time and
			// column 6 its seventh.
			assertEquals(String.valueOf(today), cell(table, today, 0).getText().toString());
			assertEquals(KonUtils.getTimeFormat(day.getHours().get(0), day.getMinutes().get(0)),
					cell(table, today, 1).getText().toString());
			assertEquals(KonUtils.getTimeFormat(day.getHours().get(6), day.getMinutes().get(6)),
					cell(table, today, 6).getText().toString());
			// rows alternate colours, so compare with a row of the same parity
			int other = today > 2 ? today - 2 : today + 2;
			// For today = 1 the comparison row is 3, and for today = 15 it is 13.
			assertNotEquals(background(table, other), background(table, today));
			palettes.add(background(table, today));
			palettes.add(background(table, other));
			palettes.add(cell(table, today, 0).getCurrentTextColor());
		}
		// palettes holds three colours per skin, skin 0 at indices 0..2 and skin 1 at 3..5, so
		// each colour must change with the skin.
		for (int k = 0; k < 3; k++) {
			assertNotEquals(palettes.get(k), palettes.get(k + 3));
		}
	}
}
