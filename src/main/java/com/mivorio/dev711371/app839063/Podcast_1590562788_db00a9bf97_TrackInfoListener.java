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
        owner.removeDialog(3);
        // Dialog 3 is removed before any track fields change, so the progress dialog never stays
        // up over the information dialog.
        Podcast_1590562788_db00a9bf97.access$4700(owner);

        // The title always comes from the item itself, even when track information is available.
        owner.trackTitle = item.title;

        if (infoData != null) {
            owner.trackArtist = infoData.artist;
            owner.trackAlbum = infoData.album;
            owner.trackYear = infoData.year;
        } else {
            // Blank any other information for the item, since they are not available.
            owner.trackArtist = "";
            owner.trackAlbum = "";
            owner.trackYear = "";
        }

        // The comment is always blanked; neither the item nor the track information supplies one
        // here.
        owner.trackComment = "";
        owner.trackDescription = item.description;

        Podcast_1590562788_db00a9bf97.access$4500(owner);
        // Set only after every track field is filled, so a reader of the flag sees complete
        // values.
        owner.trackInfoLoaded = true;

        // Called after the fields and flag are set, just before dialog 2 is shown.
        Podcast_1590562788_db00a9bf97.access$4900(owner);

        // Show the dialog with media information.
        owner.showDialog(2);
    }

}
