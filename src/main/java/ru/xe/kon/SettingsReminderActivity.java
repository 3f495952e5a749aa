/*
 * Builds the reminder settings screen and writes the user's choices back through the shared
 * Beans.facade. initRemindData loads stored values into the screen spinners and fills two
 * ReminderWindowFields objects, one for the ordinary reminder and one for the athan. Each of the
 * two buttons opens the same dialog for its own fields object, and OK copies the dialog controls
 * into that object. save() writes the lead-time spinners directly and calls saveSound, which
 * gathers the sound codes into one sysData map before writing the vibration flags. Dialog play
 * buttons preview a sound through the single objPlayer, and back press runs a save task before it
 * navigates.
 */
package ru.xe.kon;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import edu.android.openfiledialog.OpenFileDialog;

import java.text.MessageFormat;
import java.util.Map;

import ru.xe.kon.core.KonFacade;
import ru.xe.kon.core.KonFacadeImplFile;
import ru.xe.kon.core.model.SystemDataField;
import ru.xe.kon.ui.FileFactoryAndroid;
import ru.xe.kon.ui.MainActivity.GoButtonListener;
import ru.xe.kon.ui.SettingsActivity.OkButtonListener;
import ru.xe.kon.ui.SettingsActivity.ReminderWindowFields;
import ru.xe.kon.ui.SettingsActivity.SaveByActionAsyncTask;

public class SettingsReminderActivity extends SavebleActivity {
	/**
	 * Resource name put into NamazReminder.RAW_SOUND_PATH when getAthanUri sees sound position 1.
	 */
	static final String ATHAN_BIRD = "bird";
	
	/**
	 * Filled in initRemindData. The index is the stored sound code, from 0 for the standard sound
	 * to 5 for a custom file, so reordering the entries changes what saved values mean.
	 */
	private String[] athanNames;
	/**
	 * Same entries as athanNames without the custom-file one, so fajr sound positions run 0 to 4
	 * and never select a file.
	 */
	private String[] athanFajrNames;
	
	/**
	 * Preview player. onPlayClick stops and releases an earlier one before creating another;
	 * onStopClick and onDestroy release it and clear the field.
	 */
	private MediaPlayer objPlayer;

	/**
	 * Shared by both dialogs: loaded from CUSTOM_ATHAN_FILENAME in initRemindData, replaced by a
	 * file pick, and stored again by customSound only when a sound code is 5.
	 */
	private String customAthanFileName = null;
	private boolean isAthanPlaying = false;
	
	/**
	 * Working copy for the ordinary reminder dialog. The dialog's OK edits it, and only save()
	 * persists it.
	 */
	private ReminderWindowFields reminderFields = new ReminderWindowFields();
	/**
	 * Working copy for the athan dialog, handled the same way as reminderFields.
	 */
	private ReminderWindowFields reminderAthanFields = new ReminderWindowFields();
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
    	// Beans.facade is a static shared across screens and may still be null here, so it is
    	// created before any getter runs, as save, initRemindData and the dialog also do.
    	if ( Beans.facade==null ) Beans.facade = new KonFacadeImplFile(FileFactoryAndroid.getInstance(this));
        // Skin 0 picks the light layout and any other value picks the dark one. Both layouts need
        // the same view ids, since initRemindData looks them up right after.
        if ( Beans.facade.getSkin() == 0 ) {
        	setContentView(R.layout.settings_reminder_light);
        } else {
        	setContentView(R.layout.settings_reminder);
        }

        // Must follow setContentView because it finds the spinners in the inflated layout. It also
        // fills athanNames, which every dialog opened later needs.
        initRemindData();
        initButtons();
		
