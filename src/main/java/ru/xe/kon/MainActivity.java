/*
 * Runs the app's main screen: it loads data through the shared static Beans.facade and shows the
 * day's info text, a timetable of six times, the time left until the next one, rotating
 * advertising texts and an emergency-message block. It also schedules a reminder alarm and
 * refreshes a home-screen widget. onCreate picks a layout by skin and calls loadData, whose
 * ConnectionAsyncTask runs initData off the UI thread and then hands the outcome to loadDataBase,
 * which fills the views. onResume repeats the load except right after onCreate. Beans.facade is
 * created lazily in many methods because onDestroy sets it to null.
 */
package ru.xe.kon;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import ru.xe.common.lang.Util;
import ru.xe.kon.core.KonConnectException;
import ru.xe.kon.core.KonFacade;
import ru.xe.kon.core.KonFacadeImplFile;
import ru.xe.kon.core.KonUtils;
import ru.xe.kon.core.model.DayInfo;
import ru.xe.kon.core.model.SystemDataField;
import ru.xe.kon.ui.FileFactoryAndroid;
import ru.xe.kon.ui.MainActivity.AdsHolder;
import ru.xe.kon.ui.MainActivity.AdsLeftRightButtonListener;
import ru.xe.kon.ui.MainActivity.AdvTouchListener;
import ru.xe.kon.ui.MainActivity.CallPhoneButtonListener;
import ru.xe.kon.ui.MainActivity.CopyHadithButtonListener;
import ru.xe.kon.ui.MainActivity.GoButtonListener;
import ru.xe.kon.ui.MainActivity.GoToUrlButtonListener;
import ru.xe.kon.ui.MainActivity.HadithHolder;
import ru.xe.kon.ui.MainActivity.HadithLeftRightButtonListener;
import ru.xe.kon.ui.SettingsActivity.ConnectionAsyncTask;

public class MainActivity extends Activity implements AdsHolder, HadithHolder {
	public static final String TEST_KEY = "test21";
	/**
	 * Non-empty means the last initData hit a connection error; it is static, so it survives
	 * between instances, and loadDataBase then shows the no-connection dialog.
	 */
	public static String connectioErrorString = "";
	private List<String> advertisings;
	private DayInfo dayInfo;
	/**
	 * Position of the advertisement shown by showAdvertising; it is wrapped back to 0 when it runs
	 * past the list.
	 */
	private Integer currentIndex = 1;
	/**
	 * Day of month whose info text showHadith displays; null means start from maxhadithIndex.
	 */
	private Integer hadithIndex = null;
	/**
	 * Today's day of month, set by settingDayInfo; incHadithIndex never moves hadithIndex past it.
	 */
	private Integer maxhadithIndex = null;
	/**
	 * Text for the emergency block; initData resets it, and failures in loadDataBase append
	 * exception messages to it.
	 */
	private String emagencyInfo = "";
	/**
	 * Text of the advertisement currently shown; the widget and the URL and phone button
	 * visibility read it.
	 */
	private String adv = "";
	private Bundle savedInstanceState;
	private ConnectionAsyncTask loadTask;
	/**
	 * Set by onCreate so the first onResume skips a second load.
	 */
	boolean justCreated = false;

