/*
 * Shows one podcast episode from a shared playlist and drives its playback, streaming, download
 * and cache through two bound services. onStart fetches the playlist, picks the track from saved
 * state or the intent, binds the audio and cache services and registers three local broadcast
 * receivers, and onStop releases each of these. The service connections reconcile this screen's
 * playlist with the one the audio service holds. The receivers turn player, cache and downloader
 * broadcasts into status text, seek bar, control and menu updates for the episode at trackIndex.
 * Playback requests go out as service intents carrying the track index, player type 2 and the seek
 * bar position as resume point. The cache service keeps a status and a progress per file, and
 * these restore the seek bar when this episode is not the one playing.
 */
package com.mivorio.dev711371.app839063;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;

public class Podcast_1590562788_db00a9bf97_Episode extends MivorioActivity {
	/**
	 * Static, so it is shared by every instance of this screen. It gates the two Download entries
	 * in the context menu and all three cache items in onPrepareOptionsMenu.
	 */
	private static boolean downloadEnabled = true;

	/**
	 * The episode list this screen browses. When the service holds a matching list, this field is
	 * replaced by the service's own instance, so both see the same current index and state.
	 */
	private Playlist playlist;
	
	/**
	 * The container around the play and pause buttons. setControlsPlaying points its click
	 * listener at pause while playing and at play otherwise.
	 */
	private View controlsView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ProgressBar downloadProgress;
	
	/**
	 * Set only between onServiceConnected and onServiceDisconnected or onStop. serviceBinding
	 * marks a bind still in flight, so onStart does not bind a second time before the connection
	 * callback runs.
	 */
	private AudioService audioService;
	private boolean serviceBound;
	private boolean serviceBinding;
	/**
	 * Same pattern for the cache service: cacheBinding covers a pending bind, and cacheBound
	 * covers a completed one.
	 */
	private AudioCacheService cacheService;
	private boolean cacheBound;
	private boolean cacheBinding;
	
	private int toolbarColor;
	private boolean showShare = true;
	
    /**
     * The phase of the paused-time blink, flipped by the timer on each tick.
     */
    private boolean timeBlinkVisible;
	private TextView statusText;
	private TextView timeCurrentView;
	private TextView timeTotal;
	private SeekBar seekBar;
	/**
	 * These items are captured in onCreateOptionsMenu and stay null until the menu is first built,
	 * so every updater checks them before use.
	 */
	private MenuItem gotoTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;

	/** Index of this activity in the activity classes table, or -1 if not found. */
	int activityId = -1;
	/** Currently shown episode, if any. */
	private int trackIndex = -1;
	
