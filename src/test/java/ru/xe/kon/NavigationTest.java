/*
 * Tests moving between screens with the four bottom buttons, the options menu, Back and the
 * buttons of the general settings. Each action's result is turned into a string such as
 * ".FullTimeTable finish", and the whole table is compared with one assertEquals, so a failure
 * shows every mismatch at once.
 */
package ru.xe.kon;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import ru.xe.kon.core.KonFacadeImplFile;
import ru.xe.kon.ui.FileFactoryAndroid;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

	/**
	 * Index i of BUTTONS and of MENU opens TARGETS[i]; the menu's fifth item, the city settings,
	 * has no bottom button.
	 */
	private static final Class<?>[] TARGETS = { MainActivity.class, SettingsNewActivity.class, CompassActivity.class,
			FullTimeTable.class, SettingsCityActivity.class };
	private static final int[] BUTTONS = { R.id.mainButton, R.id.settingsButton, R.id.compassButton, R.id.fttButton };
	private static final int[] MENU = { R.id.menu_main, R.id.menu_settings, R.id.menu_compass,
			R.id.menu_fulltimetable, R.id.menu_city };

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		MainActivity.connectioErrorString = "";
		Beans.facade = new KonFacadeImplFile(FileFactoryAndroid.getInstance(RuntimeEnvironment.getApplication()));
		Beans.facade.initData();
	}

	/**
	 * Pops one intent left from setup, if there is one, so step sees only what its own action
	 * starts.
	 */
	static Activity open(Class<? extends Activity> screen) {
		Activity activity = Robolectric.buildActivity(screen).setup().get();
		shadowOf(getMainLooper()).idle();
		shadowOf(activity).getNextStartedActivity();
		return activity;
	}

	/** The screen the action opened ("-" for none) and whether the current one is finishing. */
	static String step(Activity activity, Runnable action) {
		action.run();
		shadowOf(getMainLooper()).idle();
		Intent next = shadowOf(activity).getNextStartedActivity();
		// getShortClassName gives a leading-dot name such as .MainActivity, and name() builds the
		// same form for the expected side.
		return (next == null ? "-" : next.getComponent().getShortClassName()) + (activity.isFinishing() ? " finish" : "");
	}

	static String name(Class<?> clazz) {
		return clazz == null ? "-" : "." + clazz.getSimpleName();
	}

	@Test
	public void bottomButtonsMenuAndBackOpenTheirScreenAndFinishTheCurrentOne() {
		// screen, index of its own button and menu item (which do nothing; null: no menu), where Back leads
		Object[][] table = {
				{ MainActivity.class, 0, 0, null },
				{ SettingsNewActivity.class, 1, 1, MainActivity.class },
				{ CompassActivity.class, 2, 2, MainActivity.class },
				{ FullTimeTable.class, 3, 3, MainActivity.class },
				{ SettingsCityActivity.class, 1, 4, MainActivity.class },
				{ SettingsReminderActivity.class, 1, -1, SettingsNewActivity.class },
				{ SettingsOtherActivity.class, 1, -1, SettingsNewActivity.class },
				{ HAyats.class, -1, -1, MainActivity.class },
				{ HadithAyat.class, -1, null, null },
		};
		List<String> actual = new ArrayList<String>();
		List<String> wanted = new ArrayList<String>();
		for (Object[] row : table) {
			@SuppressWarnings("unchecked")
			final Class<? extends Activity> screen = (Class<? extends Activity>) row[0];
			String s = screen.getSimpleName();
			// the own button and menu item first: they must neither open anything nor finish
			final Activity activity = open(screen);
			// Pass 0 clicks only the screen's own button and menu item; pass 1 clicks all the
			// others, each expecting its target and finish. An index of -1 equals no i, so pass 1
			// clicks everything, and a null menu column skips the menu. For SettingsCityActivity,
			// pass 0 clicks button 1 and item 4, and pass 1 clicks buttons 0, 2, 3 and items 0 to
			// 3.
			for (int pass = 0; pass < 2; pass++) {
				for (int i = 0; i < BUTTONS.length; i++) {
					final int id = BUTTONS[i];
					if ((i == (Integer) row[1]) == (pass == 0)) {
						actual.add(s + " button " + i + ": " + step(activity, () -> activity.findViewById(id).performClick()));
						wanted.add(s + " button " + i + ": " + (pass == 0 ? "-" : name(TARGETS[i]) + " finish"));
					}
				}
				for (int i = 0; row[2] != null && i < MENU.length; i++) {
					final int id = MENU[i];
					if ((i == (Integer) row[2]) == (pass == 0)) {
						actual.add(s + " menu " + i + ": " + step(activity, () -> shadowOf(activity).clickMenuItem(id)));
						wanted.add(s + " menu " + i + ": " + (pass == 0 ? "-" : name(TARGETS[i]) + " finish"));
					}
				}
			}
			// Back gets a new instance because pass 1 finished the first one. A null Back target
			// gives the expected "- finish": nothing opens, but the screen finishes.
			final Activity back = open(screen);
			actual.add(s + " back: " + step(back, back::onBackPressed));
			wanted.add(s + " back: " + name((Class<?>) row[3]) + " finish");
		}
		assertEquals(String.join("\n", wanted), String.join("\n", actual));
	}

	@Test
	public void settingsMenuButtonsOpenCityReminderAndOtherSettings() {
		int[] buttons = { R.id.settingsCityButton, R.id.settingsReminderButton, R.id.settingsOtherButton };
		Class<?>[] targets = { SettingsCityActivity.class, SettingsReminderActivity.class, SettingsOtherActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			// A new settings screen for each button, since each click finishes the screen.
			final Activity activity = open(SettingsNewActivity.class);
			final int id = buttons[i];
			assertEquals(name(targets[i]) + " finish", step(activity, () -> activity.findViewById(id).performClick()));
		}
	}
}
