/*
 * Sizes the shared screen frame and wires the navigation buttons for whichever activity creates
 * it. The activity and its tab are kept from construction. initAll runs initMargin, which derives
 * the content height and paddings from the display size and, on taller screens, halves the width
 * of each known button. It then runs initButtons, which attaches the listeners. Both look views up
 * by id, so they must be called after the activity has set its content view.
 */
package ru.xe.kon;

import android.app.Activity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;

import ru.xe.kon.core.KonFacadeImplFile;
import ru.xe.kon.ui.FileFactoryAndroid;
import ru.xe.kon.ui.MainActivity.GoButtonListener;

public class LayoutInit {
	
	/**
	 * The screen the owning activity shows; initButtons leaves the button for this screen unwired.
	 */
	private KonTab tab;
	private Activity activity;
	
	public LayoutInit(Activity activity, KonTab tab) {
		this.activity = activity;
		this.tab = tab;
	}
	
	public void initMargin(int skin) {
		LinearLayout bgLayout = (LinearLayout)activity.findViewById(R.id.bgLayout);
                ScrollView content = (ScrollView) activity.findViewById(R.id.content);
		int screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
		int screenHeigth = activity.getWindowManager().getDefaultDisplay().getHeight();
        double k = 0.07125000000000001;
        if( skin == 1 ) {
            k = 0.07125000000000001;
        }
		// Example for an 800-pixel-high screen: top is 57, bottom is 8 and size is 160, so
		// bgLayout gets the full screen width and 800 - 217 = 583 pixels of height.
		int top = (int) (Math.floor(k * screenHeigth));
		int bottom = (int) (Math.floor(0.01 * screenHeigth));
		int size = (int) (Math.floor(0.2 * screenHeigth));

		k = 0.020550000000000002;
        if( skin == 1 ) {
            k = 0.020550000000000002;
        }
        // A 480-pixel-wide screen gives 9 pixels of left and right padding for the content, and
        // floor(4.5) = 4 for the button table.
        int left = (int) (Math.floor(k * screenWidth));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(screenWidth, screenHeigth - (size + top));
		bgLayout.setLayoutParams(lp);
		content.setPadding(left, 0, left, bottom);

		TableLayout buttons = (TableLayout)activity.findViewById(R.id.buttons);
		buttons.setPadding((int)Math.floor(left*0.5), 0, (int)Math.floor(left*0.5), 0);

        // Screens 480 pixels high or less keep their buttons at layout size; only taller screens
        // go on to the resizing below.
        if( screenHeigth <= 480 ) {
            return;
        }

        if (Beans.facade == null) {
            Beans.facade = new KonFacadeImplFile(FileFactoryAndroid.getInstance(activity));
        }
        // Each button is resized in its own try, so a failure is logged with its stack trace and
        // the next button is still tried.
        try {
        Button b = (Button) activity.findViewById(R.id.mainButton);
        resizeView(b, "mainButton");
        } catch (Exception co) { Beans.facade.log(co.getMessage()); for(StackTraceElement el : co.getStackTrace() ) {Beans.facade.log(el.toString()); } }
        // a failure while logging one of the remaining buttons skips the rest
        try {
        try{
        Button settingsButton = (Button) activity.findViewById(R.id.settingsButton);
        resizeView(settingsButton, "settingsButton");
        } catch (Exception co) { Beans.facade.log(co.getMessage());  for(StackTraceElement el : co.getStackTrace() ) {Beans.facade.log(el.toString()); }}
        try{
        Button compassButton = (Button) activity.findViewById(R.id.compassButton);
        resizeView(compassButton, "compassButton");
        } catch (Exception co) { Beans.facade.log(co.getMessage()); for(StackTraceElement el : co.getStackTrace() )  {Beans.facade.log(el.toString()); } }
        try{
            Button fttButton = (Button) activity.findViewById(R.id.fttButton);
            resizeView(fttButton, "fttButton");
        } catch (Exception co) { Beans.facade.log(co.getMessage()); for(StackTraceElement el : co.getStackTrace() )  {Beans.facade.log(el.toString()); } }

        try{
            Button callPhoneButton = (Button) activity.findViewById(R.id.callPhoneButton);
            resizeView(callPhoneButton, "callPhoneButton");
        } catch (Exception co) { Beans.facade.log(co.getMessage()); for(StackTraceElement el : co.getStackTrace() )  {Beans.facade.log(el.toString()); } }
        try{
            // These three buttons share one try, so a failure on the first one skips both ad
            // buttons.
            Button urlButton = (Button) activity.findViewById(R.id.goToUrlButton);
            resizeView(urlButton, "goToUrlButton");
            urlButton = (Button) activity.findViewById(R.id.adsLeft);
            resizeView(urlButton, "adsLeft");
            urlButton = (Button) activity.findViewById(R.id.adsRight);
            resizeView(urlButton, "adsRight");
        } catch (Exception co) { Beans.facade.log(co.getMessage()); for(StackTraceElement el : co.getStackTrace() )  {Beans.facade.log(el.toString()); } }

        try{
            Button callPhoneButton = (Button) activity.findViewById(R.id.copyHadithButton);
            resizeView(callPhoneButton, "copyHadithButton");
        } catch (Exception co) { Beans.facade.log(co.getMessage()); for(StackTraceElement el : co.getStackTrace() )  {Beans.facade.log(el.toString()); } }
        } catch (Exception ignored) {
        }
	}

    private void resizeView(Button b, String text) {
        // A null view from findViewById is skipped silently.
        if( b != null ) {
            try {
                // Sets the width to half the current width, then pins the maximum and minimum
                // width to whatever getWidth reports next; the resulting measurements are logged.
                b.setWidth(b.getWidth() / 2);
                b.setMaxWidth(b.getWidth());
                b.setMinimumWidth(b.getWidth());
                Beans.facade.log("!!!!" + text + ":height:" + b.getHeight() + ";width:" +
                        b.getWidth() + ";measuredHeight:" + b.getMeasuredHeight() + ";measuredWidth:" + b.getMeasuredWidth() + ";getLineHeight:" + b.getLineHeight());
            } catch (Exception co) {
                Beans.facade.log(co.getMessage());
                for (StackTraceElement el : co.getStackTrace()) {
                    Beans.facade.log(el.toString());
                }
            }
        }
    }

    /**
     * Attaches a GoButtonListener to each of the main, settings, compass and timetable buttons,
     * except the one that matches this tab. The hadith tab matches none of them, so all four are
     * wired.
     */
    public void initButtons() {
		// main button
		if( !KonTab.MAIN.equals(tab) ) {
			Button b = (Button)activity.findViewById(R.id.mainButton);
			b.setOnClickListener( new GoButtonListener(activity, MainActivity.class) );
		}
		// settings button
		if( !KonTab.SETTINGS.equals(tab) ) {
			Button b = (Button)activity.findViewById(R.id.settingsButton);
			b.setOnClickListener( new GoButtonListener(activity, SettingsNewActivity.class) );
		}
		// compass button
		if( !KonTab.COMPASS.equals(tab) ) {
			Button b = (Button)activity.findViewById(R.id.compassButton);
			b.setOnClickListener( new GoButtonListener(activity, CompassActivity.class) );
		}
		// fullTimeTable button
		if( !KonTab.TIME_TABLE.equals(tab) ) {
			Button b = (Button)activity.findViewById(R.id.fttButton);
			b.setOnClickListener( new GoButtonListener(activity, FullTimeTable.class) );
		}
	}

	public void initAll() {
		// Passes skin 1 to the overload.
		initAll(1);
	}

	public void initAll(int skin) {
		initMargin(skin);
		initButtons();
	}
}
