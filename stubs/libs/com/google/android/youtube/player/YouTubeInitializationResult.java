/*
 * Stand-in for the YouTube player API's YouTubeInitializationResult: why a player did not start.
 */
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
	DEVELOPER_KEY_INVALID
}
