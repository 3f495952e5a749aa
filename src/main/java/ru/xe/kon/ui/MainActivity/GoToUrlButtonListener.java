package ru.xe.kon.ui.MainActivity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

public class GoToUrlButtonListener implements View.OnClickListener {

	private Activity activity;
	private AdsHolder adsHolder;

	public GoToUrlButtonListener(Activity activity) {
		this.activity = activity;
		this.adsHolder = (AdsHolder) activity;
	}

	/**
	 * String.matches tests the whole text, so it must end in a dot and two or more lowercase
	 * letters, continue with a slash path, or end in ".рф". The last space-separated word is
	 * returned, e.g. "Visit site.org" gives "site.org"; a null text throws inside the try and
	 * yields null.
	 */
	public String getUrl(String info) {
		String url = null;
		try {
			if (info.matches(".*[.][a-z]{2,}") || 
					info.matches(".*[.][a-z]{2,}/.*") || 
							info.endsWith(".рф")) {
				int i = info.trim().lastIndexOf(" ");
				url = info.trim().substring(i + 1);
			}
		} catch (Exception ex) {
		}
		return url;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		String url = getUrl(adsHolder.getAdsInfo());
		if (url != null) {
			Uri uri = Uri.parse("http://" + url);
			intent.setData(uri);
			activity.startActivity(intent);
		}
	}
}
