package com.mivorio.dev711371.app839063;

/*
 * Receives stream statistics and messages for an audio item.
 */
final class Podcast_1590562788_db00a9bf97_StreamLoadListener implements StreamInfoLoader.Listener {
    private final Podcast_1590562788_db00a9bf97 owner;

    private final AudioItem item;

    Podcast_1590562788_db00a9bf97_StreamLoadListener(Podcast_1590562788_db00a9bf97 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
	public void onStats(StreamStats stats) {
        // Statistics are passed on with the item this listener was built for, so one listener must
        // be created per audio item.
        owner.showTrackInfo(item, stats);
    }
	
	@Override
	public void onMessage(String event, int severity) {
		// Codes -3 and -1 are errors; keep the message.
		if (severity == -3 || severity == -1) {
			// Only error severities overwrite the stored message; other severities leave the
			// previous error in place.
			owner.streamError = event;
		}
	}
}
