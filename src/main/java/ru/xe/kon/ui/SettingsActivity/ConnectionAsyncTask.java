package ru.xe.kon.ui.SettingsActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;

import ru.xe.kon.R;
import ru.xe.kon.core.KonFacade;

/**
 * Стандартный класс для операций связанных с установкой соединения.
 * На время выполнения показывает диалог ожидания.
 */
public abstract class ConnectionAsyncTask  extends AsyncTask<String , Integer, String> {

	/**
	 * Диалог ожидания.
	 */
	AlertDialog dialog;
	/**
	 * Ссылка на фасад.
	 */
	KonFacade facade;
	/**
	 * Ссылка на активити, на которую нужно выводить диалог.
	 */
	protected Activity activity;
	
	/**
	 * Если true, то в диалоге ожидания используется разметка загрузки данных.
	 */
	boolean isLoading = false;

	/**
	 * Конструктор.
	 * @param facade
	 * @param activity
	 */
	public ConnectionAsyncTask(KonFacade facade, Activity activity){
		this.facade = facade;
		this.activity = activity;
		// The two-argument form always shows the connection layout, not the loading one.
		this.isLoading = false;
	}
	
	/**Конструктор.
	 * 
	 * @param facade фасад.
	 * @param activity активити.
	 * @param isLoading указатель режима (подключение или загрузка данных)
	 */
	public ConnectionAsyncTask(KonFacade facade, Activity activity, boolean isLoading){
		this.facade = facade;
		this.activity = activity;
		this.isLoading = isLoading;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	
		int layout = R.layout.waiting;
		
		if (this.isLoading)
			layout = R.layout.waiting_loading; 
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		LayoutInflater inflater = activity.getLayoutInflater();
		View wait = inflater.inflate(layout, null );
		builder.setView(wait)
	               .setCancelable(false);
		// Kept so onPostExecute can dismiss it. It is not cancelable, so it stays until the task
		// finishes.
		dialog = builder.show();
	}

	@Override
	protected void onPostExecute(String str) {		
		super.onPostExecute(str);
		// Subclasses that override onPostExecute must call super, or the waiting dialog stays on
		// screen.
		dialog.dismiss();
	}

}
