/*
 * Shows the preference screen inflated from R.xml.settings; PreferenceActivity saves each change
 * to the default shared preferences as soon as it is made.
 */
package com.privolix.laxmi;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Edits the scene, rotate and particle settings that the renderers read.
 */
public class SettingActivity extends PreferenceActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.settings);
    }
}
