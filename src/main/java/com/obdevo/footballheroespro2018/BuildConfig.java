package com.obdevo.footballheroespro2018;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
