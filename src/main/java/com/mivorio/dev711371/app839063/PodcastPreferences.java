/*
 * A settings screen that hosts the app's preferences fragment, plus a lookup of the stored player
 * type.
 */
package com.mivorio.dev711371.app839063;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

/**
 * The podcast's settings screen.
 */
public class PodcastPreferences extends AppCompatActivity {

    static final String PLAYER_TYPE = "player_type";

    /**
     * How tracks that are not downloaded are played; streamed unless the setting says otherwise.
     */
    static PlayerType getPlayerType(Context context) {
        // valueOf throws IllegalArgumentException if the stored string is not the name of a
        // PlayerType.
        return PlayerType.valueOf(PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PLAYER_TYPE, PlayerType.STREAM.name()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added only on first creation; after recreation the fragment manager restores the
        // existing fragment, and adding it again would stack a copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new MivorioPreferencesFragment())
                    .commit();
        }
    }
}
