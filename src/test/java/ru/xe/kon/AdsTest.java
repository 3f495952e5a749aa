/*
 * Robolectric tests for the advertising panel of MainActivity: moving between ads with buttons and
 * swipes, showing the link or call button that fits each ad, and the intents those buttons start.
 */
package ru.xe.kon;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;
import static ru.xe.kon.MainActivityTest.open;
import static ru.xe.kon.MainActivityTest.text;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

	@Before
	public void setUp() throws Exception {
		// Resets static state shared across tests, so each test starts with no facade and no
		// connection error text.
		StubServer.start();
		Beans.facade = null;
		MainActivity.connectioErrorString = "";
	}

	/**
	 * The head and body together equal the ad's string in getAdvertisings(), which the asserts
	 * rely on.
	 */
	static String shownAd(MainActivity activity) {
		return text(activity, R.id.advertisingHead) + text(activity, R.id.advertising);
	}

	static void click(MainActivity activity, int id) {
		activity.findViewById(id).performClick();
		// Runs queued main-looper work so the click's effects are visible before asserting.
		shadowOf(getMainLooper()).idle();
	}

	static void touch(View view, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		// A down and an up at the given x positions, 100 ms apart; equal positions make a tap, and
		// differing ones make a horizontal swipe.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 10, 0));
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void buttonsAndTouchesCycleTheAds() {
		MainActivity activity = open();
		List<String> ads = Beans.facade.getAdvertisings();
		int n = ads.size();
		int i = ads.indexOf(shownAd(activity));
		assertNotEquals(-1, i);
		// adsLeft moves forward and adsRight moves backward; with n = 4 and i = 0 the shown index
		// goes to 1, then 0, then 3.
		click(activity, R.id.adsLeft);
		assertEquals(ads.get((i + 1) % n), shownAd(activity));
		click(activity, R.id.adsRight);
		click(activity, R.id.adsRight);
		assertEquals(ads.get((i + n - 1) % n), shownAd(activity));
		View text = activity.findViewById(R.id.advertising);
		// A tap with no movement advances like adsLeft, from i - 1 back to i; a rightward swipe
		// from 10 to 200 steps back again.
		touch(text, 50, 50);
		assertEquals(ads.get(i), shownAd(activity));
		touch(text, 10, 200);
		assertEquals(ads.get((i + n - 1) % n), shownAd(activity));
	}

	@Test
	public void urlAndPhoneButtonsShowOnlyForTheirAdsAndOpenBrowserOrDialer() {
		MainActivity activity = open();
		Set<String> urls = new HashSet<String>();
		Set<String> phones = new HashSet<String>();
		// One pass per ad, advancing with adsLeft each time, so every ad is visited once.
		for (int k = 0; k < Beans.facade.getAdvertisings().size(); k++) {
			boolean url = activity.findViewById(R.id.goToUrlButton).getVisibility() == View.VISIBLE;
			boolean phone = activity.findViewById(R.id.callPhoneButton).getVisibility() == View.VISIBLE;
			// each stub ad ends in an address or holds a number, never both
			assertNotEquals(url, phone);
			if (url) {
				click(activity, R.id.goToUrlButton);
				Intent intent = shadowOf(activity).getNextStartedActivity();
				assertEquals(Intent.ACTION_VIEW, intent.getAction());
				urls.add(intent.getDataString());
			} else {
				click(activity, R.id.callPhoneButton);
				// A phone ad first asks for confirmation, and the positive button then starts the
				// dialer.
				AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
				assertEquals(activity.getString(R.string.doYouWantCall), shadowOf(dialog).getTitle().toString());
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				shadowOf(getMainLooper()).idle();
				Intent intent = shadowOf(activity).getNextStartedActivity();
				assertEquals(Intent.ACTION_DIAL, intent.getAction());
				phones.add(intent.getDataString());
			}
			click(activity, R.id.adsLeft);
		}
		assertEquals(new HashSet<String>(Arrays.asList("http://www.example.org", "http://example.com/books")), urls);
		assertEquals(new HashSet<String>(Arrays.asList("tel:+78431234567", "tel:+79172345678")), phones);
	}

	@Test
	public void anAddressAloneAndANumberBeforeATrailingLabelAreFound() {
		MainActivity activity = open();
		activity.setAdvertisings(Arrays.asList("example.net"));
		activity.showAdvertising();
		click(activity, R.id.goToUrlButton);
		assertEquals("http://example.net", shadowOf(activity).getNextStartedActivity().getDataString());
		activity.setAdvertisings(Arrays.asList("Доставка: Тел 8 (843) 765-43-21, звоните, тел"));
		activity.showAdvertising();
		click(activity, R.id.callPhoneButton);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals("tel:88437654321", shadowOf(activity).getNextStartedActivity().getDataString());
	}
}
