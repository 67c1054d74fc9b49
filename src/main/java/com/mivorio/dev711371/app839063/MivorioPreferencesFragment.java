/*
 * Preference screen that inflates its whole hierarchy from the one_signal_preferences XML
 * resource, ignoring rootKey.
 */
package com.mivorio.dev711371.app839063;

import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;

public class MivorioPreferencesFragment extends PreferenceFragmentCompat {

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.one_signal_preferences);
    }
}
