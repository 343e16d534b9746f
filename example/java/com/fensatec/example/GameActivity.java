package com.fensatec.example;

import android.app.Activity;

/**
 * The example game's main activity, flagged FN_MAIN_ACTIVITY in its manifest.
 */
public class GameActivity extends Activity {
}
