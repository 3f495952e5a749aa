/*
 * Core code opens named streams through this interface, with separate read and write methods for
 * internal and external storage. WidgetUpdater supplies FileFactoryAndroid.getInstance(context) to
 * KonFacadeImplFile.
 */
package ru.xe.kon.core;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Фабрика файловых потоков
 *
 */
public interface FileFactory {
    
    public OutputStream openExternalFileOutput(String s) throws FileNotFoundException;
    public OutputStream openFileOutput(String s) throws FileNotFoundException;
    public InputStream openFileInput(String s) throws FileNotFoundException;
    public InputStream openExternalFileInput(String s) throws FileNotFoundException;    
}
