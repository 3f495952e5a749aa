/*
 * Shows the hadith text and up to two advertisement strings in a WebView, reading the stored data
 * and the skin setting through the shared Beans.facade. onCreate picks the light or dark layout
 * and sets up the common margins and navigation buttons through LayoutInit. It then builds the
 * page: initWebVew splits the hadith into two parts, and setData wraps those parts and the ads
 * into one HTML document. The options menu and the back key leave through GoButtonListener.
 */
package ru.xe.kon;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import ru.xe.kon.core.KonFacadeImplFile;
import ru.xe.kon.core.model.BigInfo;
import ru.xe.kon.ui.FileFactoryAndroid;
import ru.xe.kon.ui.MainActivity.GoButtonListener;

/**
 * Hadith and Ayats activity
 *
 */
public class HAyats extends Activity {

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Beans.facade is shared static state. It is created lazily here and again in each later
        // method that uses it, so every entry point works when no facade exists yet.
        if (Beans.facade == null) {
            Beans.facade = new KonFacadeImplFile(FileFactoryAndroid.getInstance(this));
        }
        // Skin 0 selects the light layout and any other value selects the dark one; setData
        // repeats the same test to choose its colors.
        if (Beans.facade.getSkin() == 0) {
            setContentView(R.layout.h_ayats_light);
        } else {
            setContentView(R.layout.h_ayats);
        }
        // The one-argument initAll always passes skin 1 to the margin setup, whatever getSkin
        // returned above.
        LayoutInit layoutInit = new LayoutInit(this, KonTab.HADITH_AYAT);
        layoutInit.initAll();

