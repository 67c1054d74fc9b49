package com.mivorio.dev711371.app839063;

import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The interstitial shown before an episode opens from the podcast list, and the playing track
 * paused around it; the services, tracks and list are wired as in PodcastTest.
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {
    private final PodcastTest podcast = new PodcastTest();
    private Podcast_1590562788_db00a9bf97 list;

    @Before
    public void setUp() throws Exception {
        podcast.setUp();
    }

    @After
    public void tearDown() {
        podcast.tearDown();
    }

    /** Opens the list, lets its first track play, and opens the second episode. */
    private void openEpisodeWhilePlaying() throws Exception {
        list = podcast.openList();
        // Waiting for playback first means the click lands while a track plays, which is the track
        // the ad must pause.
        podcast.await(() -> podcast.audio.isPlaying());
        clickEpisode();
    }

    private void clickEpisode() throws Exception {
        podcast.recycler().findViewHolderForAdapterPosition(1).itemView.performClick();
        podcast.await(() -> true);
    }

    private void assertEpisodeOpened() {
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(Podcast_1590562788_db00a9bf97_Episode.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("TRACK_INDEX", -1));
    }

    private void closeAd() throws Exception {
        // Running the main looper for InterstitialAd.SHOW_MILLIS ends the ad, and the await then
        // runs whatever its close started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(InterstitialAd.SHOW_MILLIS));
        podcast.await(() -> true);
    }

    @Test
    public void anEpisodeOpensAfterAnInterstitialThatPausesThePlayingTrack() throws Exception {
        openEpisodeWhilePlaying();
        // While the ad shows, the track is paused and the episode waits.
        assertTrue(podcast.audio.isPaused());
        assertNull(shadowOf(list).getNextStartedActivity());
        closeAd();
        assertEpisodeOpened();
        assertTrue(podcast.audio.isPlaying());
        // Index 0, not 1: the track the ad paused resumes, and opening the second episode does not
        // switch the player to it.
        assertEquals(0, podcast.audio.trackIndex);

        // The next ad loaded as this one closed, so the next episode waits for it too.
        clickEpisode();
        assertNull(shadowOf(list).getNextStartedActivity());
        closeAd();
        assertEpisodeOpened();
    }

    @Test
    public void withAdMobSwitchedOffTheEpisodeOpensAtOnce() throws Exception {
        AppInitializer.getInstance().adNetworkEnabled.put("admob", false);
        openEpisodeWhilePlaying();
        assertEpisodeOpened();
        assertTrue(podcast.audio.isPlaying());
    }

    @Test
    public void anAdIsLoadedAgainWhenTheAppComesBack() throws Exception {
        list = podcast.openList();
        // The app goes away, which drops the loaded ad, and comes back, which loads one.
        ActivityController<?> screen = podcast.screens.get(0);
        screen.pause().stop();
        screen.restart().start().resume();
        // Clicking needs a view holder at position 1, so the restarted list is idled until one
        // exists.
        podcast.await(() -> podcast.recycler().findViewHolderForAdapterPosition(1) != null);
        clickEpisode();
        assertNull(shadowOf(list).getNextStartedActivity());
        closeAd();
        assertEpisodeOpened();
    }
}
