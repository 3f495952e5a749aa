/*
 * Names the app's screens so LayoutInit can skip the current one.
 */
package ru.xe.kon;

public enum KonTab {
    MAIN, TIME_TABLE, SETTINGS, COMPASS, HADITH_AYAT;
}