        LayoutInit layoutInit = new LayoutInit(this, KonTab.SETTINGS);
        layoutInit.initAll();	        
    }
    
	/** выполнить сохранение настроек */
	@Override
	public void save() {
    	
        if ( Beans.facade==null ) Beans.facade = new KonFacadeImplFile(FileFactoryAndroid.getInstance(this));
    	
		// Any failure, a missing view included, is rethrown unchecked, so a failed save reaches
		// the caller instead of being swallowed.
		try {
			int oldValue = 0;
			int newValue = 0;
     
			// Each spinner position is itself the stored value, and it is written only when it
			// differs. For example, remindTime position 3 is beforeMins10 in timeNames.
			oldValue = Beans.facade.getRemindTime();
			Spinner remindTimeField = (Spinner)findViewById(R.id.remindTime);
			newValue = remindTimeField.getSelectedItemPosition();
			if ( oldValue!=newValue ) {
				Beans.facade.setRemindTime(newValue);
			}
			
			oldValue = Beans.facade.getRemindFajr();
			Spinner remindFajrField = (Spinner)findViewById(R.id.remindFajr);
			newValue = remindFajrField.getSelectedItemPosition();
			if ( oldValue!=newValue ) {
				Beans.facade.setRemindFajr(newValue);
			}

			// Here position 0 means off and 1 means on, from onOffNames.
			oldValue = Beans.facade.getRemindAthan();
			Spinner remindAthanField = (Spinner)findViewById(R.id.remindAthan);
			newValue = remindAthanField.getSelectedItemPosition();
			if ( oldValue!=newValue ) {
				Beans.facade.setRemindAthanTime(newValue);
			}
			
			// Covers the sound and vibration settings, including those held in the dialog fields
			// rather than in views on this screen.
			saveSound();
			
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
    }

    private void saveSound() {
    	// Every sound code goes into this one map, which is written in a single saveSysData call.
    	// The vibration flags are written after it through their own setters.
    	Map<String, String> sysData = getFacade().getSysData();
    	
    	int oldValue = Beans.facade.getRemindSound(); 
		// customSound may turn 5 into 0 and put the file name into sysData, so it has to run
		// before saveSysData. Example: code 5 with no file picked and none stored saves 0.
		int newValue = customSound(sysData, reminderFields.remindTimeSound);
		
		if (oldValue != newValue) {
			sysData.put(SystemDataField.REMIND_SOUND.name(), String.valueOf(newValue));
		}
		
        // The fajr-prayer sound choices from both dialogs are written every time, with no
        // comparison to the stored value.
        newValue = reminderFields.remindTimeFajrNamaz;

		sysData.put(SystemDataField.REMIND_SOUND_FAJR.name(), String.valueOf(newValue));

        newValue = reminderAthanFields.remindTimeFajrNamaz;

		sysData.put(SystemDataField.REMIND_ATHAN_FAJR_SOUND.name(), String.valueOf(newValue));

		oldValue = Beans.facade.getRemindAthanSound();
		newValue = customSound(sysData, reminderAthanFields.remindTimeSound);
		
		if ( oldValue!=newValue ) {
			sysData.put(SystemDataField.REMIND_ATHAN_SOUND.name(), String.valueOf(newValue));
		}	

		// This fajr sound comes from the spinner on the main screen, not from a dialog.
		oldValue = Beans.facade.getRemindFajrSound();
		Spinner fajrSoundSpinner = (Spinner)findViewById(R.id.remindFajrSound);
		newValue = fajrSoundSpinner.getSelectedItemPosition();

		if ( oldValue!=newValue ) {
			sysData.put(SystemDataField.REMIND_FAJR_SOUND.name(), String.valueOf(newValue));
		}
		
		// This one call persists all the sound keys put into the map above.
		getFacade().saveSysData(sysData);
		
		//
		// vibro
		//
		
        oldValue = Beans.facade.getRemindVibro();  
		newValue = reminderFields.remindTimeVibro;
     
		if ( oldValue!=newValue ) {
			Beans.facade.setRemindVibro(newValue);
		}

        oldValue = Beans.facade.getRemindAthanVibro();  
		newValue = reminderAthanFields.remindTimeVibro;
     
		if ( oldValue!=newValue ) {
			Beans.facade.setRemindAthanVibro( newValue);
		}

		oldValue = Beans.facade.getRemindFajrVibro();
		CheckBox fajrVibro = (CheckBox)findViewById(R.id.remindFajrVibro);
		
		// Checked maps to 1 and unchecked to 0, which is how initRemindData reads the value back.
		newValue = fajrVibro.isChecked() ? 1 : 0;
		if ( oldValue!=newValue ) {
			Beans.facade.setRemindFajrVibro(newValue);
		}
	}

	/**
	 * Position 5 is the custom-file entry in athanNames. A picked file name is stored only when a
	 * reminder's sound is 5. If no file name is stored after that, the choice falls back to 0, so a
	 * saved custom sound always has a file name.
	 */
	private int customSound(Map<String, String> sysData, int sound) {
		if ( sound==5 ) {
			// A new pick overwrites the stored name. Without one, a name saved earlier stays in
			// the map.
			if    ( customAthanFileName!=null ) sysData.put(SystemDataField.CUSTOM_ATHAN_FILENAME.name(), customAthanFileName);
			if    ( sysData.get(SystemDataField.CUSTOM_ATHAN_FILENAME.name())==null ) sound = 0; // athan not set
		}
		return sound;
	}
    
	/**
	 * Called from the file dialog callback. It updates the pending name and the label in that
	 * dialog view, and the name reaches storage only when save runs customSound.
	 */
	protected void setAthanFilename(String filename, View athanWindow) {
		this.customAthanFileName = filename;
		((TextView)athanWindow.findViewById(R.id.customFileNameText)).setText(customAthanFileName);
	}

	/** инициализация кнопок */
	private void initButtons() {
		
        Button okButton = (Button)findViewById(R.id.okReminderButton);
        okButton.setOnClickListener(new OkButtonListener(this));
        
        Button reminderButton = (Button)findViewById(R.id.reminderWindow);
        // Both buttons open the same dialog. The fields object passed decides what its OK edits.
        reminderButton.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		showReminderDialog(reminderFields);
        	}
        });
        
        Button reminderAthanButton = (Button)findViewById(R.id.reminderAthanWindow);
        reminderAthanButton.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		showReminderDialog(reminderAthanFields);
        	}
        });
	}
	
	private Uri getAthanUri(View athanWindow) {
		return getAthanUri(false, athanWindow, R.id.remindTimeSound);
	}
	
	/** получить URI установленного атана */
    private Uri getAthanUri(boolean fajr, View athanWindow, int id) {

		// Reads the live spinner position, so a preview plays the unconfirmed choice, not the
		// saved one.
		Spinner fajrField = (Spinner)athanWindow.findViewById(id);
		int soundId = fajrField.getSelectedItemPosition();
		Beans.facade.log("playAthan soundId  = " + soundId );
		

        Uri uri = null;

        // A custom choice with no file falls back to 0, the standard sound. That matches none of
        // the branches below and yields null.
        if ( customAthanFileName==null && soundId == 5 ) {
        	soundId = 0;
        }
		
		Beans.facade.log("playAthan soundId  = " + soundId );
        
        if ( 1 == soundId ) { // bird
			Beans.facade.log("playAthan bird ");
        	uri = Uri.parse(MessageFormat.format(NamazReminder.RAW_SOUND_PATH, ATHAN_BIRD));
        }

        if ( 2 == soundId ) { // default
			Beans.facade.log("playAthan athan ");
        	// fajr picks an alternate resource for the same position. For example, position 3
        	// gives athan1, or athan_fajr2 when fajr is true.
        	uri = Uri.parse(MessageFormat.format(NamazReminder.RAW_SOUND_PATH, fajr ? "athan2" : "athan"));
        }
        else if ( 3 == soundId ) { // 1
			Beans.facade.log("playAthan athan1 ");
        	uri = Uri.parse(MessageFormat.format(NamazReminder.RAW_SOUND_PATH, fajr ? "athan_fajr2" : "athan1"));
        }

        else if ( 4 == soundId ) { // 3
			Beans.facade.log("playAthan athan3 ");
        	uri = Uri.parse(MessageFormat.format(NamazReminder.RAW_SOUND_PATH, fajr ? "athan_fajr3" : "athan3"));
        }

        else if ( 5 == soundId ) { // custom
			Beans.facade.log("playAthan custom ");
			Beans.facade.log("playAthan customAthanFileName = file://" + customAthanFileName);
        	if ( customAthanFileName != null ) {
        		uri = Uri.parse("file://"+customAthanFileName);
        	}
        }
        
		// Null means nothing to preview, as for position 0.
		Beans.facade.log("playAthan getAthanUri =  " + uri);
        
		return uri;
    }

        
    private void onPlayClick(View athanWindow, boolean fajr,  int id) {
		Beans.facade.log(" playAthan click isAthanPlaying = " + isAthanPlaying);

		Uri uri = getAthanUri( fajr, athanWindow, id);
		if ( uri!=null ) {

			// The earlier preview is stopped and released first, so pressing play twice leaves
			// only one player.
			if ( objPlayer!=null ) {
				objPlayer.stop();
				objPlayer.release();
			}
			
			objPlayer = new MediaPlayer();
			// Plays the preview on the music stream, so the media volume controls it.
			objPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			try {
				// On a data source or prepare failure the player is released and the field
				// cleared, so no half-built player is kept.
				objPlayer.setDataSource(getApplicationContext(), uri);
			} catch (Exception e) {

				StringBuilder sb = new StringBuilder(e.getMessage()+"\n");
				for (StackTraceElement st : e.getStackTrace()) {
					sb.append(st.toString()+"\n");
				}
				Beans.facade.log(sb.toString());        		        			
				objPlayer.release();
				objPlayer = null;
				return;
			}
			try {
				// prepare() is synchronous, so the file loads on the UI thread before playback
				// starts.
				objPlayer.prepare();
			} catch (Exception e) {

				StringBuilder sb = new StringBuilder(e.getMessage()+"\n");
				for (StackTraceElement st : e.getStackTrace()) {
					sb.append(st.toString()+"\n");
				}
				Beans.facade.log(sb.toString());        		        			
				objPlayer.release();
				objPlayer = null;
				return;
			}
			try {
			    // If start fails, the prepared player stays in objPlayer until the next play, stop
			    // or onDestroy releases it.
			    objPlayer.start();
			} catch (Exception e) {
				StringBuilder sb = new StringBuilder(e.getMessage()+"\n");
				for (StackTraceElement st : e.getStackTrace()) {
					sb.append(st.toString()+"\n");
				}
				Beans.facade.log(sb.toString());
				return;
			}

    		Beans.facade.log("playAthan objPlayer3 = " + objPlayer);

		} else {
			Beans.facade.log("playAthan uri is null");
			objPlayer = null;
		}
	}

	private void onStopClick(View v) {
		// Does nothing when no player exists. Both stop buttons use this handler, and it stops
		// whichever preview is current.
		if ( objPlayer!=null ) {
			objPlayer.stop();
			objPlayer.release();
    		objPlayer = null;
		}
	}

	/** A preview still playing ends with the screen. */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if ( objPlayer!=null ) {
			objPlayer.release();
			objPlayer = null;
		}
	}

	/** отобразить диалог настройки напоминания */
	private void showReminderDialog(ReminderWindowFields fields) {
		// Each call inflates a new view and attaches new listeners. The dialog cannot be cancelled
		// and has only a positive button, so it closes only through OK.
		AlertDialog.Builder builder = new AlertDialog.Builder(SettingsReminderActivity.this);

		final LayoutInflater inflater = getLayoutInflater();
		final View view = inflater.inflate(R.layout.reminder_window, null);
		builder.setView(view)
        	.setCancelable(false)
        ;

		// OK copies the sound, vibration and fajr-prayer controls into fields. Nothing is
		// persisted until save().
		builder.setPositiveButton(getLabel(R.string.OK), new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int id) {
        		Spinner spinner = (Spinner)view.findViewById(R.id.remindTimeSound);
        		fields.remindTimeSound = spinner.getSelectedItemPosition();

        		CheckBox cb = (CheckBox)view.findViewById(R.id.remindTimeVibro);
        		fields.remindTimeVibro = cb.isChecked() ? 1 : 0;
        		
        		spinner = (Spinner)view.findViewById(R.id.remindTimeFajrNamaz);
        		fields.remindTimeFajrNamaz = spinner.getSelectedItemPosition();
        		
        	}
        });
		
		// choose file dialog
		Button customFileButton = (Button)view.findViewById(R.id.customFileNameButton);
		// Kept in a local so the anonymous listeners below can pass the activity to OpenFileDialog
		// and setAthanFilename.
		final SettingsReminderActivity activity = this;
		customFileButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				 OpenFileDialog fileDialog = new OpenFileDialog(activity);
				 // Regular expression for names ending in .mp3.
				 fileDialog.setFilter(".*\\.mp3");
				 fileDialog.setOpenDialogListener(new OpenFileDialog.OpenDialogListener() {
					@Override
					public void OnSelectedFile(String fileName) {
						 // A pick only updates the pending name and the label; the sound spinner
						 // keeps its position.
						 activity.setAthanFilename(fileName, view);
					}
				 });
				 fileDialog.show();
			}
		});
		
		// play
		Button playAthan = (Button)view.findViewById(R.id.playAthanButton);
		playAthan.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Previews the ordinary sound spinner of this dialog without the fajr alternates.
				onPlayClick(view, false, R.id.remindTimeSound);
			}
		});

		// stop
		Button stopAthan = (Button)view.findViewById(R.id.stopAthanButton);
		stopAthan.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onStopClick(v);
			}
		});
		
		// play fajr
		final Button playFajrButton = (Button)view.findViewById(R.id.playFajrAthanButton);
		playFajrButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Previews the fajr-prayer spinner with fajr set, so positions 2 to 4 use the
				// alternate resources.
				onPlayClick(view, true, R.id.remindTimeFajrNamaz);
			}
		});

		// stop fajr
		final Button stopFajrButton = (Button)view.findViewById(R.id.stopFajrAthanButton);
		stopFajrButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onStopClick(v);
			}
		});
		
		if ( Beans.facade==null ) Beans.facade = new KonFacadeImplFile(FileFactoryAndroid.getInstance(this));
		
		Spinner remindTimeField = (Spinner)view.findViewById(R.id.remindTimeSound);
		
        // The adapter must be set before setSelection. The selection comes from fields, so
        // reopening shows the last confirmed choice rather than the stored one.
        ArrayAdapter<String> remindTimeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, athanNames);
        remindTimeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        remindTimeField.setAdapter(remindTimeAdapter);
        remindTimeField.setSelection(fields.remindTimeSound);
        
        final Button openButton = (Button)view.findViewById(R.id.customFileNameButton);
        final Button playButton = (Button)view.findViewById(R.id.playAthanButton);
        final Button stopButton = (Button)view.findViewById(R.id.stopAthanButton);
        
        final TextView filenameText = (TextView) view.findViewById(R.id.customFileNameText);
        
        remindTimeField.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parentView,
					View selectedView, int position, long id) {
				// Position 5 shows the file controls. Position 0 hides play and stop, since
				// getAthanUri returns null for it.
				openButton.setVisibility(position==5 ? View.VISIBLE : View.INVISIBLE);
				filenameText.setVisibility(position==5 ? View.VISIBLE : View.INVISIBLE);
				playButton.setVisibility(position==0 ? View.INVISIBLE : View.VISIBLE);
				stopButton.setVisibility(position==0 ? View.INVISIBLE : View.VISIBLE);
			}

			public void onNothingSelected(AdapterView<?> parentView) {
			}

	    });
        
        CheckBox cb = (CheckBox)view.findViewById(R.id.remindTimeVibro);
        // The vibration box follows the same 1 or 0 rule that the OK handler writes.
        cb.setChecked(fields.remindTimeVibro==1);
        
        // Shows the pending custom name, or the not-found label when no name is loaded or picked.
        String filename = customAthanFileName!=null ? customAthanFileName : getLabel(R.string.athanCustomSoundNotFound);
        ((TextView)view.findViewById(R.id.customFileNameText)).setText(filename);

		Spinner fajrField = (Spinner)view.findViewById(R.id.remindTimeFajrNamaz);
        // Uses the list without the custom entry, so this spinner stays within 0 to 4.
        ArrayAdapter<String> fajrAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, athanFajrNames);
        fajrAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        fajrField.setAdapter(fajrAdapter);
        fajrField.setSelection(fields.remindTimeFajrNamaz);

        fajrField.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parentView, View selectedView, int position, long id) {
				// Position 0 gives no preview URI, so the fajr play and stop buttons are hidden
				// for it.
				playFajrButton.setVisibility(position==0 ? View.INVISIBLE : View.VISIBLE);
				stopFajrButton.setVisibility(position==0 ? View.INVISIBLE : View.VISIBLE);
			}
			public void onNothingSelected(AdapterView<?> parentView) {
			}
	    });

		builder.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.mainmenu, menu);
	    return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean rc = true;
	    switch (item.getItemId()) {
        case R.id.menu_main:
			goToActivity(MainActivity.class);
        	break;
        case R.id.menu_city:
			goToActivity(SettingsCityActivity.class);
        	break;
        case R.id.menu_settings:
			goToActivity(SettingsNewActivity.class);
            break;
        case R.id.menu_compass :
			goToActivity(CompassActivity.class);
            break;
        case R.id.menu_fulltimetable :
			goToActivity(FullTimeTable.class);
            break;
        default:
            rc = super.onOptionsItemSelected(item);			
	    }
	    return rc;
	}	

	/**
	 * Reuses GoButtonListener's click handler directly and passes a null view.
	 */
	private void goToActivity(@SuppressWarnings("rawtypes") Class clazz) {
		new GoButtonListener(this, clazz).onClick(null);		
	}
	
	/** сохраняет настройки и переходит на форму настроек */
	@Override
	public void onBackPressed() {
		// Navigation waits for onPostExecute, so the settings screen opens only after the task
		// finishes. The default back behavior is never invoked.
		SaveByActionAsyncTask task = 
		  new SaveByActionAsyncTask(this) {
			
			protected void onPostExecute(String s)
			{
				super.onPostExecute(s);
				
				goToActivity(SettingsNewActivity.class);
			}
			
		  };
		  
		  task.execute("");
	}
	
	/**  проиницилазировать настройки для напоминаний */
