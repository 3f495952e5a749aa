package ru.xe.kon;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
