/*
 * Implements FileFactory on Android: internal files go through the Context's private file storage,
 * and external files live in a fixed directory under the external storage root. The external
 * methods return null instead of a stream when storage is not mounted, so callers must check for
 * null before using the result.
 */
package ru.xe.kon.ui;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import ru.xe.kon.core.FileFactory;

public class FileFactoryAndroid implements FileFactory{
	private Context activity;
	
	public FileFactoryAndroid(Context activity){
		this.activity=activity;
	}
	
	/**
	 * Returns a fresh instance on every call; nothing is shared or cached.
	 */
	public static FileFactoryAndroid getInstance(Context activity){
		return new FileFactoryAndroid(activity);
	}

	@Override
	public OutputStream openFileOutput(String filename)throws FileNotFoundException {
		// MODE_PRIVATE keeps the file private to this app and overwrites any existing content
		// rather than appending.
		return activity.openFileOutput(filename, Context.MODE_PRIVATE);		
	}

	@Override
	public InputStream openFileInput(String filename)throws FileNotFoundException{
		return activity.openFileInput(filename);		
	}
	
	@Override
	public OutputStream openExternalFileOutput(String filename) throws FileNotFoundException {
		OutputStream result=null;
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)){			
			File path = Environment.getExternalStorageDirectory();
			// Path uses a fixed directory name, not any KON_DIR constant.
			File appDir=new File(path.getAbsolutePath()+"/ruxeKogdaNamaz");
			if(!appDir.exists()){
				// If the directory still cannot be created, opening the stream below throws
				// FileNotFoundException.
				appDir.mkdirs();
			}
			File file = new File(appDir, filename);
			result=new FileOutputStream(file);
		}
		return result;
	}

	@Override
	public InputStream openExternalFileInput(String filename) throws FileNotFoundException {
		InputStream result=null;
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)){			
			File path = Environment.getExternalStorageDirectory();
			File appDir=new File(path.getAbsolutePath()+"/ruxeKogdaNamaz");
			if(!appDir.exists()){
				// Reading also creates the directory when absent; a missing file still throws
				// FileNotFoundException.
				appDir.mkdirs();
			}
			File file = new File(appDir, filename);
			result=new FileInputStream(file);
		}
		return result;
	}

}
