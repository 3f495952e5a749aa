/*
 * Finds a phone number in the current advertisement text and, after the user confirms in a dialog,
 * opens the dialer with it. findPhone first looks for digits after the two localized labels, then
 * for any run of digits, keeping only runs of 5 to 15 characters. The number is read from the
 * holder at confirmation time, so it matches the advertisement shown then. The activity passed in
 * must implement AdsHolder.
 */
package ru.xe.kon.ui.MainActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

import ru.xe.kon.R;

public class CallPhoneButtonListener implements View.OnClickListener {

	private final String PHONE_PREFIX = "8";

	private Activity activity;
	/**
	 * Separators allowed inside a number; they are dropped and only digits kept.
	 */
	private Set<Character> spaceChars;
	/**
	 * Characters that may sit between a label and its number; it includes every separator.
	 */
	private Set<Character> okChars;
	private String TEL;
	private String T;

	private AdsHolder adsHolder;

	public CallPhoneButtonListener(Activity activity) {
		this.activity = activity;
		this.adsHolder = (AdsHolder) activity;

		spaceChars = new HashSet<Character>();
		spaceChars.add(' ');
		spaceChars.add('(');
		spaceChars.add(')');
		spaceChars.add('-');
		okChars = new HashSet<Character>();
		okChars.add('.');
		okChars.add(':');
		okChars.add(',');
		okChars.add(' ');
		okChars.add('!');
		okChars.addAll(spaceChars);

		TEL = getLabel(R.string.tel);
		T = getLabel(R.string.t);
	}

	/**
	 * Scans each occurrence of the prefix: skips the filler after it, then gathers digits across
	 * separators until another character appears. For text "P: 12-34-56" with prefix "P" the
	 * digits give "123456", six characters, so it is returned. A run outside 5 to 15 digits is
	 * dropped and the search resumes after it; null if none fits.
	 */
	private String findByPrefix(String sAd, String prefix) {
		String result = null;
		if (sAd.contains(prefix)) {
			int index = 0;
			while (index != -1) {
				index = sAd.indexOf(prefix, index);
				if (index != -1) {
					index = index + prefix.length();

					while ((index < sAd.length())
							&& okChars.contains(sAd.charAt(index))) {
						index++;
					}

					StringBuilder sb = new StringBuilder();
					while ((index < sAd.length())
							&& ((spaceChars.contains(sAd.charAt(index))) || Character
									.isDigit(sAd.charAt(index)))) {
						if (sAd.charAt(index) == '('
								&& sb.length() == 0) {
							sb.append(PHONE_PREFIX);
						} else {
							if (Character.isDigit(sAd.charAt(index))) {
								sb.append(sAd.charAt(index));
							}
						}
						index++;
					}

					if (sb.length() >= 5 && sb.length() <= 15) {
						result = sb.toString();
						break;
					}

				}
			}
		}
		return result;
	}

	/**
	 * Jumps to the next digit or "(" and gathers a run. An opening "(" first adds the "8" prefix,
	 * and a "+" just before the first digit is kept. "+7 (495) 123" gives "+7495123"; "(495)
	 * 1234567" gives "84951234567". Both added characters count toward the 5 to 15 length.
	 */
	private String findAloneDigits(String sAd) {
		String result = null;

		int index = 0;
		while (index < sAd.length()) {
			while ((index < sAd.length())
					&& !Character.isDigit(sAd.charAt(index))
					&& sAd.charAt(index) != '(') {
				index++;
			}

			StringBuilder sb = new StringBuilder();
			while ((index < sAd.length())
					&& ((spaceChars.contains(sAd.charAt(index))) || Character
							.isDigit(sAd.charAt(index)))) {
				if (sAd.charAt(index) == '(' && sb.length() == 0) {
					sb.append(PHONE_PREFIX);
				} else {
					if (Character.isDigit(sAd.charAt(index))) {
						if (index > 0 && sAd.charAt(index - 1) == '+'
								&& sb.length() == 0) {
							sb.append(sAd.charAt(index - 1));
						}
						sb.append(sAd.charAt(index));
					}
				}
				index++;
			}

			if (sb.length() >= 5 && sb.length() <= 15) {
				result = sb.toString();
				break;
			}
		}

		return result;
	}

	/**
	 * Tries the tel label, then the short label, then bare digits, and returns null when all three
	 * fail.
	 */
	public String findPhone(String sAd) {
		String result = findByPrefix(sAd, TEL);
		if (result == null) {
			result = findByPrefix(sAd, T);
		}
		if (result == null) {
			result = findAloneDigits(sAd);
		}

		return result;
	}

	public String getTelephoneNumber() {
		return findPhone(adsHolder.getAdsInfo());
	}

	@Override
	public void onClick(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder
				.setTitle(getLabel(R.string.doYouWantCall))
				.setCancelable(true)
				.setPositiveButton(getLabel(R.string.call),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {

								String sNumber = getTelephoneNumber();

								Intent callIntent = new Intent(
										Intent.ACTION_DIAL);
								// ACTION_DIAL only fills in the dialer; with no number found it
								// opens an empty dialer.
								callIntent.setData(Uri.parse("tel:" + (sNumber == null ? "" : sNumber)));
								activity.startActivity(callIntent);
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {

							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private String getLabel(int key) {
		return activity.getResources().getString(key);
	}
}
