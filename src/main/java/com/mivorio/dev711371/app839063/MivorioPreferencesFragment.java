package com.mivorio.dev711371.app839063;

import android.support.v7.preference.PreferenceFragmentCompat;

public class MivorioPreferencesFragment extends PreferenceFragmentCompat {

    @Override
    public final void a() {
        // Builds the screen from the one_signal_preferences resource.
        a(R.xml.one_signal_preferences);
    }
}
