/*
 * Base class for video screens: if the YouTube player fails to start, it shows a long toast with
 * the failure reason. Concrete subclasses must supply the player provider and handle successful
 * initialization themselves.
 */
package com.cyneza.transeights;

import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;

/**
 * A video screen that tells the user why its player could not start.
 */
public abstract class YouTubeFailureRecoveryActivity extends YouTubeBaseActivity implements
		YouTubePlayer.OnInitializedListener {

	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider,
			YouTubeInitializationResult errorReason) {
		// The reason is joined into the message in its string form.
		Toast.makeText(this, "The video player could not start (" + errorReason + ")",
				Toast.LENGTH_LONG).show();
	}

	protected abstract YouTubePlayer.Provider getYouTubePlayerProvider();
}
