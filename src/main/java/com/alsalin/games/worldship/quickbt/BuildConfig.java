package com.alsalin.games.worldship.quickbt;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
