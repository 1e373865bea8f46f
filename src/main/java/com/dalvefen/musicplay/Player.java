/*
 * Wraps one MediaPlayer that is created with the object. playUrl resets it and plays a new url
 * synchronously, while play, pause and stop act on the current track. After stop or release the
 * MediaPlayer is released and cannot be used again.
 */
package com.dalvefen.musicplay;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * Plays one audio url with a MediaPlayer.
 */
public class Player {
	private MediaPlayer mediaPlayer = new MediaPlayer();

	/** Loads url and starts playing it. */
	public void playUrl(String url) {
		try {
			// reset returns the player to idle from any state, so a new source can be set even
			// while a track is playing.
			mediaPlayer.reset();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setDataSource(url);
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception e) {
			Log.e("Player", "cannot play " + url, e);
		}
	}

	public void play() {
		mediaPlayer.start();
	}

	public void pause() {
		mediaPlayer.pause();
	}

	public void stop() {
		mediaPlayer.stop();
		mediaPlayer.release();
	}

	public void release() {
		mediaPlayer.release();
	}

	public boolean isplaying() {
		return mediaPlayer.isPlaying();
	}
}
