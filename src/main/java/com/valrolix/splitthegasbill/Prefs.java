package com.valrolix.splitthegasbill;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class Prefs extends PreferenceActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        //shows the settings that MyActivity reads by their keys
        addPreferencesFromResource(R.xml.prefs);
    }
}
