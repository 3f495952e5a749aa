/*
 * Shows the light hadith layout and sets up its margins and navigation buttons as the hadith tab,
 * with no page content loaded.
 */
package ru.xe.kon;

import android.app.Activity;
import android.os.Bundle;

/**
 * Hadith and Ayats activity
 *
 */
public class HadithAyat extends Activity {

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.hadith_ayat_light);
        LayoutInit layoutInit = new LayoutInit(this, KonTab.HADITH_AYAT);
        layoutInit.initAll();

    }
}
