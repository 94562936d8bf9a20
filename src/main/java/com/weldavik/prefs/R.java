package com.weldavik.prefs;

@SuppressWarnings("unused")
public final class R {
    private R() {
    }

}
