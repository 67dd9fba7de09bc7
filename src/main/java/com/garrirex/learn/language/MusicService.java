/*
 * Plays short mp3 voice clips from the assets folder as a started service, driven by action
 * strings sent through startService. The state field, with values from PlaybackState, decides what
 * each action does. PLAY loads the clip named by the "voice_name" extra into one reused
 * MediaPlayer and prepares it asynchronously, and onPrepared then starts it. PAUSE, REWIND, SKIP
 * and STOP act only while a clip is playing or paused. release drops the Wifi lock and foreground
 * status, and frees the player when asked. A finished clip triggers a broadcast so that other
 * components can react.
 */
package com.garrirex.learn.language;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;

public class MusicService extends Service implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener{
	
	/**
	 * Integer codes 1 to 5 stored in the state field; the class only holds constants.
	 */
	static final class PlaybackState {
	    public static final int STATE_NONE = 1;

	    /**
	     * Playback is stopped.
	     */
	    public static final int STATE_STOPPED = 2;

	    /**
	     * The media player is preparing to play.
	     */
	    public static final int STATE_PREPARING = 3;

	    /**
	     * Playback is ongoing.
	     */
	    public static final int STATE_PLAYING = 4;

	    /**
	     * Playback has been paused by the user.
	     */
	    public static final int STATE_PAUSED = 5;

	    private static final int[] ALL_STATES = {
	            STATE_NONE,
	            STATE_STOPPED,
	            STATE_PREPARING,
	            STATE_PLAYING,
	            STATE_PAUSED,
	    };

	    protected PlaybackState() {

		}
	}
	
	MediaPlayer player = null;
    WifiManager.WifiLock wifiLock;
    /**
     * Starts as stopped, so the first PLAY action goes straight to playVoice.
     */
    int state = PlaybackState.STATE_STOPPED;
    String voiceName = "";
    