        // Must run after setContentView, because setData looks up the WebView in the inflated
        // layout.
        initWebVew();
    }

    private void initWebVew() {
        if (Beans.facade == null) {
            Beans.facade = new KonFacadeImplFile(FileFactoryAndroid.getInstance(this));
        }
        BigInfo bigInfo = Beans.facade.getBigInfo();
        // With no stored data, a fallback message and an empty ad list are used instead, so the
        // rest of the method still has text to split.
        if (bigInfo == null) {
            bigInfo = new BigInfo();
            bigInfo.setHadith("Для отображение информации, обновите, пожалуйста, данные на странице натроек или дождитесь нового месяца.");
            bigInfo.setAds(new ArrayList<String>());
        }

        List<String> bigAds = bigInfo.getAds();
        String hadith = bigInfo.getHadith();

        String ad2 = null;
        String ad1 = null;
        // Only the first two list entries become ads and any further entries are ignored. With a
        // single entry, only ad1 is set.
        if (bigAds != null && bigAds.size() > 1) {
            ad2 = bigAds.get(1);
        }
        if (bigAds != null && bigAds.size() > 0) {
            ad1 = bigAds.get(0);
        }
        // An empty string counts as no ad, so setData emits no advertising block for it.
        if (ad2 != null && ad2.isEmpty()) {
            ad2 = null;
        }
        if (ad1 != null && ad1.isEmpty()) {
            ad1 = null;
        }

        Beans.facade.log("ad1 = " + ad1 + " ads2 = " + ad2);

        String data1 = hadith;
        String data2 = "";

        // The hadith is cut after the first paragraph end or line break found from one third of
        // its length onward, so the second ad lands inside the text. Example: length 300 gives dw
        // 100; a "</p>" at 150 gives k1 154 and a "<br/>" at 120 gives k2 125, so k is 125 and
        // data1 is the first 125 characters.
        int length = hadith.length();
        int k = -1;
        int dw = length / 3;
        // Text shorter than three characters gives dw 0 and is not split, which leaves data2
        // empty.
        if (dw > 0) {
            int k1 = hadith.indexOf("</p>", dw);
            if (k1 != -1) {
                // Adding the tag length puts the cut after the tag, so the closing tag stays at
                // the end of data1.
                k1 = k1 + 4;
            }
            int k2 = hadith.indexOf("<br/>", dw);
            if (k2 != -1) {
                k2 = k2 + 5;
            }
            if (k1 == -1) {
                k = k2;
            } else if (k2 == -1) {
                k = k1;
            } else {
                k = Math.min(k1, k2);
            }
            // If neither tag is found after dw, data1 keeps the whole text and data2 stays empty.
            if (k != -1) {
                data1 = hadith.substring(0, k);
                data2 = hadith.substring(k);
            }
            Beans.facade.log("k1 = " + k1 + " k2 = " + k2 + " k = " + k);
        }

        setData(ad1,ad2,data1,data2);
    }

    private void setData(String ad1, String ad2, String data1, String data2) {
        String hadithColor;
        String adsColor;
        String hadithTextColor;
        String headerTextColor;
        String adsTextColor;
        String linksColor;
        if (Beans.facade == null) {
            Beans.facade = new KonFacadeImplFile(FileFactoryAndroid.getInstance(this));
        }
        // Six hex colors are written without the leading #, which is added where each one is
        // inserted into the HTML.
        if (Beans.facade.getSkin() == 0) {
            hadithColor = "ffffff";
            adsColor = "efefef";
            hadithTextColor = "101010";
            headerTextColor = "606060";
            adsTextColor = "309030";
            linksColor = "2020ff";
        } else {
            hadithColor = "040029";
            adsColor = "343060";
            hadithTextColor = "d0d0d0";
            headerTextColor = "909090";
            adsTextColor = "c5ffc5";
            linksColor = "a0a0ff";
        }

        WebView content = (WebView) findViewById(R.id.h_ayat_content);

        String linkSettings = " a:link { color: #" + linksColor + ";}";
        // The page is assembled as one string: a style block for the link color, then a body whose
        // background and text color come from the chosen palette.
        String divStrings = "<html><style>" + linkSettings + "</style><body style=\"" + "background-color:" + hadithColor + "; color:#" + hadithTextColor + "\">";
        StringBuilder dataString = new StringBuilder(divStrings);
        // Order on the page is the optional first ad, the info header, data1, the optional second
        // ad, then data2.
        if (ad1 != null) {
            dataString.append("<div style=\"background-color:#" + adsColor + "; width: 100%\">");
            // Header labels are read from string resources through getLabel.
            dataString.append("<span style=\"font-weight: bold; color:#" + headerTextColor + "\">"+ getLabel(R.string.advertisingLabel) + "</span><br/>");
            dataString.append("<span style=\"color:#" + adsTextColor + "\">" + ad1 + "</span></div><br/>");
        }
        dataString.append("<span style=\"font-weight: bold; color:#" + headerTextColor + "\">"+ getLabel(R.string.infoLabel) + "</span><br/>");
        dataString.append("<div style=\" width: 100%; color:#"+hadithTextColor+"\">" + data1 + "</div>");
        if (ad2 != null) {
            dataString.append("<br/><br/><div style=\"background-color:#" + adsColor + "; width: 100%\">");
            dataString.append("<span style=\"font-weight: bold; color:#" + headerTextColor + "\">"+ getLabel(R.string.advertisingLabel) + "</span><br/>");
            dataString.append("<span style=\"color:#" + adsTextColor + "\">" + ad2 + "</span></div><br/>");
        }
        dataString.append("<div style=\" width: 100%; color:#"+hadithTextColor+"\">" + data2 + "</div>");
        dataString.append("</body></html>");

        // A null base URL and explicit UTF-8 encoding are passed. The hadith and ad strings are
        // inserted unescaped, so any markup they carry is rendered.
        content.loadDataWithBaseURL(null, dataString.toString(), "text/html; charset=utf-8", "utf-8", null);
    }


    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mainmenu, menu);
        return true;
    }


    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true, navigate = false;
        Class target = null;
        // Known menu ids navigate to their activity. Any other id goes to the Activity default,
        // and its result is returned.
        switch (item.getItemId()) {
            case R.id.menu_main:
                navigate = true;
                target = MainActivity.class;
                break;
            case R.id.menu_fulltimetable:
                navigate = true;
                target = FullTimeTable.class;
                break;
            case R.id.menu_city:
                navigate = true;
                target = SettingsCityActivity.class;
                break;
            case R.id.menu_settings:
                navigate = true;
                target = SettingsNewActivity.class;
                break;
            case R.id.menu_compass:
                navigate = true;
                target = CompassActivity.class;
                break;
            default:
                result = super.onOptionsItemSelected(item);

        }
        if( navigate ) {
            goToActivity(target);
        }
        return result;
    }

    private void goToActivity(Class target) {
        // Reuses the main screen's button listener with null as the clicked view, so menu and back
        // navigation take the same path as the layout buttons.
        new GoButtonListener(this, target).onClick(null);
    }

    @Override
    public void onBackPressed() {
        // Back goes to the main activity through the same listener rather than using the default
        // back behaviour.
        goToActivity(MainActivity.class);
    }

    private String getLabel(int id) {
        return getResources().getString(id);
    }
}
