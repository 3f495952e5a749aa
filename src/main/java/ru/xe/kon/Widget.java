/*
 * Declares an app widget provider that inherits all its behavior unchanged.
 */
package ru.xe.kon;

import android.appwidget.AppWidgetProvider;

public class Widget extends AppWidgetProvider {

}