	/**
	 * Non-cancelable dialog with a single button that opens SettingsNewActivity; shown when
	 * initData reports a new app.
	 */
	private void showFirstDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getLabel(R.string.firstDialog)).setCancelable(false)
				.setPositiveButton(getLabel(R.string.settingsCity),
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog, int id) {
								goToActivity(SettingsNewActivity.class);

							}
						});
		builder.show();
	}

	/**
	 * Non-cancelable dialog built from the no_connection layout; its button opens
	 * SettingsCityActivity.
	 */
	private void showNoConnectionDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater layoutInflater = getLayoutInflater();
		View view = layoutInflater.inflate(R.layout.no_connection, null);
		builder.setView(view).setCancelable(false);
		builder.setPositiveButton(getLabel(R.string.noConnection2OK),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						goToActivity(SettingsCityActivity.class);

					}
				});
		builder.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.mainmenu, menu);
		return true;
	}

	/**
	 * menu_main does nothing because this screen is already open; unknown ids fall through to the
	 * superclass result.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.menu_main:
			break;
		case R.id.menu_city:
			goToActivity(SettingsCityActivity.class);
			break;
		case R.id.menu_settings:
			goToActivity(SettingsNewActivity.class);
			break;
		case R.id.menu_compass:
			goToActivity(CompassActivity.class);
			break;
		case R.id.menu_fulltimetable:
			goToActivity(FullTimeTable.class);
			break;
		default:
			result = super.onOptionsItemSelected(item);

		}
		return result;

	}

	/**
	 * Reuses GoButtonListener's navigation by calling onClick with a null view.
	 */
	private void goToActivity(Class clazz) {
		GoButtonListener listener = new GoButtonListener(this, clazz);
		listener.onClick(null);

	}

	/**
	 * Splits the current ad into a heading (its first sentence) and a body. For "Sale. Call us at
	 * 123 today." the heading is "Sale." and the body " Call us at 123 today.". A body shorter
	 * than the heading, as with an ad that has no second sentence, puts the whole ad in the body
	 * and clears the heading. An empty ad clears both fields. Any exception resets the index to 0
	 * and shows the first ad whole.
	 */
	public void showAdvertising() {
		String head = "";

		TextView advertising = (TextView) findViewById(R.id.advertising);
		if (!Util.isEmpty(getAdvertisings())) {

			// The list can shrink between loads, so an index past its end restarts at the first
			// ad.
			if (currentIndex >= getAdvertisings().size()) {
				currentIndex = 0;
			}
			try {
				adv = getAdvertisings().get(currentIndex);
				head = "";
				String rest = "";
				if (!Util.isEmpty(adv)) {
					StringTokenizer st = new StringTokenizer(adv.trim(), ".");
					if (st.hasMoreTokens()) {
						head = st.nextToken().trim() + ".";
					}
					if (st.hasMoreTokens()) {
						rest = adv.trim().substring(head.length());
					}
					if (rest.length() < head.length()) {
						rest = adv;
						head = "";
					}
				}
				advertising.setText(rest);
				advertising = (TextView) findViewById(R.id.advertisingHead);
				advertising.setText(head);
			} catch (Exception e) {
				currentIndex = 0;
				adv = getAdvertisings().get(currentIndex);
				advertising.setText(getAdvertisings().get(currentIndex));

			}
		}
	}


	/**
	 * Shows the info text for day hadithIndex, starting from today when no index is set yet; it
	 * pairs with incHadithIndex and decHadithIndex.
	 */
	public void showHadith() {
		TextView hadith = (TextView) findViewById(R.id.info);
		if (Beans.facade == null) {
			Beans.facade = new KonFacadeImplFile(
					FileFactoryAndroid.getInstance(this));
		}
		if (this.hadithIndex == null) {
			this.hadithIndex = maxhadithIndex;
		}
		DayInfo dayInfo = Beans.facade.getDayInfo(hadithIndex);
		hadith.setText(dayInfo.getInfo());

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lifts StrictMode thread checks, so facade calls made on the UI thread, such as getSkin
		// below, are not flagged.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);
		this.savedInstanceState = savedInstanceState;

		if (Beans.facade == null) {
			Beans.facade = new KonFacadeImplFile(
					FileFactoryAndroid.getInstance(this));

		}
		// Skin 0 selects the light layout; any other value uses the default one.
		if (Beans.facade.getSkin() == 0) {
			setContentView(R.layout.main_light);
		} else {
			setContentView(R.layout.main);
		}
		// Only starts the background load; the views are filled later in loadDataBase.
		loadData();

		justCreated = true;
	}

	public Bundle getSavedInstanceState() {
		return savedInstanceState;
	}

	/**
	 * Stores DATA_LOADED as "false" in the system data and saves it, so a failed load is recorded.
	 */
	private void setNotLoaded() {
		if (Beans.facade == null) {
			Beans.facade = new KonFacadeImplFile(
					FileFactoryAndroid.getInstance(this));

		}
		Map<String, String> sysdata = Beans.facade.getSysData();
		sysdata.put(SystemDataField.DATA_LOADED.name(), "false");
		getFacade().saveSysData(sysdata);
	}

	public void loadData() {
		if (Beans.facade == null) {
			Beans.facade = new KonFacadeImplFile(
					FileFactoryAndroid.getInstance(this));

		}
		
		// The anonymous task reaches this screen through the superclass field activity.
		loadTask = new ConnectionAsyncTask(Beans.facade, this, true){

			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				LinearLayout bgLayout = (LinearLayout) ((MainActivity)activity).findViewById(R.id.bgLayout);
				// The background layout stays hidden until onPostExecute shows it again.
				bgLayout.setVisibility(View.INVISIBLE);
			}
			@Override
			protected String doInBackground(String... strings) {
				boolean isShowFirstDialog = false;
				String result = "ER ";
				try{
					isShowFirstDialog = ((MainActivity)activity).initData();
					result = "OK ";
					
				}catch(Exception e){
					isShowFirstDialog = false;
				}
				
				return result + String.valueOf(isShowFirstDialog);

	   			
			}
			@Override
			protected void onPostExecute(String s) {
				super.onPostExecute(s);
				LinearLayout bgLayout = (LinearLayout) ((MainActivity)activity).findViewById(R.id.bgLayout);
				bgLayout.setVisibility(View.VISIBLE);
				// For "OK true" this calls loadDataBase(true, true); any first word other than
				// "OK" counts as failure.
				StringTokenizer st = new StringTokenizer(s);
				((MainActivity)activity).loadDataBase("OK".equals(st.nextToken()), Boolean.parseBoolean(st.nextToken()));
				
			}
			
		};
		loadTask.execute("");
	}
	
	/**
	 * Runs on the UI thread after the load. On failure it only marks data as not loaded and skips
	 * the ads, info and widget; the first dialog, layout setup, emergency block and no-connection
	 * dialog still run. A widget failure only appends its message, but any other failure in this
	 * block also marks data as not loaded.
	 */
	public void loadDataBase(Boolean isOk, Boolean isShowFirstDialog) {	
		if(!isOk) {
			setNotLoaded();
			
		}else{
			try {
				initAdvertising();
				initInfo();
				initEmagencyInfo();
			
				try {
					updateWidget(this, null);
				} catch (Exception e1) {
					setEmagencyInfo(getEmagencyInfo() + e1.getMessage());
				}
	
				} catch (Exception e) {
				setNotLoaded();
				setEmagencyInfo(getEmagencyInfo() + e.getMessage());
			}

		}
	
		if (isShowFirstDialog) {
			showFirstDialog();
		}
		try {
			// A failure while laying out the tab is handled like a load failure: data is marked
			// not loaded and the message is added to the emergency text.
			LayoutInit layoutInit = new LayoutInit(this, KonTab.MAIN);
			int skin = Beans.facade.getSkin();
			layoutInit.initAll(skin);
		} catch (Exception e) {
			setNotLoaded();
			setEmagencyInfo(getEmagencyInfo() + e.getMessage());
		}
		// Shows the messages appended above.
		initEmagencyInfo();

		// connectioErrorString is set by initData, so a connection failure ends with this dialog.
		if (!Util.isEmpty(connectioErrorString)) {
			showNoConnectionDialog();
		}
		
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Every resume reloads data, except the first resume after onCreate, which has already
		// started a load.
		if(!justCreated) {
			loadData();
			
		}
		justCreated = false;
		Beans.facade.log("!!!!!!!!!!!!!!!!!!!!!!!!!onResume");

	}

	/**
	 * Fetches today's DayInfo once and keeps it; callers that need fresh data set dayInfo to null
	 * first. It also records today's day of month as the upper limit for the info-text index.
	 */
	private void settingDayInfo() {
		if (dayInfo == null) {
			Date currentDate = new Date();

			Calendar calendar = new GregorianCalendar();
			calendar.setTime(currentDate);
			Integer day = calendar.get(Calendar.DAY_OF_MONTH);
			setDayInfo(Beans.facade.getDayInfo(day));
			maxhadithIndex = day;
		}
	}

	/**
	 * Runs on the background thread and returns true only when the facade connected and reports a
	 * new app. It rebuilds the emergency text, the ads and today's DayInfo, then starts
	 * ReminderService and reschedules the reminder.
	 */
	private boolean initData() {
		emagencyInfo = "";
		boolean result = false;
		if (Beans.facade == null) {
			Beans.facade = new KonFacadeImplFile(
					FileFactoryAndroid.getInstance(this));

		}

		try {
			// The flag is cleared first so a value left from an earlier load does not carry over.
			Beans.facade.setIsNewApp(false);
			boolean isConnected = Beans.facade.initData();
			// When initData returns false without throwing, connectioErrorString keeps its
			// previous value.
			if (isConnected) {
				connectioErrorString = "";
				result = Beans.facade.isIsNewApp();
			}
			
		} catch (KonConnectException ex) {
			// Uses the exception's message, or the noConnection label when the message is empty.
			connectioErrorString = Util.isEmpty(ex.getMessage()) ? getLabel(R.string.noConnection) : ex.getMessage();

		}
		if (!Util.isEmpty(connectioErrorString)) {
			emagencyInfo = connectioErrorString;
		}
		setAdvertisings(Beans.facade.getAdvertisings());
		// Clearing dayInfo makes settingDayInfo fetch today's data again.
		dayInfo = null;
		settingDayInfo();
		// After a connection error, all seven time slots are set to zero hours and zero minutes.
		if (!Util.isEmpty(connectioErrorString)) {
			dayInfo.setHours(new ArrayList<Integer>());
			dayInfo.setMinutes(new ArrayList<Integer>());

			for (int i = 0; i < 7; i++) {
				dayInfo.getHours().add(0);
				dayInfo.getMinutes().add(0);
			}
		}
		String s = Beans.facade.getEmagencyInfo();
		if (!Util.isEmpty(s)) {
			emagencyInfo += s;
		}
		if (Beans.facade == null) {
			Beans.facade = new KonFacadeImplFile(
					FileFactoryAndroid.getInstance(this));

		}
		Intent intent = new Intent(this, ReminderService.class);
		startService(intent);
		// initReminderFajr runs between dontSaveSysData and needSaveSysData, and a single explicit
		// saveSysData call follows.
		Beans.facade.dontSaveSysData();
		initReminderFajr();
		Beans.facade.needSaveSysData();
		Beans.facade.saveSysData();
		
		if (!Util.isEmpty(connectioErrorString)) {
			setNotLoaded();

		}
		return result;
	}

	private KonFacade getFacade() {
		if (Beans.facade == null) {
			Beans.facade = new KonFacadeImplFile(
					FileFactoryAndroid.getInstance(this));

		}
		return Beans.facade;
	}

	/**
	 * Advances the stored ad position by one on each load, so every load starts on the next ad.
	 * With three ads and a stored 2, the index becomes 3, equals the size and wraps to 0. It then
	 * wires the ad, info-text and navigation buttons.
	 */
	private void initAdvertising() {
		if (!Util.isEmpty(getAdvertisings())) {
			currentIndex = getFacade().getCurrentAdv();
			currentIndex++;
			if (currentIndex.equals(getAdvertisingsSize())) {
				currentIndex = 0;

			}
			showAdvertising();
			Beans.facade.setCurrentAdv(currentIndex);
			
		}
		int skin = getFacade().getSkin();
	
		TextView ads = (TextView) findViewById(R.id.advertising);
		ads.setOnTouchListener(new AdvTouchListener(this, skin));
		
		GoToUrlButtonListener goToUrlButtonListener = new GoToUrlButtonListener(
				this);
		Button button = (Button) findViewById(R.id.goToUrlButton);
		button.setOnClickListener(goToUrlButtonListener);
		CallPhoneButtonListener buttonListener = new CallPhoneButtonListener(
				this);
		button = (Button) findViewById(R.id.callPhoneButton);
		button.setOnClickListener(buttonListener);
		button = (Button) findViewById(R.id.adsLeft);
		button.setOnClickListener(new AdsLeftRightButtonListener(this, true));
		button = (Button) findViewById(R.id.adsRight);
		button.setOnClickListener(new AdsLeftRightButtonListener(this, false));
		
		// Button visibility follows the ad chosen just above.
		updateAdsButtonVisability(goToUrlButtonListener, buttonListener);
		
		button = (Button) findViewById(R.id.copyHadithButton);
		button.setOnClickListener(new CopyHadithButtonListener(this));
		
		button = (Button) findViewById(R.id.leftHadithButton);
		button.setOnClickListener(new HadithLeftRightButtonListener(this, true));
		button = (Button) findViewById(R.id.rightHadithButton);
		button.setOnClickListener(new HadithLeftRightButtonListener(this, false));
		
		Button bh = (Button) findViewById(R.id.bhButton);
		bh.setOnClickListener(new GoButtonListener(this, HAyats.class));
		
		
	}
	
	/**
	 * Builds fresh listeners so the buttons can be updated after the shown ad changes.
	 */
	public void updateAdsButtonVisability(){
		updateAdsButtonVisability(new GoToUrlButtonListener(this), new CallPhoneButtonListener(this));
	}
	
	/**
	 * Each button is visible only when its listener finds a URL or a phone number in the current
	 * ad; INVISIBLE keeps the button's space in the layout.
	 */
	private void updateAdsButtonVisability(GoToUrlButtonListener goToUrlButtonListener, CallPhoneButtonListener buttonListener){
		Button button = (Button) findViewById(R.id.goToUrlButton);
		if (goToUrlButtonListener.getUrl(adv) == null) {
			button.setVisibility(View.INVISIBLE);
		} else {
			button.setVisibility(View.VISIBLE);
		}
		button = (Button) findViewById(R.id.callPhoneButton);
		if (buttonListener.findPhone(adv) == null) {
			button.setVisibility(View.INVISIBLE);
		} else {
			button.setVisibility(View.VISIBLE);
		}
		
	}

	public void setAdvertisings(List<String> advertisings) {
		this.advertisings = advertisings;
	}

	public List<String> getAdvertisings() {
		return advertisings;
	}

	/**
	 * Called in this file only after a non-empty check on the list.
	 */
	public Integer getAdvertisingsSize() {
		return advertisings.size();
	}

	public Integer getCurrentIndex() {
		return currentIndex;
	}

	public void setCurrentIndex(Integer currentIndex) {
		this.currentIndex = currentIndex;
	}

	/**
	 * Moves to the next day's info text, but never past today. With today as 15, index 14 becomes
	 * 15 and then stays there. It does nothing before settingDayInfo has set the limit.
	 */
	public void incHadithIndex() {
		if(maxhadithIndex != null){
			if(hadithIndex == null) hadithIndex = maxhadithIndex;
			if(maxhadithIndex > this.hadithIndex){
				this.hadithIndex++;
			}
		}
	}

	/**
	 * Moves to the previous day's info text and stops at day 1; it does nothing while no index or
	 * limit is known.
	 */
	public void decHadithIndex() {
		if(hadithIndex == null) hadithIndex = maxhadithIndex;
		if (hadithIndex != null && this.hadithIndex > 1) {
			this.hadithIndex--;
		}
	}
	public DayInfo getDayInfo() {
		return dayInfo;
	}

	public void setDayInfo(DayInfo dayInfo) {
		this.dayInfo = dayInfo;
	}

	public String getEmagencyInfo() {
		return emagencyInfo;
	}

	public void setEmagencyInfo(String emagencyInfo) {
		this.emagencyInfo = emagencyInfo;
	}

	/**
	 * Fills the info text, the date and city heading, and the timetable, then the countdown; it
	 * does nothing when dayInfo is null. The day and month are zero-padded, so day 5 becomes "05".
	 */
	private void initInfo() {
		TextView field = (TextView) findViewById(R.id.info);
		if (dayInfo != null) {
			field.setText(dayInfo.getInfo());
			// setting data
			Calendar c = new GregorianCalendar();
			c.setTime(new Date());
			int d = c.get(Calendar.DAY_OF_MONTH);
			String day = (d < 10 ? "0" : "") + String.valueOf(d);
			d = c.get(Calendar.MONTH) + 1;
			String month = (d < 10 ? "0" : "") + String.valueOf(d);
			d = c.get(Calendar.YEAR);
			String year = String.valueOf(d);
			String city = getFacade().getCurrentCityName();
			TextView field1 = (TextView) this.findViewById(R.id.timeLabel);
			field1.setText(MessageFormat.format(getLabel(R.string.timeTableFor),
					day, month, year, city));

			// Position in ids matches the slot index in DayInfo. Slot 2 has no field, so it gets a
			// placeholder 0 and the loop skips it.
			List<Integer> ids = new ArrayList<Integer>();
			ids.add(R.id.irtange);
			ids.add(R.id.sunRice);
			ids.add(0);
			ids.add(R.id.oyla);
			ids.add(R.id.ikende);
			ids.add(R.id.ahsham);
			ids.add(R.id.yastu);
			for (int i = 0; i < ids.size(); i++) {
				if (i != 2) {
					field = (TextView) this.findViewById(ids.get(i));
					field.setText(KonUtils.getTimeFormat(dayInfo.getHours()
							.get(i), dayInfo.getMinutes().get(i)));
				}
			}
			// setting next namaz time
			initNextNamazTime();

		}
	}

	/**
	 * Time left is the next time minus the current hour and minute, done with calendar arithmetic
	 * so it wraps across midnight. From 22:30 to a next time of 03:10: minus 22 hours gives 05:10,
	 * minus 30 minutes gives 04:40. The second label is used when the next time is slot 1.
	 */
	private void initNextNamazTime() {
		List<Object> res = getNextNamazTime(true);
		Date namazTime = (Date) res.get(0);
		Calendar c = GregorianCalendar.getInstance();
		c.setTime(new Date());
		int remindHour = c.get(Calendar.HOUR_OF_DAY);
		int remindMin = c.get(Calendar.MINUTE);
		Calendar namazTimeCalendar = GregorianCalendar.getInstance();
		namazTimeCalendar.setTime(namazTime);
		namazTimeCalendar.add(Calendar.HOUR_OF_DAY, -remindHour);
		namazTimeCalendar.add(Calendar.MINUTE, -remindMin);
		Integer labelId = R.string.nextNamazTimeLeftLable;
		if ((Boolean) res.get(1)) {
			labelId = R.string.nextNamazTimeLeftLable2;
		}
		TextView field = (TextView) this.findViewById(R.id.nextNamazTimeLeft);
		field.setText(MessageFormat.format(getLabel(labelId.intValue()),
				KonUtils.getTimeFormat(namazTimeCalendar
						.get(Calendar.HOUR_OF_DAY), namazTimeCalendar
						.get(Calendar.MINUTE))));
	}

	/**
	 * An empty message clears the texts and shrinks the block to zero size. A layout without the
	 * emagencyInfo field is left untouched.
	 */
	private void initEmagencyInfo() {
		TextView emagencyInfoField = (TextView) this
				.findViewById(R.id.emagencyInfo);
		if (emagencyInfoField != null) {
			if (Util.isEmpty(emagencyInfo)) {
				emagencyInfoField.setText("");
				TextView emagencyInfoLabelField = (TextView) this
						.findViewById(R.id.emagencyInfoLabel);
				emagencyInfoLabelField.setText("");

				LinearLayout emagencyInfoLayout = (LinearLayout) this
						.findViewById(R.id.emagencyInfoLayout);

				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, 0);
				emagencyInfoLayout.setLayoutParams(lp);
			} else {
				emagencyInfoField.setText(emagencyInfo);
				// A block collapsed by an earlier load is opened again.
				((TextView) this.findViewById(R.id.emagencyInfoLabel)).setText(R.string.emagencyInfoLabel);
				this.findViewById(R.id.emagencyInfoLayout).setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			}

		}
	}

	public void initReminderFajr() {
		if (Beans.facade == null) {
			Beans.facade = new KonFacadeImplFile(
					FileFactoryAndroid.getInstance(this));

		}
		// minutes before fajr, indexed by the stored setting; -1 disables the reminder
		Integer[] timeValues = { -1, 0, 5, 10, 15, 20, 30, 40, 50, 60, 90, 120 };
		// The stored setting is an index into timeValues, so 3 means 10 minutes. An index out of
		// range leaves any existing alarm unchanged, while index 0 only cancels it.
		int timeId = Beans.facade.getRemindFajr();
		if (timeId >= 0 && timeId < timeValues.length) {
			initReminderFajr(timeValues[timeId]);
		}
	}

	/**
	 * Cancels the earlier FajrReminder alarm first; the same intent and request code 0 give a
	 * matching PendingIntent. Unless d is -1, it sets the alarm d minutes before slot 0. With slot
	 * 0 at 04:30 and d 10, that is 04:20 today, or tomorrow's slot 0 minus 10 once today's time
	 * has passed.
	 */
	private void initReminderFajr(Integer d) {
		if (Beans.facade == null) {
			Beans.facade = new KonFacadeImplFile(
					FileFactoryAndroid.getInstance(this));

		}
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		Intent intent = new Intent(this, FajrReminder.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		am.cancel(pendingIntent);

		int h;
		int m;
		if (d.intValue() != -1) {
			settingDayInfo();
			if (dayInfo != null) {
				h = dayInfo.getHours().get(0);
				m = dayInfo.getMinutes().get(0);

			} else {
				return;

			}
			Calendar c = Calendar.getInstance();
			c.setTime(new Date());
			c.set(Calendar.HOUR_OF_DAY, h);
			c.set(Calendar.MINUTE, m);
			c.set(Calendar.SECOND, 0);
			c.add(Calendar.MINUTE, -d);
			Date time = c.getTime();
			Date utilDate = new Date();
			// Tomorrow's times come from the facade by day of month. When tomorrow falls in the
			// next month, today's slot 0 time is used instead, on tomorrow's date.
			if (time.before(utilDate)) {
				c.setTime(new Date());
				int month = c.get(Calendar.MONTH);
				c.add(Calendar.DAY_OF_MONTH, 1);
				if (c.get(Calendar.MONTH) == month) {
					DayInfo nextDayInfo = Beans.facade.getDayInfo(c
							.get(Calendar.DAY_OF_MONTH));
					if (nextDayInfo == null) {
						return;
					}
					h = nextDayInfo.getHours().get(0);
					m = nextDayInfo.getMinutes().get(0);

				} else {
					if (dayInfo == null) {
						return;
					}
					h = dayInfo.getHours().get(0);
					m = dayInfo.getMinutes().get(0);

				}
				c.set(Calendar.HOUR_OF_DAY, h);
				c.set(Calendar.MINUTE, m);
				c.set(Calendar.SECOND, 0);

				c.add(Calendar.MINUTE, -d);
			}
			Beans.facade.getSysData();
			// RTC_WAKEUP uses wall-clock time and wakes the device when it fires.
			am.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pendingIntent);

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A load still running ends without touching this finished screen.
		if (loadTask != null) {
			loadTask.cancel(false);
		}
		// The facade is static, so clearing it makes the next access build a new one.
		Beans.facade = null;

	}
	
	public String getAdsInfo(){
		return getAdv();
	}
	
	/**
	 * Returns the info text currently on screen, or an empty string when the field is absent.
	 */
	public String getInfo(){
		TextView hadith = (TextView) this.findViewById(R.id.info);
		return hadith == null ? "" : hadith.getText().toString();
	}

	private Date getNextNamazTime() {
		return (Date) getNextNamazTime(false).get(0);

	}

	/**
	 * Returns the next time as a Date and, when useSunrice is set, whether it equals slot 1.
	 * Today's seven times are copied so that adding tomorrow's slot 0 as an eighth entry leaves
	 * dayInfo unchanged. At month end, today's slot 0 stands in for tomorrow's.
	 */
	private List<Object> getNextNamazTime(boolean useSunrice) {
		List<Object> resultList = new ArrayList<Object>();
		settingDayInfo();

		List<Integer> hours = new ArrayList<Integer>();
		hours.addAll(dayInfo.getHours());

		List<Integer> minutes = new ArrayList<Integer>();
		minutes.addAll(dayInfo.getMinutes());

		Calendar c = Calendar.getInstance();
		c.setTime(new Date());
		int month = c.get(Calendar.MONTH);
		c.add(Calendar.DAY_OF_MONTH, 1);

		if (c.get(Calendar.MONTH) == month) {
			DayInfo nextDayInfo = Beans.facade.getDayInfo(c
					.get(Calendar.DAY_OF_MONTH));
			hours.add(nextDayInfo.getHours().get(0));
			minutes.add(nextDayInfo.getMinutes().get(0));
		} else {
			hours.add(dayInfo.getHours().get(0));
			minutes.add(dayInfo.getMinutes().get(0));
		}

		Date result = AthanReminder.getRemindAthanTimeAndSave(this, 
				hours, minutes, 0, useSunrice);

		resultList.add(result);
		if (useSunrice) {
			Calendar cal = GregorianCalendar.getInstance();
			cal.setTime(result);
			resultList.add(hours.get(1).equals(cal.get(Calendar.HOUR_OF_DAY))
					&& minutes.get(1).equals(cal.get(Calendar.MINUTE)));
		}
		return resultList;

	}

	private String getLabel(int id) {
		return getResources().getString(id);
	}

	public static void addLog(String s) {
	}

	/**
	 * Schedules a WidgetUpdater broadcast one second from now, replacing any one still pending.
	 */
	private void initWidget() {
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		Intent intent = new Intent(this, WidgetUpdater.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		am.cancel(pendingIntent);
		Calendar c = new GregorianCalendar();
		c.setTime(new Date());
		c.add(Calendar.SECOND, 1);

		am.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pendingIntent);
	}

	/**
	 * Fills the widget with the date, info text, current ad and the same six times as the screen
	 * (slot 2 skipped). It sets the buttons, pushes the views to every Widget instance, then
	 * schedules the next widget update.
	 */
	public void updateWidget(Context context, Intent intent) {

		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.widget);
		ComponentName watchWidget = new ComponentName(context, Widget.class);
		Calendar c = Calendar.getInstance();
		c.setTime(new Date());
		settingDayInfo();

		int d = c.get(Calendar.DAY_OF_MONTH);
		String day = (d < 10 ? "0" : "") + String.valueOf(d);
		d = c.get(Calendar.MONTH) + 1;
		String month = (d < 10 ? "0" : "") + String.valueOf(d);
		d = c.get(Calendar.YEAR);
		String year = String.valueOf(d);

		remoteViews.setTextViewText(
				R.id.dateLabel,
				MessageFormat.format(getLabel(R.string.timeTableForTwoline), day,
						month, year));

		remoteViews.setTextViewText(R.id.widgetinfo, dayInfo
				.getInfo());
		remoteViews.setTextViewText(R.id.widgetadv, getAdv());
		remoteViews.setTextViewText(R.id.time0,
				KonUtils.getTimeFormat(dayInfo.getHours()
						.get(0), dayInfo.getMinutes().get(0)));
		remoteViews
				.setTextViewText(R.id.time1,
						KonUtils.getTimeFormat(dayInfo.getHours()
								.get(1), dayInfo.getMinutes()
								.get(1)));
		remoteViews
				.setTextViewText(R.id.time3,
						KonUtils.getTimeFormat(dayInfo.getHours()
								.get(3), dayInfo.getMinutes()
								.get(3)));
		remoteViews
				.setTextViewText(R.id.time4,
						KonUtils.getTimeFormat(dayInfo.getHours()
								.get(4), dayInfo.getMinutes()
								.get(4)));
		remoteViews
				.setTextViewText(R.id.time5,
						KonUtils.getTimeFormat(dayInfo.getHours()
								.get(5), dayInfo.getMinutes()
								.get(5)));
		remoteViews
				.setTextViewText(R.id.time6,
						KonUtils.getTimeFormat(dayInfo.getHours()
								.get(6), dayInfo.getMinutes()
								.get(6)));

		remoteViews.setOnClickPendingIntent(R.id.knButton, getMainIntent(context));

		// The no-sound button broadcasts to NoSoundBC with the configured minutes;
		// FLAG_UPDATE_CURRENT replaces the extra with the latest value on an existing
		// PendingIntent.
		Intent noSoundIntent = new Intent(this, NoSoundBC.class);
		noSoundIntent.putExtra(NoSoundBC.NOSOUND_TIME_NAME,
				Beans.facade.getNoSoundTimeMinutes());
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,
				noSoundIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		remoteViews.setOnClickPendingIntent(R.id.nosoundButton, pendingIntent);
		
		AppWidgetManager.getInstance(context).updateAppWidget(watchWidget,
				remoteViews);
		initWidget();
	}

	private String getAdv() {
		return adv;
	}

	/**
	 * Launcher intent that opens this activity from the widget; FLAG_ACTIVITY_NEW_TASK is needed
	 * when an activity is started from outside an activity context.
	 */
	private PendingIntent getMainIntent(Context context) {
		final Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		final ComponentName cn = new ComponentName("ru.xe.kon",
				"ru.xe.kon.MainActivity");
		intent.setComponent(cn);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return PendingIntent.getActivity(context, 0, intent, 0);
	}

}
