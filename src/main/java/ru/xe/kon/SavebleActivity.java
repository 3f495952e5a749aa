/*
 * Abstract activity base that requires subclasses to supply a save() operation.
 */
package ru.xe.kon;

import android.app.Activity;

public abstract class SavebleActivity extends Activity {
	
	public abstract void save();

}
