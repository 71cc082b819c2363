package com.wellaren.activity.forum;

import android.app.Activity;

/** A forum screen, opened with ARG_MODULE_ID; what it shows is outside this code. */
public class ForumSettingsActivity extends Activity {
}
