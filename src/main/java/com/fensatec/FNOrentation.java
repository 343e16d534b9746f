package com.fensatec;

/**
 * Orientation the game asks for, an ActivityInfo.SCREEN_ORIENTATION_* value; the main activity
 * takes it on resume. -1 means none requested.
 */
public class FNOrentation {
    public static int orientation = -1;
}
