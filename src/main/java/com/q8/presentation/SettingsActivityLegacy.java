/*
 * Shows the general preferences by loading the pref_general XML into the framework's deprecated
 * PreferenceActivity.
 */
package com.q8.presentation;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.q8.R;

public class SettingsActivityLegacy  extends PreferenceActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_general);
    }
}
