package com.mivorio.dev711371.app839063;

/*
 * Shows the track information dialog with only the audio item's own
 * information.
 */
final class Podcast_1590562788_db00a9bf97_TrackInfoRunnable implements Runnable {
    private final Podcast_1590562788_db00a9bf97 owner;

    private final AudioItem item;

    Podcast_1590562788_db00a9bf97_TrackInfoRunnable(Podcast_1590562788_db00a9bf97 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
	public void run() {
        // Remove the progress dialog.
        owner.removeDialog(Podcast_1590562788_db00a9bf97.DIALOG_GETTING_TRACK_INFO);
        owner.trackInfoTask = null;
        owner.pendingTrackInfoItem = null;

        // Only the title and description are known for the item; every other field is set to an
        // empty string, never left from an earlier track.
        owner.trackInfoTitle = item.title;
        // Blank all the other information for the item, since they are not available.
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;

        owner.trackInfoScrollY = 0;
        // Marked loaded even though most fields are empty, so the information dialog shows the
        // item's own text.
        owner.showingTrackInfo = true;
        // Show the dialog with the item information.
        owner.showDialog(Podcast_1590562788_db00a9bf97.DIALOG_TRACK_INFO);        
    }

}
