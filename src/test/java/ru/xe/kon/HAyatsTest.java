/*
 * Tests the screen that shows the long hadith in a WebView, and the bottom buttons of HadithAyat.
 * Beans.facade is cleared before each test, so the screens start without a facade and the stub
 * server supplies the data.
 */
package ru.xe.kon;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.xe.kon.AdsTest.click;
import static ru.xe.kon.MainActivityTest.open;

@RunWith(RobolectricTestRunner.class)
public class HAyatsTest {

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		Beans.facade = null;
		MainActivity.connectioErrorString = "";
	}

	/**
	 * The HTML most recently passed to loadDataWithBaseURL on the content view, read through the
	 * Robolectric shadow.
	 */
	static String page(HAyats activity) {
		return shadowOf((WebView) activity.findViewById(R.id.h_ayat_content)).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void bhButtonOpensTheBigHadithBetweenTwoAds() {
		MainActivity main = open();
		click(main, R.id.bhButton);
		// The intent the button started is reused to build the screen, so the screen gets whatever
		// the main screen put into it.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(HAyats.class.getName(), intent.getComponent().getClassName());
		String page = page(Robolectric.buildActivity(HAyats.class, intent).setup().get());
		String hadith = Beans.facade.getBigInfo().getHadith();
		List<String> ads = Beans.facade.getBigInfo().getAds();
		// Order is checked by index: first ad, then the hadith, then the second ad. A missing
		// second ad gives -1 and fails the last check.
		assertEquals(2, ads.size());
		assertTrue(page.indexOf(ads.get(0)) >= 0);
		assertTrue(page.indexOf(ads.get(0)) < page.indexOf(hadith));
		assertTrue(page.indexOf(hadith) < page.indexOf(ads.get(1)));
	}

	@Test
	public void withoutStoredDataTheFallbackTextIsShown() {
		// No main screen was opened and the facade is null, so the fallback text must appear.
		String page = page(Robolectric.buildActivity(HAyats.class).setup().get());
		assertTrue(page.contains("Для отображение информации"));
	}

	@Test
	public void hadithAyatOpensWithItsBottomButtons() {
		HadithAyat activity = Robolectric.buildActivity(HadithAyat.class).setup().get();
		int[] buttons = { R.id.mainButton, R.id.settingsButton, R.id.compassButton, R.id.fttButton };
		Class<?>[] targets = { MainActivity.class, SettingsNewActivity.class, CompassActivity.class, FullTimeTable.class };
		for (int i = 0; i < buttons.length; i++) {
			// Each click pops its started intent, so the next iteration sees only the target of
			// its own button.
			activity.findViewById(buttons[i]).performClick();
			assertEquals(targets[i].getName(), shadowOf((Activity) activity).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
