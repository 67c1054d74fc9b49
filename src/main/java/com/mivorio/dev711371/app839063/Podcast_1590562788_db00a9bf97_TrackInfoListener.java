package com.mivorio.dev711371.app839063;

/*
 * Receives the track information of an audio item and shows it in the
 * track information dialog.
 */
final class Podcast_1590562788_db00a9bf97_TrackInfoListener implements TrackInfoCallback {
    private final Podcast_1590562788_db00a9bf97 owner;

    private final AudioItem item;

    Podcast_1590562788_db00a9bf97_TrackInfoListener(Podcast_1590562788_db00a9bf97 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
	public void onTrackInfo(TrackInfo infoData) {
        // Remove the progress dialog.
        owner.removeDialog(Podcast_1590562788_db00a9bf97.DIALOG_GETTING_TRACK_INFO);
        // The progress dialog is removed before any track fields change, so it never stays up over
        // the information dialog.
        owner.trackInfoTask = null;
        owner.pendingTrackInfoItem = null;

        // The title always comes from the item itself, even when track information is available.
        owner.trackInfoTitle = item.title;

        if (infoData != null) {
            owner.trackInfoArtist = infoData.artist;
            owner.trackInfoAlbum = infoData.album;
            owner.trackInfoYear = infoData.year;
        } else {
            // Blank any other information for the item, since they are not available.
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }

        // The comment is always blanked; neither the item nor the track information supplies one
        // here.
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;

        owner.trackInfoScrollY = 0;
        // Set only after every track field is filled, so a reader of the flag sees complete
        // values.
        owner.showingTrackInfo = true;

        // Show the dialog with media information.
        owner.showDialog(Podcast_1590562788_db00a9bf97.DIALOG_TRACK_INFO);
    }

}