private void initRemindData(){
    if ( Beans.facade==null ) Beans.facade = new KonFacadeImplFile(FileFactoryAndroid.getInstance(this));

    // Positions are the stored lead-time codes: 0 is off, 1 is zero minutes before, and so on up
    // to 11 for 120 minutes.
    String[] timeNames = new String[] {
        getLabel(R.string.off),
        getLabel(R.string.beforeMins0),
        getLabel(R.string.beforeMins5),
        getLabel(R.string.beforeMins10),
        getLabel(R.string.beforeMins15),
        getLabel(R.string.beforeMins20),
        getLabel(R.string.beforeMins30),
        getLabel(R.string.beforeMins40),
        getLabel(R.string.beforeMins50),
        getLabel(R.string.beforeMins60),
        getLabel(R.string.beforeMins90),
        getLabel(R.string.beforeMins120)
    };
    
    String[] onOffNames = new String[] {
        getLabel(R.string.off),
        getLabel(R.string.on)
    };

    athanNames = new String[] {
	    getLabel(R.string.standartSound),
	    getLabel(R.string.birdSound),
	    getLabel(R.string.athan1Sound),
	    getLabel(R.string.athan2Sound),
	    getLabel(R.string.athan3Sound),
	    getLabel(R.string.athanCustomSound)
	};
    
    athanFajrNames = new String[] {
        getLabel(R.string.standartSound),
        getLabel(R.string.birdSound),
        getLabel(R.string.athan1Sound),
        getLabel(R.string.athan2Sound),
        getLabel(R.string.athan3Sound)
    };

    //////////////Table time//////////////
    Spinner remindTimeField = (Spinner)findViewById(R.id.remindTime);
    ArrayAdapter<String> remindTimeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, timeNames);
    remindTimeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    remindTimeField.setAdapter(remindTimeAdapter);

    // Stored values are used directly as spinner positions, so they must lie within the list's
    // range.
    int remindTime = Beans.facade.getRemindTime();
    remindTimeField.setSelection(remindTime);
    
    //////////////Sound//////////////
    
    reminderFields.remindTimeSound = Beans.facade.getRemindSound();
    reminderFields.remindTimeFajrNamaz = Beans.facade.getRemindSoundFajrNamaz();
    
    reminderAthanFields.remindTimeFajrNamaz = Beans.facade.getRemindAthanSoundFajrNamaz();
    
    reminderFields.remindTimeVibro = Beans.facade.getRemindVibro();
    reminderAthanFields.remindTimeVibro = Beans.facade.getRemindAthanVibro();
    
    CheckBox cb = (CheckBox)findViewById(R.id.remindFajrVibro);
    // 1 means checked, and any other stored value leaves the box unchecked.
    cb.setChecked( Beans.facade.getRemindFajrVibro()==1 );
    
    reminderAthanFields.remindTimeSound = Beans.facade.getRemindAthanSound();

    Spinner remindFajrSoundField = (Spinner)findViewById(R.id.remindFajrSound);
    ArrayAdapter<String> remindFajrSoundAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, athanFajrNames);
    remindFajrSoundAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    remindFajrSoundField.setAdapter(remindFajrSoundAdapter);

    remindTime = Beans.facade.getRemindFajrSound();
    remindFajrSoundField.setSelection(remindTime);
    
    //////////////Fajr//////////////
    Spinner remindFajrField = (Spinner)findViewById(R.id.remindFajr);
    ArrayAdapter<String> remindFajrAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, timeNames);
    remindFajrAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    remindFajrField.setAdapter(remindFajrAdapter);

    remindTime = Beans.facade.getRemindFajr();
    remindFajrField.setSelection(remindTime);


    //////////////Athan//////////////
    Spinner remindAthanField = (Spinner)findViewById(R.id.remindAthan);
    ArrayAdapter<String> remindAthanAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, onOffNames);
    remindAthanAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    remindAthanField.setAdapter(remindAthanAdapter);

    remindTime = Beans.facade.getRemindAthan();
    remindAthanField.setSelection(remindTime);
    
	Map<String, String> sysData = Beans.facade.getSysData();
	// Loaded last. It stays null when no name was ever saved, which makes customSound and
	// getAthanUri treat code 5 as 0.
	customAthanFileName = sysData.get(SystemDataField.CUSTOM_ATHAN_FILENAME.name());
}

	private KonFacade getFacade() {
    	// Creates the shared facade lazily, as the other entry points do, then returns it.
    	if ( Beans.facade==null ) Beans.facade = new KonFacadeImplFile(FileFactoryAndroid.getInstance(this));
    	return Beans.facade;
	}

	private String getLabel(int id) {
		// Resolves a string resource in the current locale.
		return getResources().getString(id);
		
	}
	
}