	/**
	 * Read from the podcast preferences in onStart and STREAM until then. The play button and
	 * context item 15 use it, while context item 14 always streams.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();
	
	private final Handler handler = new Handler();
	
	private int themeColor = ~(1 << 29);

	/**
	 * Play action for the play button and for the controls container while not playing. It uses
	 * the player type chosen in the preferences.
	 */
	final class PlayClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			play(playerType);
			getActivityTitleForAnalytics();
		}
	}

	/**
	 * Pause action for the pause button and for the controls container while playing.
	 */
	final class PauseClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			pausePlayback();
		}
	}

	/**
	 * Blinks the elapsed time while paused by switching the view between visible and invisible on
	 * each tick. startTimer runs it when playback pauses, and stopTimer halts it and leaves the
	 * view visible.
	 */
	private RepeatingTimer timer = new RepeatingTimer(new Runnable() {
        public void run() {
            if (timeCurrentView != null) {
                timeCurrentView.setVisibility(timeBlinkVisible ? View.VISIBLE : View.INVISIBLE);
                timeBlinkVisible = !timeBlinkVisible;
            }
        }
    });

	private PlayClickListener playClickListener = new PlayClickListener();

	private PauseClickListener pauseClickListener = new PauseClickListener();
	
	/**
	 * Polls the service once a second while it plays. It reposts itself only while isPlaying is
	 * true, so a pause or stop ends the loop, and setupSeekBar starts it again. The bar moves only
	 * when the service is on this playlist and on the shown track.
	 */
	private Runnable progressUpdater = new Runnable() {
		public void run() {
			if (seekBar != null && (audioService != null &&
					(audioService.isPlaying() || audioService.isPaused()))) {
				// We're playing stuff.
                boolean isCurrentTrack = playlist != null && playlist.matches(audioService.getPlaylist()) &&
                		audioService.trackIndex == trackIndex;
                if (isCurrentTrack) {
    				int position = audioService.getPosition();
    				// A zero or negative position shows 0:00 instead of a formatted time.
    				if (position > 0) {
    					seekBar.setProgress(position);
    					setCurrentTime(TimeFormatter.formatMillis(position));
    				}
    				else {
    					seekBar.setProgress(0);
    					setCurrentTime("0:00");
    				}
                }

                // A paused service still gets one position update above but no repost, so the bar
                // freezes at the pause point.
                if (audioService.isPlaying()) {
    				// Repeat the progress update
    				seekBar.postDelayed(progressUpdater, 1000);
                }
			}
		}
	};

	/**
	 * Links this screen to the audio service. On connect it shares or adopts a playlist and
	 * reflects the player's state.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The binder exposes the service through serviceReference. A null result means the
			// service is gone, and the connection then stays unbound.
			LocalBinder binder = (LocalBinder) service;
		    audioService = (AudioService) binder.serviceReference.get();
		    if (audioService == null) {
		    	return;
		    }
		    serviceBound = true;
		    setupSeekBar();
		    
		    // With a playlist of our own there are three cases. An empty service loads ours. A
		    // service holding an equal list has its instance adopted, so current index and state
		    // are shared. A service holding a different list that is not preparing, playing or
		    // paused gets ours as a replacement. A different list that is active is left alone.
		    if (playlist != null) {
			    Playlist serviceList = audioService.getPlaylist();
			    if (serviceList == null || serviceList.size() == 0) {
			    	audioService.setPlaylist(playlist);
			    	// Type 2 tags the service's list as belonging to this kind of screen. The
			    	// no-playlist branch below and the state receiver only follow lists carrying
			    	// this type.
			    	audioService.playerType = 2;
			    }
			    else if (playlist.matches(serviceList)) {
			    	playlist = serviceList;
			    }
			    else if (serviceList.state != AudioService.PlayerState.Preparing &&
			    		serviceList.state != AudioService.PlayerState.Playing &&
			    		serviceList.state != AudioService.PlayerState.Paused) {
			    	// Another playlist is loaded but idle, so replace it.
			    	audioService.setPlaylist(playlist);
			    	audioService.playerType = 2;
			    }
			    
		        // The go-to and cache items depend on whether the playlist is active, so the menu
		        // is rebuilt now.
		        supportInvalidateOptionsMenu();

		        // See if we are currently paused on the current track.
				if ((audioService != null) &&
						(playlist.getCurrentIndex() == trackIndex)) {
	        		if (audioService.getState() == AudioService.PlayerState.Paused) {
	        			AudioItem item = playlist.getCurrentItem();
	        			if (item != null && AudioItem.areSame(item, audioService.getCurrentItem())) {
	        				startTimer();
	        			}
	        		}
				}
		    }
		    else {
		    	// Without a playlist of our own, a nonempty service list of type 2 is adopted when
		    	// its owner class name equals this class or its owner name appears in this class
		    	// name. Its current track is then shown.
		    	Playlist serviceList = audioService.getPlaylist();
		    	if (serviceList != null && serviceList.size() > 0) {
		    		int activePlayerType = audioService.playerType;
		    		if (activePlayerType == 2) {
		    			String thisName = Podcast_1590562788_db00a9bf97_Episode.this.getClass().getName();
		    			if (thisName.equals(serviceList.ownerClassName) || thisName.contains(serviceList.ownerName)) {
		    				// The currently running playlist is for this activity.
		    				playlist = serviceList;
		    				showTrack(playlist.getCurrentIndex());
		    			}
		    		}
		    	}
		    }
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
		    // The service died or was killed, so every later use sees a null reference and the
		    // binding is treated as gone.
		    serviceBound = false;
		    audioService = null;
		}
	};
	
	/**
	 * Links this screen to the cache service, which owns per-file status, stored progress and
	 * downloads.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// cacheBound is set even when the reference is gone, so onStop still unbinds this
			// connection.
			LocalBinder binder = (LocalBinder) service;
		    cacheService = (AudioCacheService) binder.serviceReference.get();
		    cacheBound = true;
		    if (cacheService == null) {
		    	return;
		    }
			// Opens the shared cache and merges this podcast's own cache file into it. onStart
			// repeats these calls when the service is already bound, and the LOADED broadcast for
			// either name refreshes the menu.
			cacheService.openCache("audio_cache.dat");
			cacheService.loadAndMerge("Podcast_1590562788_db00a9bf97_cache.dat");
			if (playlist != null) {
		    	AudioItem item = playlist.getItem(trackIndex);
		    	if (item != null) {
		    		showCacheStatus(item.uri);
		    		// Stored progress is restored only when the service is not on this exact
		    		// track. Otherwise setupSeekBar and progressUpdater own the seek bar and would
		    		// be overwritten.
		    		if (audioService == null || !(playlist.matches(audioService.getPlaylist()) &&
		    				audioService.trackIndex == trackIndex)) {
		    			restoreProgress(item.uri);
		    		}
		    	}
				updateMenuItems();
			}
		}
		
		@Override
		public void onServiceDisconnected(ComponentName className) {
		    cacheBound = false;
		    cacheService = null;
		}
	};
	private FileDownloaderReceiver downloaderReceiver;
	private LocalBroadcastManager broadcastManager;
	private AudioServiceReceiver audioReceiver;
	private AudioCacheServiceReceiver cacheReceiver;

	/**
	 * Finds the seek bar once and caches it. onStop clears the cache so the next lookup searches
	 * the current views.
	 */
	private SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = findViewById(R.id.seekbar);
		}
		return seekBar;
	}

	/**
	 * Returns the cache's status for file, falling back to nominal when there is no cache service
	 * or the cache reports NONE. Example: with no cache entry for a playing file, passing PLAYING
	 * yields PLAYING.
	 */
	private CacheItem.CacheStatus getCacheStatus(String file,
			CacheItem.CacheStatus nominal) {
		CacheItem.CacheStatus status = CacheItem.CacheStatus.NONE;
    	if (cacheService != null) {
    		status = cacheService.getStatus(file);
    	}
    	if (status == CacheItem.CacheStatus.NONE) {
    		// No status in cache. Use the one supplied.
    		status = nominal;
    	}
		return status;
	}
	
	/**
	 * A textColor of -1 means no swatch color, so the toolbar theme's text color is used instead.
	 * If the theme attribute does not resolve, the previous themeColor stays. The chosen color
	 * tints the play and pause icons and five text views.
	 */
	private void applyColors(int textColor) {
		if (textColor == -1) {
			int themeRes = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
			if (themeRes != 0) {
				Context theme =
		                ThemeUtils.createThemedContext(this, themeRes);
				textColor = ThemeUtils.getTextColor(theme);
			    themeColor = textColor;
			}
		}
		else {
			themeColor = textColor;
		}
		ImageView image = findViewById(R.id.play);
		if (image != null) {
			image.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
		}
		image = findViewById(R.id.pause);
		if (image != null) {
			image.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
		}
		TextView text = findViewById(R.id.time_current);
		if (text != null) {
			text.setTextColor(themeColor);
		}
		text = findViewById(R.id.status_text);
		if (text != null) {
			text.setTextColor(themeColor);
		}
		text = findViewById(R.id.time_total);
		if (text != null) {
			text.setTextColor(themeColor);
		}
		text = findViewById(R.id.track_text);
		if (text != null) {
			text.setTextColor(themeColor);
		}
		text = findViewById(R.id.date_text);
		if (text != null) {
			text.setTextColor(themeColor);
		}
	}
	
	/**
	 * Starting the service lets it outlive the binding. Binding follows only when not yet bound.
	 * When already bound, onServiceConnected will not run again, so the seek bar is set up here
	 * instead.
	 */
	private void startAudioIntent(Intent intent) {
        startService(intent);
	    if (!serviceBound) {
	    	serviceBinding = true;
	    	bindService(intent, serviceConnection,
	    			Context.BIND_AUTO_CREATE);
	    }
	    else {
	    	// Update the seek bar in case the playing track has changed.
	    	setupSeekBar();
	    }
	}

	/**
	 * Adds the entry only when no item with this id exists, so calling it again cannot create
	 * duplicates.
	 */
	private static void addMenuItem(ContextMenu menu,
			int menuItem,
			int resource) {
        if (menu.findItem(menuItem) == null) {
            menu.add(Menu.NONE, menuItem, Menu.NONE, resource);
        }
	}

	/**
	 * STOPPED and READY blank the line, and every other status shows its label.
	 */
	private void setStatusText(CacheItem.CacheStatus status) {
		if (statusText == null) {
			statusText = findViewById(R.id.status_text);
		}
		if (statusText != null) {
			if ((status != CacheItem.CacheStatus.STOPPED) &&
					(status != CacheItem.CacheStatus.READY)) {
				statusText.setText(status.getLabel(this));
			}
			else {
				statusText.setText("");
			}
		}
	}

	/**
	 * The bar shows only while progress is below max, so 100 of 100 hides it. Both values arrive
	 * already scaled by TimeFormatter.scaleBytes.
	 */
	private void updateDownloadProgress(int progress, int max) {
		if (downloadProgress == null) {
			downloadProgress = findViewById(R.id.download_progress);
		}
		if (downloadProgress != null) {
			downloadProgress.setMax(max);
			downloadProgress.setProgress(progress);
			downloadProgress.setVisibility(progress < max ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Maps a state broadcast to the controls, the timer and the status text. refreshControls
	 * applies the same mapping to the state polled from the service. Playing reloads the seek bar
	 * and shows the cache status, defaulting to PLAYING. Paused blinks the time, and Stopped
	 * rewinds the bar to zero. Preparing a remote item that is not yet cached shows the buffering
	 * message.
	 */
	private void onPlayerStateChanged(AudioService.PlayerState state) {
		setControlsPlaying(state == AudioService.PlayerState.Playing);
		if (state == AudioService.PlayerState.Playing) {
			setupSeekBar();
			stopTimer();
			String currentFile = getCurrentFile();
			setStatusText(getCacheStatus(currentFile,
					CacheItem.CacheStatus.PLAYING));
		} else if (state == AudioService.PlayerState.Paused) {
			startTimer();
			setStatusText(CacheItem.CacheStatus.PAUSED);
		} else if (state == AudioService.PlayerState.Stopped) {
			resetProgress();
			stopTimer();
			String currentFile = getCurrentFile();
			setStatusText(getCacheStatus(currentFile,
					CacheItem.CacheStatus.STOPPED));
		} else if (state == AudioService.PlayerState.Preparing) {
			stopTimer();
			if (playlist != null) {
				AudioItem item = playlist.getItem(trackIndex);
				if (item != null && item.isRemote()) {
					if (cacheService == null ||
							!cacheService.isReady(item.uri)) {
						// Streaming. This can take a while so we
						// will put up a message.
						setStatusMessage(getString(R.string.buffering));
					}
				}
			}
		}
	}

	/**
	 * Stores the status together with the current playback position when the service is on this
	 * file and can report one. A position of -1 means no position is known, so only the status is
	 * written.
	 */
	private void saveStatus(String from, CacheItem.CacheStatus status) {
		// Nothing is saved without a file, a cache service and a playlist.
		if (from != null && cacheService != null && playlist != null) {
			int position;
			// Only the player's position in this same file is its resume point.
			if (audioService != null && from.equals(audioService.getCurrentItem().uri)) {
				position = audioService.getPosition();
			}
			else {
				position = -1;
			}
			// Status and position go together in one call when a position is known. Otherwise only
			// the status changes, and the stored progress is kept.
			if (position != -1) {
				cacheService.setProgressWithStatus(from, position, status);
				return;
			}
			cacheService.setStatus(from, status);
		}
	}

	/**
	 * Chooses how to play the shown track. Resource and local-file items play directly, and remote
	 * items already in the cache play from it. With STREAM type the rest stream; otherwise a
	 * download starts if canDownload allows it. Each path first stores the seek bar position as
	 * the file's progress so playback resumes there. Disabled items, items of neither kind, and
	 * remote items without a cache service stop early, the last with a toast.
	 */
	private void play(PlayerType type) {
		if (playlist == null || !playlist.isValidIndex(trackIndex)) {
			return;
		}
		
		// Set the service to prepare our playlist
        if (audioService != null) {
        	audioService.setPlaylist(playlist);
        	audioService.playerType = 2;
			// We want it to play now.
	        audioService.setPlayOnLoad(true);
        }

		AudioItem item = playlist.getItem(trackIndex);
		if (item == null) {
			return;
		}

		Intent intent = null;
		
		if (item.isResource() || item.isLocalFile()) {
			// Play these items directly, without going through the cache.
			intent = new Intent("com.mivorio.dev711371.app839063.audio.action.PLAY",
					null, getApplicationContext(), AudioService.class);
			intent.putExtra("com.mivorio.dev711371.app839063.extra.TRACK_INDEX", trackIndex);
			intent.putExtra("com.mivorio.dev711371.app839063.extra.PLAYER_TYPE", 2);
			// The seek bar position in milliseconds becomes SEEK_TO. Example: a bar at 90000
			// resumes playback 1:30 into the episode.
			int position = getSeekPosition();
			intent.putExtra("com.mivorio.dev711371.app839063.extra.SEEK_TO", position);
			if (cacheService != null) {
				cacheService.setProgress(item.uri, position);
			}
	        setStatusText(CacheItem.CacheStatus.PLAYING);
			startAudioIntent(intent);
			return;
		}
		
		if (item.isDisabled() || !item.isRemote()) {
			return;
		}
			
		if (cacheService == null) {
			Toast.makeText(this,
					R.string.error_unable_to_access_cache,
					Toast.LENGTH_LONG).show();
			return;
		}
			
		// A remote file with a ready cached copy is played through the same PLAY intent as local
		// items.
		if (cacheService.isReady(item.uri)) {
			intent = new Intent("com.mivorio.dev711371.app839063.audio.action.PLAY",
					null, getApplicationContext(), AudioService.class);
			intent.putExtra("com.mivorio.dev711371.app839063.extra.TRACK_INDEX", trackIndex);
			intent.putExtra("com.mivorio.dev711371.app839063.extra.PLAYER_TYPE", 2);
			int position = getSeekPosition();
			intent.putExtra("com.mivorio.dev711371.app839063.extra.SEEK_TO", position);
	        cacheService.setProgress(item.uri, position);
	        // STREAMING shows only if the service is already on this file and reports streaming;
	        // otherwise the status is PLAYING.
	        setStatusText(
	        		(audioService != null && isCurrentFile(audioService.getCurrentItem().uri)
	        		&& audioService.isStreaming()) ?
	    					CacheItem.CacheStatus.STREAMING :
	    					CacheItem.CacheStatus.PLAYING);
	        startAudioIntent(intent);
			return;
		}

		// Reached only when the cache holds no ready copy.
		if (type == PlayerType.STREAM) {
			// Stream it.
			intent = new Intent("com.mivorio.dev711371.app839063.audio.action.PLAY",
					null, getApplicationContext(), AudioService.class);
			intent.putExtra("com.mivorio.dev711371.app839063.extra.TRACK_INDEX", trackIndex);
			intent.putExtra("com.mivorio.dev711371.app839063.extra.PLAYER_TYPE", 2);
			int position = getSeekPosition();
			intent.putExtra("com.mivorio.dev711371.app839063.extra.SEEK_TO", position);
	        cacheService.setProgress(item.uri, position);
	        // This is the inverse of the check above: PLAYING shows only when the service already
	        // plays this file from a local copy.
	        setStatusText(
	        		(audioService != null && isCurrentFile(audioService.getCurrentItem().uri)
	        		&& audioService.isPlayingLocalFile()) ?
	    					CacheItem.CacheStatus.PLAYING :
	    					CacheItem.CacheStatus.STREAMING);
	        startAudioIntent(intent);
			return;
		}
			
		// Not streaming and not ready, so a download starts unless the file is already queued,
		// downloading, downloaded or playing.
		if (canDownload(item.uri)) {
			// Download it.
			String from = item.uri;
			if (from == null || from.length() <= 0) {
				return;
			}

			// Without a network the download is not attempted and a toast is shown.
			if (!NetworkChecker.isAvailable()) {
				Toast.makeText(this,
						R.string.error_external_storage_not_available,
						Toast.LENGTH_LONG).show();
				return;
			}
			
			// Remember the seek point before starting the download.
			int position = getSeekPosition();
			cacheService.setProgress(item.uri, position);
			// A false return from the cache means no download started, and this is reported as a
			// toast.
			if (!cacheService.download(from, true)) {
				Toast.makeText(this,
						R.string.error_unable_to_start_download,
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Shows exactly one of play and pause, and points the container's click at the matching
	 * action, so a tap on the controls area pauses while playing and plays otherwise. The views
	 * are looked up lazily because the controls come from an inflated stub.
	 */
	private void setControlsPlaying(boolean isPlaying) {
		if (this.playButton == null) {
			this.playButton = findViewById(R.id.play);
		}
		if (pauseButton == null) {
			pauseButton = findViewById(R.id.pause);
		}
		if (controlsView == null) {
			controlsView = findViewById(R.id.buttons);
		}

		if (controlsView != null) {
			controlsView.setOnClickListener(
					isPlaying ? pauseClickListener : playClickListener);
		}

		if (this.playButton != null) {
			this.playButton.setVisibility( 
					isPlaying ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility( 
					isPlaying ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * False without a cache service. Otherwise true unless the file is queued, downloading,
	 * downloaded or playing, so NONE and every other status allow a download.
	 */
	private boolean canDownload(String file) {
		if (cacheService == null) {
			return false;
		}
		CacheItem.CacheStatus status =
			cacheService.getStatus(file);
		return (status != CacheItem.CacheStatus.QUEUED) &&
			(status != CacheItem.CacheStatus.DOWNLOADING) &&
			(status != CacheItem.CacheStatus.DOWNLOADED) &&
			(status != CacheItem.CacheStatus.PLAYING);
	}

	/**
	 * Makes which the shown episode and fills the screen from its item: title, position, date,
	 * description, cache status, stored progress and total time. It then refreshes the menu and
	 * the controls. An index with no item leaves everything unchanged, trackIndex included.
	 */
	private void showTrack(int which) {
		if (playlist == null) {
			return;
		}
		// Get the playlist item
		AudioItem item = playlist.getItem(which);
		if (item == null) {
			return;
		}

		trackIndex = which;
		
		String title = item.title;
		String description = item.description;

		String date = "";
		// A parsed pubDate becomes an abbreviated span relative to now, at minute resolution or
		// coarser. A date that cannot be parsed is shown as its raw string.
		if (item.pubDate != null && item.pubDate.length() > 0) {
			Date pubDate = DateParser.parse(item.pubDate);
			Date now = new Date();
			if (pubDate != null) {
	  	        date = DateUtils.getRelativeTimeSpanString(
	   	                pubDate.getTime(),
	   	                now.getTime(),
	   	                DateUtils.MINUTE_IN_MILLIS,
	   	                DateUtils.FORMAT_ABBREV_RELATIVE |
	   	                DateUtils.FORMAT_ABBREV_MONTH).toString();
			}
			else {
				date = item.pubDate;
			}
		}
		
		TextView text = findViewById(R.id.title_text);
		if (text != null) {
			text.setText(title);
		}
		
		text = findViewById(R.id.track_text);
		String trackNum = "";
		// The track text is one-based: index 0 in a list of 12 shows as 1 of 12 through the x_of_y
		// string.
		if (trackIndex != -1 && playlist != null) {
			trackNum = getString(R.string.x_of_y,
					(trackIndex + 1), playlist.size());
			if (text != null) { text.setText(trackNum); text.setVisibility(TextView.VISIBLE); }
		}
		else {
			if (text != null) { text.setVisibility(TextView.GONE); }
		}

		text = findViewById(R.id.date_text);
		if (date != null && date.length() > 0) {
			if (text != null) { text.setText(date); text.setVisibility(TextView.VISIBLE); }
		}
		else {
			if (text != null) { text.setVisibility(TextView.GONE); }
		}

		text = findViewById(R.id.description_text);
		if (text != null) {
			if (description == null) {
				description = getString(R.string.no_description);
            }
			text.setText(description);
		}

		text = findViewById(R.id.artist_heading);
		View line = findViewById(R.id.artist_line);
		TextView artist = findViewById(R.id.artist_text);
		final String noArtist = "";
		if (noArtist != null &&
				noArtist.length() > 0) {
			if (text != null) { text.setVisibility(TextView.VISIBLE); }
			if (line != null) { line.setVisibility(View.VISIBLE); }
			if (artist != null) {
				artist.setText(noArtist);
				artist.setVisibility(TextView.VISIBLE);
			}
		}
		else {
			if (text != null) { text.setVisibility(TextView.GONE); }
			if (line != null) { line.setVisibility(View.GONE); }
			if (artist != null) { artist.setVisibility(TextView.GONE); }
		}

		showCacheStatus(item.uri);

		// Check if we are downloading this particular file
		CacheItem.CacheStatus status = statusOf(item.uri);

		// The download bar stays only while this file is downloading, so moving away from a
		// downloading episode hides it.
		if (status != CacheItem.CacheStatus.DOWNLOADING) {
			hideDownloadProgress();
		}
		
		// Restore the seek point
		restoreProgress(item.uri);
		
		// Duration is in seconds while the seek bar runs in milliseconds, so 1800 seconds gives a
		// max of 1800000. setupSeekBar later replaces this with the player's own duration once
		// this track is prepared.
		if (item.duration > 0) {
			// Set the total time to the track duration, if known.
			setTotalTime(TimeFormatter.formatSeconds(item.duration));
			if (getSeekBar() != null) {
		        // Size the seek bar to the track duration.
				seekBar.setMax(item.duration * 1000);
			}
		}
		
		// Both updaters change visibility only where it differs and then request a redraw.
		updateGotoItem();
		updateMenuItems();
    	
    	// Lets the controls and status reflect the bound service's current state for the newly
    	// shown track.
    	refreshControls();
    	
    	getActivityTitleForAnalytics();
    	new StringBuilder("Podcast (").append(ActivityHelper.getTitle(this, activityId)).append(")");
	}

	/**
	 * True when the bound service holds a list matching ours, whatever track it is on.
	 */
	private boolean isPlaylistActive() {
		return (audioService != null && playlist != null) &&
	    		playlist.matches(audioService.getPlaylist());
	}
	
	/**
	 * Counts only DOWNLOADING, not QUEUED. updateMenuItems uses this check, while
	 * onPrepareOptionsMenu and the context menu use isQueuedOrDownloading.
	 */
	private boolean isDownloading(String from) {
		if (cacheService == null) {
			return false;
		}
		CacheItem.CacheStatus status =
			cacheService.getStatus(from);
		return (status == CacheItem.CacheStatus.DOWNLOADING);
	}

	/**
	 * Compares the playlist's own current index, not the service's, with the shown track.
	 */
	private boolean isCurrentTrack() {
		return (playlist != null) && (playlist.getCurrentIndex() == trackIndex);
	}
	
	private boolean isQueuedOrDownloading(String from) {
		if (cacheService == null) {
			return false;
		}
		CacheItem.CacheStatus status =
			cacheService.getStatus(from);
		return (status == CacheItem.CacheStatus.QUEUED) || 
				(status == CacheItem.CacheStatus.DOWNLOADING);
	}

	/**
	 * Stream is offered unless the file is streaming, downloading, downloaded, playing or paused.
	 */
	private boolean canStream(String file) {
		if (cacheService == null) {
			return false;
		}
		CacheItem.CacheStatus status =
			cacheService.getStatus(file);
		return (status != CacheItem.CacheStatus.STREAMING) &&
			(status != CacheItem.CacheStatus.DOWNLOADING) &&
			(status != CacheItem.CacheStatus.DOWNLOADED) &&
			(status != CacheItem.CacheStatus.PLAYING) &&
			(status != CacheItem.CacheStatus.PAUSED);
	}
	
	/**
	 * Unlike isPlaylistActive, this also needs the service to be on the shown track. It says
	 * nothing about whether audio is actually playing.
	 */
	private boolean isPlayingCurrent() {
		return (audioService != null) && (playlist != null) &&
    		(playlist.matches(audioService.getPlaylist()) &&
    				(audioService.trackIndex == trackIndex));
	}

	/**
	 * A null or empty file does not match, so a broadcast without a file is ignored even when
	 * getCurrentFile returns an empty string.
	 */
	private boolean isCurrentFile(String file) {
		return (file != null) && (file.length() > 0) &&
				(file.equals(getCurrentFile()));
	}
	
	/**
	 * NONE without a cache service, the same value the cache uses for an unknown file.
	 */
	private CacheItem.CacheStatus statusOf(String file) {
		if (cacheService != null) {
			return cacheService.getStatus(file);
		}
		else {
			return CacheItem.CacheStatus.NONE;
		}
	}
	
	/**
	 * Pauses only when the service is on this playlist and this track, so pausing from another
	 * episode's screen does nothing. PAUSED is stored in the cache before the PAUSE intent goes
	 * out.
	 */
	private void pausePlayback() {
		if ((audioService != null && playlist != null) &&
				(playlist.matches(audioService.getPlaylist()) &&
						(audioService.trackIndex == trackIndex))) {
			if (cacheService != null) {
				cacheService.setStatus(getCurrentFile(), CacheItem.CacheStatus.PAUSED);
			}
			startService(new Intent("com.mivorio.dev711371.app839063.audio.action.PAUSE",
					null, getApplicationContext(), AudioService.class));
		}
	}
	
	/**
	 * Returns the seek bar progress in milliseconds, or 0 when there is no bar.
	 */
	private int getSeekPosition() {
		int position = 0;
		if (getSeekBar() != null) {
			position = seekBar.getProgress();
		}
		return position;
	}
	
	private void setStatusMessage(String message) {
		if (statusText == null) {
			statusText = findViewById(R.id.status_text);
		}
		if (statusText != null) {
			statusText.setText(message);
		}
	}

	/**
	 * The URI of the shown item, or an empty string when there is no playlist or no item at
	 * trackIndex. The broadcast handlers reject empty names, so the empty result matches none of
	 * them.
	 */
	private String getCurrentFile() {
		if (playlist != null) {
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null) {
				return item.uri;
			}
		}
		return "";
	}

	/**
	 * Without a cache service the status line is left as it is.
	 */
	private void showCacheStatus(String from) {
		if (cacheService != null) {
    		setStatusText(cacheService.getStatus(from));
		}
	}

	private void hideDownloadProgress() {
		if (downloadProgress == null) {
			downloadProgress = findViewById(R.id.download_progress);
		}
		if (downloadProgress != null) {
			downloadProgress.setVisibility(View.GONE);
		}
	}

	/**
	 * Zero or missing progress leaves the seek bar untouched. Positive progress moves both the bar
	 * and the elapsed time.
	 */
	private void restoreProgress(String from) {
		if (cacheService != null) {
			int progress = cacheService.getProgress(from);
			if (progress > 0) {
				if (getSeekBar() != null) {
					seekBar.setProgress(progress);
					setCurrentTime(TimeFormatter.formatMillis(progress));
				}
			}
		}
	}
	
	/**
	 * Shows the go-to item when the service plays our list on a track other than the shown one.
	 * Visibility is set only on change, and the menu is then rebuilt, where onPrepareOptionsMenu
	 * recomputes it.
	 */
	private void updateGotoItem() {
		if (gotoTrackItem != null) {
			boolean showGoto = gotoTrackItem.isVisible();
			boolean wantShow = ((audioService != null) && (trackIndex != -1) &&
			isPlaylistActive() && !isCurrentTrack());
			if (showGoto != wantShow) {
				gotoTrackItem.setVisible(wantShow);
				supportInvalidateOptionsMenu();
			}
		}
	}
	
	private void setTotalTime(String time) {
		if (timeTotal == null) {
			timeTotal = findViewById(R.id.time_total);
		}
		if (timeTotal != null) {
			timeTotal.setText(time);
		}
	}
	
	/**
	 * Download and cancel are offered only for remote items not yet ready in the cache, delete
	 * only for remote items that are. Without a cache service or playlist they are all hidden. A
	 * redraw is requested once, and only if something changed.
	 */
	private void updateMenuItems() {
		boolean redraw = false;
		if (cacheService != null && playlist != null) {
			String from = getCurrentFile();
			AudioItem item = playlist.getItem(trackIndex);
			// needsDownload covers remote items without a ready cached copy. Download and cancel
			// are each narrower cases of it.
			boolean needsDownload = (item != null) &&
				item.isRemote() && !cacheService.isReady(from);
			
			if (downloadItem != null) {
				boolean showDownload = downloadItem.isVisible();
				boolean wantDownload = (needsDownload && canDownload(from));
				if (showDownload != wantDownload) {
					downloadItem.setVisible(wantDownload);
					redraw = true;
				}
			}
			if (cancelDownloadItem != null) {
				boolean showCancelDownload = cancelDownloadItem.isVisible();
				// Cancel appears here only while DOWNLOADING. onPrepareOptionsMenu also counts
				// QUEUED, so the item can change again once the menu is rebuilt.
				boolean wantCancelDownload = (needsDownload && isDownloading(from));
				if (showCancelDownload != wantCancelDownload) {
					cancelDownloadItem.setVisible(wantCancelDownload);
					redraw = true;
				}
			}
			
			if (deleteItem != null) {
				boolean showDelete = deleteItem.isVisible();
				boolean wantDelete = (item != null && item.isRemote() && cacheService.isReady(getCurrentFile()));
				if (showDelete != wantDelete) {
					deleteItem.setVisible(wantDelete);
					redraw = true;
				}
			}
		}
		else {
			if (downloadItem != null) {
				if (downloadItem.isVisible()) {
					downloadItem.setVisible(false);
					redraw = true;
				}
			}
			if (cancelDownloadItem != null) {
				if (cancelDownloadItem.isVisible()) {
					cancelDownloadItem.setVisible(false);
					redraw = true;
				}
			}
			if (deleteItem != null) {
				if (deleteItem.isVisible()) {
					deleteItem.setVisible(false);
					redraw = true;
				}
			}
		}
		// A single invalidate covers any number of changes made above.
		if (redraw) {
			supportInvalidateOptionsMenu();
		}
	}
	
    private void setCurrentTime(String time) {
    	if (this.timeCurrentView == null) {
    		this.timeCurrentView = findViewById(R.id.time_current);
    	}
    	if (this.timeCurrentView != null) {
    		this.timeCurrentView.setText(time);
    	}
    }

	/**
	 * Applies the same state mapping as onPlayerStateChanged, but reads the state from the bound
	 * service instead of a broadcast. It does nothing before the service connects.
	 */
	private void refreshControls() {
		if (audioService == null) {
			return;
		}
		// The buttons follow isPlaying even when the service is on another track.
		setControlsPlaying(audioService.isPlaying());
	    
	    // Set the status text
	    AudioService.PlayerState state = audioService.getState();
	    if (state == AudioService.PlayerState.Playing) {
    		setupSeekBar();
	        stopTimer();
	    	String currentFile = getCurrentFile();
	    	setStatusText(getCacheStatus(currentFile,
	    			CacheItem.CacheStatus.PLAYING));

	   	} else if (state == AudioService.PlayerState.Paused) {
	   		startTimer();
	        setStatusText(CacheItem.CacheStatus.PAUSED);
	   	} else if (state == AudioService.PlayerState.Stopped) {
	   		resetProgress();
	        stopTimer();
	    	String currentFile = getCurrentFile();
	    	setStatusText(getCacheStatus(currentFile,
	    			CacheItem.CacheStatus.STOPPED));
	   	} else if (state == AudioService.PlayerState.Preparing) {
    		stopTimer();
	    	if (playlist != null) {
	    		AudioItem item = playlist.getItem(trackIndex);
	    		if (item != null && item.isRemote()) {
	    			if (cacheService == null ||
	    					!cacheService.isReady(item.uri)) {
	    				// Streaming. This can take a while so we
	    				// will put up a message.
	    				setStatusMessage(getString(R.string.buffering));
	    			}
	    		}
	    	}
	   }
	}

	/**
	 * Returns the bar and the elapsed time to the start. The progress stored in the cache is left
	 * untouched.
	 */
	private void resetProgress() {
		if (seekBar == null) {
			seekBar = findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
        // Set the start time
    	setCurrentTime("0:00");
	}

    /**
     * Always looks the seek bar up again, because the cached one can be stale after onStop. If the
     * service has this exact track prepared, the bar takes the player's duration and position, and
     * the one-second progressUpdater starts while playing. Otherwise it shows the cached progress
     * for the shown item. It then installs the drag listener and sets the controls to playing only
     * when this track is the one playing.
     */
    private void setupSeekBar() {
    	seekBar = findViewById(
    			R.id.seekbar);
    	if (seekBar == null || audioService == null) {
    		return;
    	}
	    boolean isCurrentTrack = playlist != null && playlist.matches(audioService.getPlaylist()) &&
	    		audioService.trackIndex == trackIndex;
	    if (audioService.isPrepared() && isCurrentTrack) {
	        seekBar.setMax(audioService.getDuration());
	        final int position = audioService.getPosition();
	        if (position > 0) {
	        	seekBar.setProgress(position);
	        	setCurrentTime(TimeFormatter.formatMillis(position));
	        }
	        else {
	        	seekBar.setProgress(0);
	        	setCurrentTime("0:00");
	        }
	        // The player duration is in milliseconds, and 0 or less shows 0:00 as the total.
	        final int duration = audioService.getDuration();
	        setTotalTime(duration > 0 ? TimeFormatter.formatMillis(duration) : "0:00");

	        if (audioService.isPlaying()) {
	            // Set the progress to update at 1 second intervals (if playing)
	            seekBar.postDelayed(progressUpdater, 1000);
	        }
        }
        else {
        	// Set the progress to that of the file being prepared
        	// or the current file (if any)
        	AudioItem item = null;
        	if (playlist != null) {
        		item = playlist.getItem(trackIndex);
        	}
        	// Here the service is not on this track or not yet prepared, so the progress stored
        	// for the shown file is displayed.
        	if (cacheService != null && item != null) {
        		final int progress = cacheService.getProgress(item.uri);
        		if (progress > 0) {
    	        	seekBar.setProgress(progress);
    	        	setCurrentTime(TimeFormatter.formatMillis(progress));
        		}
        		else {
    	        	seekBar.setProgress(0);
    	        	setCurrentTime("0:00");
        		}
        	}
        	else {
	        	// Without a cache or an item only the bar resets, and the elapsed-time text stays
	        	// as it was.
	        	seekBar.setProgress(0);
        	}
        }
        seekBar.setOnSeekBarChangeListener(
        		new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar s, int position, boolean byUser) {
				// Only user drags act. Programmatic setProgress calls arrive with byUser false and
				// would otherwise seek the player onto itself. A drag seeks the player only when
				// it is on this track, but it always updates the time and stores the position, so
				// a later play resumes there.
				if (byUser && audioService != null) {
					boolean isCurrentTrack = playlist != null && playlist.matches(audioService.getPlaylist()) &&
							audioService.trackIndex == trackIndex;
					if (isCurrentTrack) {
						audioService.seekTo(position);
					}
					setCurrentTime(TimeFormatter.formatMillis(position));

					if (cacheService != null) {
						cacheService.setProgress(getCurrentFile(), position);
					}
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar s) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar s) {
			}
		});

        setControlsPlaying(audioService.isPlaying() &&
        		(playlist != null && playlist.matches(audioService.getPlaylist())&& 
        				audioService.trackIndex == trackIndex));
    }
    
	private void startTimer() {
		if (timer != null) {
			timer.start();
		}
	}

    /**
     * Stops only once the time view is known, and forces the view visible so a stop mid-blink
     * cannot leave it hidden.
     */
    private void stopTimer() {
    	if (timer != null &&
    			timeCurrentView != null) {
    		timer.stop();
    		timeCurrentView.setVisibility(View.VISIBLE);
    	}
    }

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	/* Handles context menu item selection. */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Ids 11 to 19 are the entries added by onCreateContextMenu. Cases that return true skip
		// the analytics call at the end, while cases 11, 14 and 15 break out to it.
		switch (item.getItemId()) {
		case 11:
			if (playlist == null) {
				return true;
			}
			AudioItem audioItem = playlist.getItem(trackIndex);
			if (audioItem == null) {
				return true;
			}
            // The request code comes from RequestCodeGenerator. The platform treats PendingIntents
            // with equal intents and request codes as the same one.
            int requestCode = RequestCodeGenerator.next();
            PendingIntent intent = Podcast_1590562788_db00a9bf97.createPlayPendingIntent(
                    this,
                    playlist,
                    trackIndex,
                    audioItem.title,
                    requestCode);
			// With the cache bound, the download starts directly. Otherwise a DOWNLOAD intent
			// carries the file, autoplay and the play intent to the cache service.
			if (cacheService != null) {
				cacheService.startDownload(
						getCurrentFile(),
						false,
						true,
						intent);
			}
			else {
				Intent service = new Intent("com.mivorio.dev711371.app839063.AudioCache.action.DOWNLOAD",
						null, getApplicationContext(), AudioCacheService.class);
				service.putExtra("com.mivorio.dev711371.app839063.extra.FROM_URI",
						getCurrentFile());
				service.putExtra("com.mivorio.dev711371.app839063.extra.AUTOPLAY", true);
				service.putExtra("com.mivorio.dev711371.app839063.extra.AUTOPLAY_INTENT", intent);
				startService(service);
			}
			break;
				
		// Download without autoplay, sent the same two ways as case 11.
		case 12:
			if (cacheService != null) {
				cacheService.download(getCurrentFile(), false);
			}
			else {
				Intent download = new Intent("com.mivorio.dev711371.app839063.AudioCache.action.DOWNLOAD",
						null, getApplicationContext(), AudioCacheService.class);
				download.putExtra("com.mivorio.dev711371.app839063.extra.FROM_URI",
						getCurrentFile());
				download.putExtra("com.mivorio.dev711371.app839063.extra.AUTOPLAY", false);
				startService(download);
			}
			return true;
				
		// Cancel needs a bound cache service; without one nothing happens.
		case 13:
			if (cacheService != null) {
				cacheService.cancelDownload(getCurrentFile());
			}
			return true;
				
		case 14:
			play(PlayerType.STREAM);
			break;
			
		case 15:
			play(playerType);
			break;
				
		// The pause entry acts only for the track the service is on.
		case 16:
			if (isPlayingCurrent()) {
				pausePlayback();
			}
			return true;

		// STOP is sent whenever the service holds our list, whichever track it plays.
		case 17:
			if (isPlaylistActive()) {
				Intent stop = new Intent("com.mivorio.dev711371.app839063.audio.action.STOP",
						null, getApplicationContext(), AudioService.class);
				startService(stop);
			}
			return true;
		
		// Rewind seeks the service to 0 and zeroes the stored progress of the playlist's current
		// item. The seek bar resets only when that item is the shown one.
		case 18:
			if (isPlaylistActive()) {
				audioService.seekTo(0);
				// Reset the stored progress
				if (cacheService != null && playlist != null) {
                	AudioItem current = playlist.getCurrentItem();
                	if (current != null) {
                        cacheService.setProgress(current.uri, 0);
                	}
				}
				if (getSeekBar() != null && isPlayingCurrent()) {
					// Reset the position of the seek bar
					seekBar.setProgress(0);
					// Set the start time
			    	setCurrentTime("0:00");
				}
			}
			return true;
				
		// Deleting the cached copy is confirmed later by the DELETED broadcast, which updates the
		// status and menu.
		case 19:
			if (cacheService != null) {
				cacheService.deleteCache(getCurrentFile());
			}
			else {
				Intent delete = new Intent("com.mivorio.dev711371.app839063.AudioCache.action.DELETE",
						null, getApplicationContext(), AudioCacheService.class);
				delete.putExtra("com.mivorio.dev711371.app839063.extra.FROM_URI",
						getCurrentFile());
				startService(delete);
			}
			return true;
		default:
			return super.onContextItemSelected(item);
		}
		getActivityTitleForAnalytics();
    	return true;
	}

    
	/**
	 * Inflates the controls, wires the buttons and their context menus, and finds activityId. On a
	 * new instance playlist is still null here, so only trackIndex is restored, and onStart loads
	 * the playlist and shows the track.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		broadcastManager =
			LocalBroadcastManager.getInstance(this);
		
        setToolbarTitle(R.string.Podcast_1590562788_db00a9bf97_activity_title);

        // Inflate the episode controls into the music_controls placeholder.
        ViewStub stub = findViewById(R.id.music_controls);
        // The stub is replaced by the episode_controls layout. NO_ID lets the inflated root keep
        // its own id.
        if (stub != null) {
            stub.setLayoutResource(R.layout.episode_controls);
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) {
            	stub.setVisibility(View.GONE);
            }
        }
        
        if (this.playButton == null) {
    		this.playButton = findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(playClickListener);
            // A long press on the button opens the menu built by onCreateContextMenu.
            registerForContextMenu(this.playButton);
        }
        
        if (pauseButton == null) {
        	pauseButton = findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(pauseClickListener);
            registerForContextMenu(pauseButton);
        }

        if (controlsView == null) {
        	controlsView = findViewById(R.id.buttons);
        }
        
        if (controlsView != null) {
            registerForContextMenu(controlsView);
        }
        
        // Finds this screen's position in the activity classes table by comparing package-prefixed
        // class names. It stops at the first match. activityId stays -1 when nothing matches.
        if (activityId == -1) {
        	// Get the index of this activity in the activities table.
        	int[] classArrays = {R.array.activity_000_classes};
        	search:
        	for (int arrayRes : classArrays) {
        		String[] classes = getResources().getStringArray(arrayRes);
        		String prefix = getPackageName() + ".";
        		for (int index = 0; index < classes.length; index++) {
        			if ("com.mivorio.dev711371.app839063.Podcast_1590562788_db00a9bf97".equals(prefix + classes[index])) {
        				activityId = index;
        				break search;
        			}
        		}
        	}
        }
        // Saved state restores trackIndex, which may be -1 when nothing was shown.
        if (savedInstanceState != null) { 
			trackIndex = savedInstanceState.getInt("Track");
			if (playlist != null && trackIndex != -1) {
				showTrack(trackIndex);
			}
		}
        
        if (playlist != null && trackIndex == -1) {
			// Get the track to play from the intent extra.
			Intent intent = getIntent();
			if (intent != null) {
				// Here TRACK_INDEX is a plain key, unlike the package-qualified extras sent to the
				// services.
				int startTrack = intent.getIntExtra("TRACK_INDEX", -1);
				playlist =
						Podcast_1590562788_db00a9bf97_PlaylistManager.getCurrentPlaylist();
				showTrack(startTrack);
			}
		}
		
		AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.AdPlacementType.CONTENT, false);
		
		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// Passing -1 selects the theme's text color until the toolbar swatch supplies one.
		applyColors(-1);
	}
	
	/**
	 * Builds the long-press menu from cache and player state; without a cache service or playlist
	 * it holds only the header. Remote items not yet cached can get download, cancel, stream,
	 * pause and stop. Other items can get play, pause and stop. Rewind needs a seek bar past zero,
	 * and delete needs a ready cached copy.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (menu == null) {
			return;
		}
		menu.setHeaderTitle(R.string.audio_context_menu_title);
		if (cacheService == null || playlist == null) {
			return;
		}
		AudioItem item = playlist.getItem(trackIndex);
		if (item != null && item.isRemote() &&
				!cacheService.isReady(getCurrentFile())) {
			// Show Download and Download and Play.
			if (downloadEnabled && canDownload(getCurrentFile())) {
				addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
				addMenuItem(menu, 12, R.string.audio_context_menu_download);
			}
			
			// Don't show Cancel Download unless the file is queued or downloading.
			if (isQueuedOrDownloading(getCurrentFile())) {
				addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
			}
			
			// Show Stream unless the file is already streaming, downloading, downloaded or in use.
			if (canStream(getCurrentFile())) {
				addMenuItem(menu, 14, R.string.audio_context_menu_stream);
			}
			
			if (isPlayingCurrent() && audioService.isPlaying()) {
				addMenuItem(menu, 16, R.string.audio_context_menu_pause);
			}
			
			if (isPlayingCurrent() && (audioService.isPlaying() || audioService.isPaused())) {
				addMenuItem(menu, 17, R.string.audio_context_menu_stop);
			}
		}
		else if (audioService == null) {
			if (!isPlayingCurrent() || !audioService.isPlaying()) {
				addMenuItem(menu, 15, R.string.audio_context_menu_play);
			}
		}
		else {
			if (!isPlayingCurrent() || !audioService.isPlaying()) {
				addMenuItem(menu, 15, R.string.audio_context_menu_play);
			}
		
			if (isPlayingCurrent() && audioService.isPlaying()) {
				addMenuItem(menu, 16, R.string.audio_context_menu_pause);
			}
			
			if (isPlayingCurrent() && (audioService.isPlaying() ||
					audioService.isPaused())) {
				addMenuItem(menu, 17, R.string.audio_context_menu_stop);
			}
		}

		// The seek bar's progress stands for the position, so a bar at 0 offers no rewind.
		if (seekBar != null && seekBar.getProgress() > 0) {
			// We can rewind.
			addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
		}
		
		if (cacheService.isReady(getCurrentFile())) {
			// The file is in the cache. We can delete it.
			addMenuItem(menu, 19, R.string.audio_context_menu_delete);
		}
	}

	/**
	 * Keeps references to the items that the updaters toggle. Share is forced onto the action bar
	 * as an icon, or removed when showShare is off.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater
	    	.inflate(R.menu.podcast_episode_options_menu, menu);
	    gotoTrackItem = menu.findItem(R.id.goto_current_track);
	    downloadItem = menu.findItem(R.id.download);
	    cancelDownloadItem = menu.findItem(R.id.cancel_download);
	    deleteItem = menu.findItem(R.id.delete);
		if (showShare) {
		    MenuItem shareItem = menu.findItem(R.id.share);
		    if (shareItem != null) {
		    	shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			    // Make it an icon on the ActionBar
			    if (shareItem != null) {
			        shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			        shareItem.setIcon(R.drawable.ic_share_black_24dp);
			    }
		    }
		}
		else {
			menu.removeItem(R.id.share);
		}
	    return super.onCreateOptionsMenu(inflater, menu, true);
    }

		
	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.AdPlacementType.CONTENT, false);
	}

	@Override
	public void onDestroy() {
		// The blink timer holds this screen; a screen closed while paused must let it go.
		timer.stop();
		super.onDestroy();
	}

	/**
	 * A new intent refreshes the playlist from the manager, keeping the old one if the manager has
	 * none, and shows the requested track. A missing TRACK_INDEX keeps the current episode.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		if (intent != null) {
			setIntent(intent);
			Playlist newPlaylist =
					Podcast_1590562788_db00a9bf97_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				playlist = newPlaylist;
			}
			int startTrack = intent.getIntExtra("TRACK_INDEX", -1);
			
	        if (startTrack != -1) {
	        	showTrack(startTrack);
	        }
		}
	}	
	
	/* Handles options menu item selection. */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Same as context item 18: seek to 0, zero the stored progress, and reset the bar only for
		// the shown track.
		case R.id.rewind:
			if (isPlaylistActive()) {
				// Reset position
				audioService.seekTo(0);
				// Reset the stored progress
				if (cacheService != null && playlist != null) {
                	AudioItem current = playlist.getCurrentItem();
                	if (current != null) {
                        cacheService.setProgress(current.uri, 0);
                	}
				}
				if (getSeekBar() != null && isPlayingCurrent()) {
					// Reset the position of the seek bar
					seekBar.setProgress(0);
					// Set the start time
			    	setCurrentTime("0:00");
				}
			}
			break;
				
		case R.id.stop:
			if (isPlaylistActive()) {
				startService(new Intent("com.mivorio.dev711371.app839063.audio.action.STOP",
						null, getApplicationContext(), AudioService.class));
			}
			break;
				
		// The shared text is the title, then in parentheses the artist, owner and a formatted
		// date, each only if present and joined by commas, then the URI. Example: title T with
		// owner O and a date gives T (O, date) followed by the URI. Without a playlist the
		// activity title is shared instead.
		case R.id.share:
			String what = "";
			String title = getTitle().toString();
			if (playlist != null) {
				AudioItem sharedItem = playlist.getItem(trackIndex);
				if (sharedItem != null) {
					what = sharedItem.title;
					String artist = sharedItem.artist;
					String owner = sharedItem.owner;
					String pubDate = sharedItem.pubDate;
					boolean hasArtist = (artist != null && artist.length() > 0);
					boolean hasOwner = (owner != null && owner.length() > 0);
					boolean hasDate = (pubDate != null && pubDate.length() > 0);
					if (hasArtist || hasOwner || hasDate) {
						what += " (";
						if (hasArtist) {
							what += artist;
							if (hasOwner) {
								what += ", " + owner;
							}
							if (hasDate) {
								// A date that cannot be parsed is left out of the shared text
								// rather than shown raw.
								Date date = DateParser.parse(pubDate);
								if (date != null) {
									what += ", " + DateUtils.formatDateTime(this, date.getTime(),
											DateUtils.FORMAT_SHOW_DATE |
											DateUtils.FORMAT_ABBREV_ALL);
								}
							}
						}
						else if (hasOwner) {
							what += owner;
							if (hasDate) {
								Date date = DateParser.parse(pubDate);
								if (date != null) {
									what += ", " + DateUtils.formatDateTime(this, date.getTime(),
											DateUtils.FORMAT_SHOW_DATE |
											DateUtils.FORMAT_ABBREV_ALL);
								}
							}
						}
						else if (hasDate) {
							Date date = DateParser.parse(pubDate);
							if (date != null) {
								what += DateUtils.formatDateTime(this, date.getTime(),
										DateUtils.FORMAT_SHOW_DATE |
										DateUtils.FORMAT_ABBREV_ALL);
							}
						}
						what += ")";
					}
					what += " ";
					what += sharedItem.uri;
				}
				title = what;
			}
	           
			Intent share = new Intent(Intent.ACTION_SEND);
	        share.setType("text/plain");
	        share.putExtra(Intent.EXTRA_TEXT,
	        		getString(R.string.listening_to, title));
	        startActivity(share);
			break;

		case R.id.preferences:
			Intent preferences = new Intent(this, PodcastPreferences.class);
	        startActivity(preferences);
			break;
				
		// Jumps the screen to the playlist's current track. A playlist without one, or no playlist
		// at all, shows a toast instead.
		case R.id.goto_current_track:
			String message = null;
			
			if (playlist != null) {
				int currentTrack = playlist.getCurrentIndex();
				if (currentTrack != -1) {
					showTrack(currentTrack);
					break;
				}

				message = getString(R.string.no_current_track);
			}
			else {
				message = getString(R.string.error_no_playlist);
			}
			Toast.makeText(this, message,
					Toast.LENGTH_LONG).show();
			break;
				
		// Same two routes as context item 12: a direct call when bound, otherwise a DOWNLOAD
		// intent without autoplay.
		case R.id.download:
			if (cacheService != null) {
				cacheService.download(getCurrentFile(), false);
			}
			else {
				Intent download = new Intent("com.mivorio.dev711371.app839063.AudioCache.action.DOWNLOAD",
						null, getApplicationContext(), AudioCacheService.class);
				download.putExtra("com.mivorio.dev711371.app839063.extra.FROM_URI",
						getCurrentFile());
				download.putExtra("com.mivorio.dev711371.app839063.extra.AUTOPLAY", false);
				startService(download);
			}
			break;
				
		case R.id.cancel_download:
			if (cacheService != null) {
				cacheService.cancelDownload(getCurrentFile());
			}
			break;
				
		case R.id.delete:
			if (cacheService != null) {
				cacheService.deleteCache(getCurrentFile());
			}
			else {
				Intent delete = new Intent("com.mivorio.dev711371.app839063.AudioCache.action.DELETE",
						null, getApplicationContext(), AudioCacheService.class);
				delete.putExtra("com.mivorio.dev711371.app839063.extra.FROM_URI",
						getCurrentFile());
				startService(delete);
			}
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Recomputes visibility each time the menu is shown. Unlike updateMenuItems it also honors
	 * downloadEnabled and counts QUEUED for cancel.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (gotoTrackItem != null) {
			if (playlist != null && audioService != null) {
				boolean hasCurrent = playlist.matches(audioService.getPlaylist());
				int currentTrack = playlist.getCurrentIndex();
				// Go-to shows when the service holds our list and its current track is another
				// episode, for example current 4 while showing 2; -1 means none.
				gotoTrackItem
					.setVisible(hasCurrent && currentTrack != -1 &&
							currentTrack != trackIndex);
			}
			else {
				gotoTrackItem.setVisible(false);
			}
		}
		
		if (downloadEnabled &&
				(cacheService != null && playlist != null)) {
			String from = getCurrentFile();
			AudioItem item = playlist.getItem(trackIndex);
			boolean needsDownload = (item != null) &&
				item.isRemote() && !cacheService.isReady(from);
			
			if (downloadItem != null) {
				downloadItem
					.setVisible(needsDownload &&
							canDownload(from));
			}
			if (cancelDownloadItem != null) {
				cancelDownloadItem
					.setVisible(needsDownload && isQueuedOrDownloading(from));
			}
			if (deleteItem != null) {
				deleteItem
					.setVisible(item != null && item.isRemote() && cacheService.isReady(getCurrentFile()));
			}
		}
		else {
			if (downloadItem != null) {
				downloadItem
					.setVisible(false);
			}
			if (cancelDownloadItem != null) {
				cancelDownloadItem
					.setVisible(false);
			}
			if (deleteItem != null) {
				deleteItem
					.setVisible(false);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onRestoreInstanceState(
			Bundle savedInstanceState) {
		super.onRestoreInstanceState(
				savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * The shown index is saved under Track and read back in onCreate.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
			outState.putInt("Track", trackIndex);
	}
	
	/**
	 * The order matters. The playlist and track are restored first so the service connections can
	 * compare against them. Then the services are bound and the receivers registered, and
	 * setupSeekBar draws the stored progress before any service connects.
	 */
	@Override
	public void onStart() {
		super.onStart();

		// Restore playlist if we have one.
		if (playlist == null) {
			playlist =
					Podcast_1590562788_db00a9bf97_PlaylistManager.getCurrentPlaylist();
			
		}
		if (playlist != null) {
			if (trackIndex != -1) {
				showTrack(trackIndex);
			}
			else {
				Intent intent = getIntent();
				if (intent != null) {
					int startTrack = intent.getIntExtra("TRACK_INDEX", -1);
		
			        if (startTrack != -1) {
			        	showTrack(startTrack);
			        }
				}
			}
		}
		
		// Get selected player type.
		playerType = PodcastPreferences.getPlayerType(this);
		
	    // The audio service is only bound here, not started; startAudioIntent starts it when
	    // playback begins. serviceBinding blocks a second bind while the first is pending.
	    if (!serviceBound && !serviceBinding) {
	    	serviceBinding = true;
		    Intent intent = new Intent("com.mivorio.dev711371.app839063.audio.action.START",
		    		null, getApplicationContext(), AudioService.class);
		    intent.putExtra("com.mivorio.dev711371.app839063.extra.PLAYER_TYPE", 2);
		    bindService(intent, serviceConnection,
		    		Context.BIND_AUTO_CREATE);
	    }
	    // The cache service is both started and bound, with BIND_IMPORTANT raising its priority
	    // while this screen is visible. If it is still bound, its cache files are reopened
	    // instead.
	    if (!cacheBound && !cacheBinding) {
	    	cacheBinding = true;
		    Intent intent = new Intent("com.mivorio.dev711371.app839063.AudioCache.action.START",
		    		null, getApplicationContext(), AudioCacheService.class);
			startService(intent);
			bindService(intent, cacheConnection,
		    		Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		}
	    else if (cacheBound && cacheService != null) {
			// Finish initializing the cache
        	cacheService.openCache("audio_cache.dat");
        	cacheService.loadAndMerge("Podcast_1590562788_db00a9bf97_cache.dat");
	    }
	    
		// Each receiver is created and registered only when absent. onStop unregisters and clears
		// it, so the next onStart registers a fresh one.
		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev711371.app839063.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev711371.app839063.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev711371.app839063.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev711371.app839063.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev711371.app839063.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        audioReceiver = new AudioServiceReceiver();
	        if (audioReceiver != null) {
	        	broadcastManager.registerReceiver(audioReceiver, filter);
	        }
		}
		if (downloaderReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev711371.app839063.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev711371.app839063.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.mivorio.dev711371.app839063.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev711371.app839063.FileDownloader.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        downloaderReceiver = new FileDownloaderReceiver();
	        if (downloaderReceiver != null) {
	        	broadcastManager.registerReceiver(downloaderReceiver, filter);
	        }
		}
		if (cacheReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev711371.app839063.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev711371.app839063.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev711371.app839063.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev711371.app839063.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev711371.app839063.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev711371.app839063.AudioCache.broadcast.ERROR");
			filter.addAction("com.mivorio.dev711371.app839063.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev711371.app839063.AudioCache.broadcast.DOWNLOADING");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        cacheReceiver = new AudioCacheServiceReceiver();
	        if (cacheReceiver != null) {
	        	broadcastManager.registerReceiver(cacheReceiver, filter);
	        }
		}
	    
	    // Runs even before a service connects, and then shows the stored progress.
	    setupSeekBar();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// The save request comes before the unbind below, while cacheService may still be set.
		AudioCacheService.requestSave(this, cacheService);
	    
		// Unbinding, clearing the receivers and nulling the cached views is the mirror of onStart.
		// Every bind and register there must have a matching release here, or the next onStart
		// finds stale flags and skips re-binding.
		// A bind still pending, or one whose service was already gone, is released too.
		if (serviceBound || serviceBinding) {
			unbindService(serviceConnection);
			serviceBound = false;
			serviceBinding = false;
		    audioService = null;
		}
		
		if (cacheBound || cacheBinding) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBinding = false;
		    cacheService = null;
		}
		
		if (audioReceiver != null) {
			broadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		
		if (downloaderReceiver != null) {
			broadcastManager.unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		
		if (cacheReceiver != null) {
			broadcastManager.unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		// Cached view references are dropped, and the lazy getters look them up again after the
		// next start.
		statusText = null;
		seekBar = null;
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Podcast_1590562788_db00a9bf97_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Podcast Episode";
	}
	
	/**
	 * The same class table onCreate searches to find activityId.
	 */
	@Override
	public String[] getParentClassNamesArray() {
		Resources resources = getResources();
		return resources
				.getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}
	
	@Override
	protected boolean isDetailActivity() {
		return true;
	}
	
	@Override
	protected boolean isParentReachable() {
		return parentChecker.isReachable(this, "material");
	}
	
	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	/**
	 * A background of -1 leaves the controls and header backgrounds unchanged. textColor passes on
	 * to applyColors, where -1 again falls back to the theme color.
	 */
	@Override
	protected void onToolbarSwatchReady(int backgroundColor, int textColor) {
		if (backgroundColor != -1) {
	        toolbarColor = backgroundColor;
    		
			LinearLayout linearLayout = findViewById(R.id.music_controls);
			if (linearLayout != null) {
				linearLayout.setBackgroundColor(
						toolbarColor);
			}
			linearLayout = findViewById(R.id.episode_header);
			if (linearLayout != null) {
				linearLayout.setBackgroundColor(
						toolbarColor);
			}
		}
		applyColors(textColor);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_episode_main);
	}

	/** Broadcast receiver for the AudioService */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(
				Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.mivorio.dev711371.app839063.broadcast.STATE_CHANGED".equals(action)) {
				String stateData = intent.getStringExtra("com.mivorio.dev711371.app839063.extra.STATE");
				int playerType = intent.getIntExtra("com.mivorio.dev711371.app839063.extra.PLAYER_TYPE", 0);
				AudioItem currentItem = intent
						.getParcelableExtra("com.mivorio.dev711371.app839063.extra.CURRENT_ITEM");

				// A state change counts only when it comes from player type 2, the playlist's
				// current index is the shown track, and its item matches the broadcast item. Any
				// other state change resets the bar, shows play and stops the blink.
				if ((playerType == 2) &&
						(playlist != null) &&
						(currentItem != null) &&
						(playlist.getCurrentIndex() == trackIndex) &&
						AudioItem.areSame(currentItem, playlist.getCurrentItem())) {

					// valueOf needs the exact name of a PlayerState constant, and any other string
					// throws.
					onPlayerStateChanged(AudioService.PlayerState.valueOf(stateData));
						
					AudioService.PlayerState state = AudioService.PlayerState.valueOf(stateData);
					if (state == AudioService.PlayerState.Playing) {
						// The go-to item is reconsidered on play, since the service may have moved
						// to another track.
						updateGotoItem();
					}
				}
				else {
			    	resetProgress();
			    	setControlsPlaying(false);
	    	        stopTimer();
				}
			}
			else if ("com.mivorio.dev711371.app839063.broadcast.POSITION_CHANGED".equals(action)) {
				// Broadcasts for other files are ignored. For the shown file, the bar, the elapsed
				// time and the stored progress follow the player.
				String file = intent.getStringExtra("com.mivorio.dev711371.app839063.extra.FILE");
				if (isCurrentFile(file)) {
					int position = intent.getIntExtra("com.mivorio.dev711371.app839063.extra.SEEK_POSITION", 0);
					if (getSeekBar() != null) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.formatMillis(position));
					}
					if (cacheService != null) {
						cacheService.setProgress(file, position);
					}
				}
			}
			else if ("com.mivorio.dev711371.app839063.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			}
			else if ("com.mivorio.dev711371.app839063.broadcast.TRACK_CHANGED".equals(action)) {
				int track = intent.getIntExtra("com.mivorio.dev711371.app839063.extra.TRACK_INDEX", -1);

				// A track change is followed by the screen only when it differs from the episode
				// already shown and the player is on this screen's playlist. A missing index (-1)
				// is ignored by showTrack.
				if (track != trackIndex && isPlaylistActive()) {
					showTrack(track);
				}
			}
			else if ("com.mivorio.dev711371.app839063.broadcast.ERROR".equals(action)) {
				// The error status is shown only while bound to the service.
				if (audioService != null) {
					setStatusText(CacheItem.CacheStatus.ERROR);
				}
			}
		}
	}
	
	/**
	 * Cache service broadcasts that name a file act only when it is the shown episode's file.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(
				Context context, Intent intent) {
			String action = intent.getAction();
			// Each branch returns, so one broadcast triggers only one action.
			if ("com.mivorio.dev711371.app839063.AudioCache.broadcast.LOADED".equals(action)) {
				// When either cache file finishes loading, the set of ready files can change, so
				// the menu is refreshed.
				String fileName = intent.getStringExtra("com.mivorio.dev711371.app839063.extra.FILENAME");
				if (fileName != null) {
					if (fileName.equals("audio_cache.dat") || 
							fileName.equals("Podcast_1590562788_db00a9bf97_cache.dat")) {
						updateMenuItems();
					}
				}
				return;
			}
			
			if ("com.mivorio.dev711371.app839063.AudioCache.broadcast.DOWNLOADING".equals(action)) {
				String from = intent.getStringExtra("com.mivorio.dev711371.app839063.extra.FROM_URI");
				if ((from != null) && (from.length() > 0)) {
					if (from.equals(getCurrentFile())) {
						updateMenuItems();
					}
				}
				return;
			}
			
			if ("com.mivorio.dev711371.app839063.AudioCache.broadcast.DOWNLOADED".equals(action) ||
					"com.mivorio.dev711371.app839063.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				String from = intent.getStringExtra("com.mivorio.dev711371.app839063.extra.FROM_URI");
				if ((from != null) && (from.length() > 0)) {
					if (from.equals(getCurrentFile())) {
						hideDownloadProgress();
						updateMenuItems();
						// DOWNLOADED and ALREADY_IN_CACHE are handled alike: the bar hides, and
						// the status is saved together with the playback position when the player
						// is on this file.
						setStatusText(CacheItem.CacheStatus.DOWNLOADED);
						// Update the cache entry status.
						saveStatus(from,
								CacheItem.CacheStatus.DOWNLOADED);
					}
				}
				return;
			}
			
			if ("com.mivorio.dev711371.app839063.AudioCache.broadcast.DELETED".equals(action)) {
				String from = intent.getStringExtra("com.mivorio.dev711371.app839063.extra.FROM_URI");

				if ((from != null) && (from.length() > 0)) {
					if (from.equals(getCurrentFile())) {
						// The deleted message shows for 4500 ms. The status then falls back to
						// playing or paused from the player, or to the cache status, and the menu
						// is refreshed only after that delay.
						setStatusMessage(context.getString(R.string.status_deleted));
						if (handler != null) {
							handler.postDelayed(new Runnable() { 
			                	  @Override
			                	  public void run() {
									if (audioService != null) {
				                		if (audioService.isPlaying()) {
							                setStatusText(CacheItem.CacheStatus.PLAYING);
				                		}
				                		else if (audioService.isPaused()) {
							                setStatusText(CacheItem.CacheStatus.PAUSED);
				                		}
				                		else {
			        					    	if (cacheService != null) {
				                				setStatusText(cacheService.getStatus(getCurrentFile()));
			        					    	}
				                		}
									}
									else if (cacheService != null) {
		                				setStatusText(cacheService.getStatus(getCurrentFile()));
									} 
			                		updateMenuItems();
			                	  }
			                }, 4500);
						}
						Toast.makeText(Podcast_1590562788_db00a9bf97_Episode.this,
								context.getString(R.string.downloaded_file_deleted),
								Toast.LENGTH_LONG).show();
					}
				}
				return;
			}

			if ("com.mivorio.dev711371.app839063.AudioCache.broadcast.CANCELLED".equals(action)) {
				String from = intent.getStringExtra("com.mivorio.dev711371.app839063.extra.FROM_URI");

				if ((from != null) && (from.length() > 0)) {
					if (from.equals(getCurrentFile())) {
						setStatusText(CacheItem.CacheStatus.CANCELLED);
						updateMenuItems();
					}
				}
				return;
			}
			
			if ("com.mivorio.dev711371.app839063.AudioCache.broadcast.ERROR".equals(action)) {
				String from = intent.getStringExtra("com.mivorio.dev711371.app839063.extra.FROM_URI");

				if ((from != null) && (from.length() > 0)) {
					if (from.equals(getCurrentFile())) {
						// A message from the cache replaces the generic error label.
						String message = intent.getStringExtra("com.mivorio.dev711371.app839063.extra.ERROR_MESSAGE");
						if (message != null && message.length() > 0) {
							setStatusMessage(context.getString(R.string.error_message, message));
						}
						else {
							setStatusText(CacheItem.CacheStatus.ERROR);
						}
						updateMenuItems();
					}
				}
			}

			if ("com.mivorio.dev711371.app839063.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				String file = intent.getStringExtra("com.mivorio.dev711371.app839063.extra.FILE");

				if ((file != null) && (file.length() > 0)) {
					if (file.equals(getCurrentFile())) {
						String statusString = intent.getStringExtra("com.mivorio.dev711371.app839063.extra.STATUS");
						if (statusString != null) {
							// valueOf needs the exact name of a CacheStatus constant, and any
							// other string throws.
							CacheItem.CacheStatus status = CacheItem.CacheStatus.valueOf(statusString);
							setStatusText(status);
							updateMenuItems();
						}
					}
				}
			}
		}
	}
	
	/**
	 * Downloader broadcasts update the progress bar, the status line and the menu for the shown
	 * file only.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(
				Context context, Intent intent) {
			String action = intent.getAction();
			
			if ("com.mivorio.dev711371.app839063.FileDownloader.broadcast.PROGRESS".equals(action)) {
				String from = intent.getStringExtra("com.mivorio.dev711371.app839063.extra.FROM_URI");
				if ((from != null) && (from.length() > 0)) {
					if (from.equals(getCurrentFile())) {
						// Download progress.
						long progressBytes = intent.getLongExtra("com.mivorio.dev711371.app839063.extra.PROGRESS_BYTES", 0);
						long totalBytes = intent.getLongExtra("com.mivorio.dev711371.app839063.extra.TOTAL_BYTES", 0);
						// With a known total, the text shows bytes of total and the bar gets both
						// counts after scaling. With a total of 0 only the downloaded size is
						// shown, and the bar is left as it was.
						if (totalBytes > 0) {
							setStatusMessage(TimeFormatter.formatDownloadProgress(context,
								progressBytes,
								totalBytes,
								context.getString(R.string.downloading_x_of_y_bytesize)));
							updateDownloadProgress(TimeFormatter.scaleBytes(progressBytes),
									TimeFormatter.scaleBytes(totalBytes));
						}
						else {
							setStatusMessage(TimeFormatter.formatDownloadSize(context,
									progressBytes, 
									context.getString(R.string.downloading_x_bytesize)));
						}
						updateMenuItems();
					}
				}
				return;
			}
			
			if ("com.mivorio.dev711371.app839063.FileDownloader.broadcast.CANCELLED".equals(action)) {
				String from = intent.getStringExtra("com.mivorio.dev711371.app839063.extra.FROM_URI");

				if ((from != null) && (from.length() > 0)) {
					if (from.equals(getCurrentFile())) {
						// A cancelled download clears its bar, and the menu offers download again.
						setStatusText(CacheItem.CacheStatus.CANCELLED);
						hideDownloadProgress();
						updateMenuItems();
					}
				}
				return;
			}
			
			if ("com.mivorio.dev711371.app839063.FileDownloader.broadcast.ERROR".equals(action)) {
				String from = intent.getStringExtra("com.mivorio.dev711371.app839063.extra.FROM_URI");

				if ((from != null) && (from.length() > 0)) {
					if (from.equals(getCurrentFile())) {
						String message = intent.getStringExtra("com.mivorio.dev711371.app839063.extra.ERROR_MESSAGE");
						if (message != null && message.length() > 0) {
							setStatusMessage(context.getString(R.string.error_message, message));
						}
						else {
							setStatusText(CacheItem.CacheStatus.ERROR);
						}
						// On error the bar hides, and the menu is recomputed from the cache's
						// status.
						hideDownloadProgress();
						updateMenuItems();
					}
				}
			}
		}
	}
}