    @Override
    public void onCreate() {
        // Called when the service is created. 
        Log.i("RandomMusicPlayer", "debug: Creating service");

        WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // Created once here; playVoice acquires it and release frees it.
        wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "mylock");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	// called when startService is invoked
    	try {
	    	// An exception thrown in any branch is caught below, and the service still returns
	    	// START_NOT_STICKY.
	    	String action = intent.getAction();
	    	Log.i("RandomMusicPlayer", "action=" + action);
	    	if (TextUtils.isEmpty(action)) 
	    		return START_NOT_STICKY;
	        
	        if (action.equals("com.garrirex.learn.language.japanese.musicplayer.action.PLAY")) {
	        	// PLAY while playing or stopped loads the named clip afresh. While paused, it
	        	// resumes the existing player, because togglePlayback starts a player that is not
	        	// playing. While preparing, it is ignored.
	        	if (state == PlaybackState.STATE_PLAYING
	                || state == PlaybackState.STATE_STOPPED) {
	                // Pass through to playback.
	            	Bundle arguments = intent.getExtras();
	                if (arguments != null) {
	                	playVoice(arguments.getString("voice_name"));
	                }
	            }else if (state == PlaybackState.STATE_PAUSED) {
	                // Resume.
	                state = PlaybackState.STATE_PLAYING;
	                togglePlayback();
	            }
	        } else if (action.equals("com.garrirex.learn.language.japanese.musicplayer.action.PAUSE")) {
	            if (state == PlaybackState.STATE_PLAYING) {
	                // Pause.
	                state = PlaybackState.STATE_PAUSED;
	                // release(false) keeps the paused player so PLAY can resume it, but drops the
	                // Wifi lock and foreground status.
	                player.pause();
	                release(false);
	            }
	        } else if (action.equals("com.garrirex.learn.language.japanese.musicplayer.action.SKIP")) {
	            if (state == PlaybackState.STATE_PLAYING || state == PlaybackState.STATE_PAUSED) {
	                // Restarts through playVoice with a null name.
	                playVoice(null);
	            }
	        } else if (action.equals("com.garrirex.learn.language.japanese.musicplayer.action.STOP")) {
	            if (state == PlaybackState.STATE_PLAYING || state == PlaybackState.STATE_PAUSED) {
	                state = PlaybackState.STATE_STOPPED;
	                // STOP frees the player entirely and ends the service.
	                release(true);
	                stopSelf();
	            }
	        }else if (action.equals("com.garrirex.learn.language.japanese.musicplayer.action.REWIND")) {
	            if (state == PlaybackState.STATE_PLAYING || state == PlaybackState.STATE_PAUSED) {
	                // Rewinds to the start without changing the playing or paused state.
	                player.seekTo(0);
	            }
	        }
    	}catch(Exception ne) { }
        return START_NOT_STICKY; // means we don't want to resurrect the service
    }

    /**
     * Releases resources used by the service for music playback.
     * @param releaseMediaPlayer
     */
    private void release(boolean releaseMediaPlayer) {
        // stop being a foreground service
        stopForeground(true);

        // stop and release the Media Player, if it's available
        if (releaseMediaPlayer && player != null) {
            player.reset();
            player.release();
            player = null;
        }

        // we can also release the Wifi lock, if we're holding it
        if (wifiLock.isHeld()) {
        	wifiLock.release();
        }
    }

    /**
     * Toggles playback.
     */
    private void togglePlayback() {
    	// Requires a non-null player, which holds only after playVoice has created one and no full
    	// release has followed.
    	if (player.isPlaying()) {
            player.pause();
        } else {
        	player.start();
        }
    }
    
    private void playVoice(String name) {
    	Log.i("RandomMusicPlayer", "name=" + name);
    	state = PlaybackState.STATE_STOPPED;
    	// The lock and foreground status are dropped before loading, so each clip re-acquires
    	// them.
    	release(false); // release everything except MediaPlayer
        
        try {
        	if (player == null) {
                player = new MediaPlayer();
                // A partial wake lock keeps the CPU running while the player plays.
                player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
                player.setOnPreparedListener(this);
                player.setOnCompletionListener(this);
                player.setOnErrorListener(this);
            } else {
                // An existing player is reset so it can take a new data source instead of being
                // recreated.
                player.reset();
            }

            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        	
        	// For example, the name "a01" opens sounds/a01.mp3. The offset and length limit
        	// playback to that asset's bytes within the package file.
        	AssetFileDescriptor afd = getResources().getAssets().openFd("sounds/" + name + ".mp3");
        	player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        	afd.close();
            state = PlaybackState.STATE_PREPARING;
            // State stays PREPARING until onPrepared moves it to PLAYING.
            player.prepareAsync(); // will call onPrepared when it's ready to play
            // hold the Wifi lock while the voice is playing
            wifiLock.acquire();
        } catch (IOException ex) {
            Log.e("MusicService", "IOException playing next song: " + ex.getMessage());
            ex.printStackTrace();
        }
    }

	/**
	 * The state stays PLAYING after completion, so a later PLAY still loads the next clip through
	 * playVoice.
	 */
	public void onCompletion(MediaPlayer mp) {
		Intent intent=new Intent();
		intent.setAction("com.garrirex.voiceplay.broadcast");
		sendBroadcast(intent);
	}

	@Override
	public void onPrepared(MediaPlayer player) {
		// when the MediaPlayer is ready, we start playing:
        state = PlaybackState.STATE_PLAYING;
        // The freshly prepared player is not playing, so the toggle starts it.
        togglePlayback();
	}
	
	@Override
    public boolean onError(MediaPlayer player, int what, int extra) {
		Toast.makeText(getApplicationContext(), "Media player error! Resetting.", 
                    Toast.LENGTH_SHORT).show();

        Log.e("RandomMusicPlayer", "Error: what=" + String.valueOf(what) + ", extra=" + String.valueOf(extra));

        state = PlaybackState.STATE_STOPPED;
        release(true);
        // Returning true tells MediaPlayer the error was handled, so it does not also call
        // onCompletion.
        return true; // true indicates we handled the error
    }
	
	@Override
    public void onDestroy() {
        state = PlaybackState.STATE_STOPPED;
        release(true);
    }

	@Override
	public IBinder onBind(Intent intent) {
		// Returns no binder, so clients control the service only by starting it with actions.
		return null;
	}

}
