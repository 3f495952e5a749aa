/*
 * Shows a non-cancelable waiting_save dialog on the UI thread, then calls save() on the held
 * SavebleActivity on the worker thread. The class declares no abstract methods but is abstract, so
 * callers must use a subclass.
 */
package ru.xe.kon.ui.SettingsActivity;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;

import ru.xe.kon.R;
import ru.xe.kon.SavebleActivity;

/**
 * Сохраняет данные активити в фоне, показывая диалог ожидания.
 */
public abstract class SaveByActionAsyncTask extends AsyncTask<String , Integer, String> {
	
	/**
	 * Ссылка на вызвавшее активити.
	 */
	private SavebleActivity activity;

	/**
	 * Конструктор.
	 * @param activity
	 */
	public SaveByActionAsyncTask(SavebleActivity activity){
		
		super();
		this.activity = activity;
		
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		LayoutInflater inflater = activity.getLayoutInflater();
		View wait = inflater.inflate(R.layout.waiting_save, null );
		builder.setView(wait)
	               .setCancelable(false);
		builder.show();
	}

	@Override
	protected String doInBackground(String... strings) {
		// Runs off the UI thread, so save() must not touch views.
		activity.save();
		return null;
	}
		
}
