/*
 * Shows one fixed YouTube video in a player view, and the same view is returned as the player
 * provider. On Back it sets isReturnHome from the saved TAG, resets TAG and opens
 * SlideDrawerActivity.
 */
package com.cyneza.transeights;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.cyneza.utils.KEYS;
import com.cyneza.utils.SharedPrefrenceManager;

public class PlayerViewDemoActivity extends YouTubeFailureRecoveryActivity {
    public static final String API_KEY = "YOUR_YOUTUBE_API_KEY";
    public static final String VIDEO_ID = "onF54OkVBY4";
    public static boolean isReturnHome=false;
	SharedPrefrenceManager prefobj;

	public PlayerViewDemoActivity(){
		prefobj = SharedPrefrenceManager.getInstance();
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.playerview_demo);

    	ActionBar actionBar= getActionBar();
		actionBar.setTitle("Trans8");
		actionBar.setIcon(R.drawable.ic_launcher);

        YouTubePlayerView youTubeView = (YouTubePlayerView) findViewById(R.id.youtube_view);
        youTubeView.initialize(API_KEY, this);
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        // A restored player keeps its own video and position, so the video is cued only on a fresh
        // start. Cueing loads it without playing.
        if (!wasRestored) {
            player.cueVideo(VIDEO_ID);
        }
    }

    @Override
    protected YouTubePlayer.Provider getYouTubePlayerProvider() {
        return (YouTubePlayerView) findViewById(R.id.youtube_view);
    }
    
	@Override
	public void onBackPressed() {
		// TAG defaults to "0". A value of 0 sets isReturnHome to true, 1 to 10 set it to false,
		// and any other number leaves it unchanged.
		int value=Integer.parseInt(prefobj.getSavedPrefrenceValue(this, "0",KEYS.TAG));
		switch(value){
		case 0 :
			isReturnHome=true;break;
		case 1 : case 2 : case 3 : case 4 : case 5 :
		case 6 : case 7 : case 8 : case 9 : case 10 :
			isReturnHome=false;break;
		default:break;
		}
        // Reset each time, so the next Back here returns home unless something sets TAG again.
        prefobj.setPrefrenceValue(this, "0", KEYS.TAG);
        startActivity(new Intent(getApplicationContext(),SlideDrawerActivity.class));
        finish();
	}   
}
