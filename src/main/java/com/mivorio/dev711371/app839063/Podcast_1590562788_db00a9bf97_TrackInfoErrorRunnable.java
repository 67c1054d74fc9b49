package com.mivorio.dev711371.app839063;

import android.widget.Toast;

/*
 * Reports that the track information could not be obtained.
 */
final class Podcast_1590562788_db00a9bf97_TrackInfoErrorRunnable implements Runnable {

    private final Podcast_1590562788_db00a9bf97 owner;

    Podcast_1590562788_db00a9bf97_TrackInfoErrorRunnable(Podcast_1590562788_db00a9bf97 owner) {
        this.owner = owner;
    }

    @Override
	public void run() {
        // Remove the progress dialog.
        owner.removeDialog(Podcast_1590562788_db00a9bf97.DIALOG_GETTING_TRACK_INFO);

        // Only the progress dialog is removed; no track fields or the loaded flag are touched on
        // failure.
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
