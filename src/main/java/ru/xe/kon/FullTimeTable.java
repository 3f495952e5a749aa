/*
 * Renders the month's prayer times as a table. After choosing the layout by skin, initTimeTable
 * builds one row per DayInfo from the facade, numbering days from 1 and highlighting the row whose
 * number equals today's day of month. The options menu and the back button navigate to the other
 * screens through GoButtonListener.
 */
package ru.xe.kon;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import ru.xe.common.lang.Util;
import ru.xe.kon.core.KonFacadeImplFile;
import ru.xe.kon.core.KonUtils;
import ru.xe.kon.core.model.DayInfo;
import ru.xe.kon.ui.FileFactoryAndroid;
import ru.xe.kon.ui.MainActivity.GoButtonListener;

public class FullTimeTable extends Activity {

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		if (Beans.facade == null) {
			Beans.facade = new KonFacadeImplFile(FileFactoryAndroid.getInstance(this));
		}
		if (Beans.facade.getSkin() == 0) {
			setContentView(R.layout.fulltimetable_light);
		} else {
			setContentView(R.layout.fulltimetable);
		}
		LayoutInit layoutInit = new LayoutInit(this, KonTab.TIME_TABLE);
		layoutInit.initAll();

		initTimeTable();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.mainmenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_main:
				goToActivity(MainActivity.class);
				break;
			case R.id.menu_city:
				goToActivity(SettingsCityActivity.class);
				break;
			case R.id.menu_settings:
				goToActivity(SettingsNewActivity.class);
				break;
			// The timetable item does nothing because this screen is already shown.
			case R.id.menu_fulltimetable:
				break;
			case R.id.menu_compass:
				goToActivity(CompassActivity.class);
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	private void goToActivity(Class clazz) {
		new GoButtonListener(this, clazz).onClick(null);
	}

	@Override
	public void onBackPressed() {
		goToActivity(MainActivity.class);
	}

	private void initTimeTable() {
		int oddColor = 0xFF000055;     //  нечетная строка
		int evenColor = 0xFF040029;  //  четная строка
		int curDayColor = 0xFFA50000;  //  текущий день
		int textColor = 0xFFFFFFFF;                 //  цвет текста

		if (Beans.facade == null) {
			Beans.facade = new KonFacadeImplFile(FileFactoryAndroid.getInstance(this));
		}
		// Skin 0 swaps the dark defaults for the light palette, matching the light layout chosen
		// in onCreate.
		if (Beans.facade.getSkin() == 0) {
			evenColor = 0xFFEFEFEF;
			oddColor = 0xFFFAFAFA;
			textColor = 0xFF606060;
			curDayColor = 0xFFF0C040;
		}

		List<DayInfo> dayInfos = Beans.facade.getDayInfos();
		// With no day data, the table is left empty.
		if (Util.isEmpty(dayInfos)) {
			return;
		}
		TableLayout table = (TableLayout) findViewById(R.id.fttTable);
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(new Date());

		int currDay = calendar.get(Calendar.DAY_OF_MONTH);

		for (int i = 0; i < dayInfos.size(); i++) {
			int color = i % 2 == 0 ? evenColor : oddColor;        // цвет строки
			// Row index i stands for day i + 1, so on the 5th of the month row 4 gets the
			// highlight, overriding the striping; index 0 uses the even colour.
			if (i + 1 == currDay) {
				color = curDayColor;
			}
			TableRow row = new TableRow(this);
			TextView col = new TextView(this);
			col.setText(String.valueOf(i + 1)); //  первая число- номер дня
			col.setBackgroundColor(color);
			col.setTextColor(textColor);
			row.addView(col);
			//  теперь времена намаза
			List<Integer> hours = dayInfos.get(i).getHours();
			List<Integer> minutes = dayInfos.get(i).getMinutes();
			for (int j = 0; j < hours.size(); j++) {
				// Skipping index 2 leaves one fewer time column; for example, six hours produce
				// five time cells.
				if (j == 2) {
					continue;	//  время с индексом 2 в таблицу не выводим
				}
				col = new TextView(this);
				col.setBackgroundColor(color);
				col.setTextColor(textColor);
				// Defaults to -1 when minutes has fewer entries than hours, which avoids an index
				// error; getTimeFormat then receives that -1.
				Integer m = -1;
				if (j < minutes.size()) {
					m = minutes.get(j);
				}
				col.setText(KonUtils.getTimeFormat(hours.get(j), m));
				row.addView(col);
			}
			table.addView(row);
		}
	}

}
