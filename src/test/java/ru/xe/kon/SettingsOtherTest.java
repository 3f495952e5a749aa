/*
 * Checks the other-settings screen: OK saves the no-sound time and the skin, then opens
 * SettingsNewActivity. The chosen skin must change the root background of every screen in SCREENS.
 * setUp gives each test a file-backed facade with initial data, so each screen can be built.
 */
package ru.xe.kon;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.xe.kon.core.KonFacade;
import ru.xe.kon.core.KonFacadeImplFile;
import ru.xe.kon.ui.FileFactoryAndroid;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsOtherTest {

	/**
	 * Screens whose background is sampled. Each must put a ColorDrawable on the first child of its
	 * content view, or the cast in backgrounds() fails.
	 */
	private static final Class<?>[] SCREENS = { MainActivity.class, SettingsNewActivity.class,
			SettingsCityActivity.class, SettingsReminderActivity.class, SettingsOtherActivity.class,
			CompassActivity.class, FullTimeTable.class, HAyats.class };

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		MainActivity.connectioErrorString = "";
		Beans.facade = new KonFacadeImplFile(FileFactoryAndroid.getInstance(RuntimeEnvironment.getApplication()));
		Beans.facade.initData();
	}

	/** The background colour of every screen's layout, e.g. 0xFFFAFAFA for the light ones. */
	@SuppressWarnings("unchecked")
	static String backgrounds() {
		StringBuilder sb = new StringBuilder();
		for (Class<?> screen : SCREENS) {
			// Every screen is built anew so it takes the skin currently stored.
			Activity activity = Robolectric.buildActivity((Class<? extends Activity>) screen).setup().get();
			shadowOf(getMainLooper()).idle();
			ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
			int color = ((ColorDrawable) content.getChildAt(0).getBackground()).getColor();
			// One line per screen, the name then the colour as eight hex digits, e.g.
			// "MainActivity FFFAFAFA".
			sb.append(screen.getSimpleName()).append(String.format(" %08X\n", color));
		}
		return sb.toString();
	}

	@Test
	public void okSavesNoSoundTimeAndSkinAndTheSkinSwitchesEveryScreen() {
		String light = backgrounds();
		// Replacing every colour with FFFAFAFA must leave the text unchanged, so all screens start
		// on the light background.
		assertEquals(light.replaceAll(" \\w+\n", " FFFAFAFA\n"), light);

		Activity activity = Robolectric.buildActivity(SettingsOtherActivity.class).setup().get();
		((Spinner) activity.findViewById(R.id.nosoundTime)).setSelection(2);
		((Spinner) activity.findViewById(R.id.skin)).setSelection(1);
		// No-sound position 2 must be stored as 2 and mean 15 minutes; skin 1 must turn every
		// background to FF040029.
		activity.findViewById(R.id.okOtherButton).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals(SettingsNewActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		KonFacade stored = new KonFacadeImplFile(FileFactoryAndroid.getInstance(activity));
		assertEquals(2, stored.getNoSoundTime());
		assertEquals(15, stored.getNoSoundTimeMinutes());
		assertEquals(1, stored.getSkin());
		String classic = backgrounds();
		assertEquals(light.replace("FFFAFAFA", "FF040029"), classic);
	}
}
