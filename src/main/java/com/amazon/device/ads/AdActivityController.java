/*
 * Hosts a video ad inside an activity. setActivity must come first, since every later step goes
 * through that activity. onCreate reads the launching intent's extras, makes a RelativeLayout the
 * content view, and configures a VideoPlayer from those extras before starting playback.
 * Completion or error reported by the player finishes the activity, and onStop releases the player
 * and finishes it too; the other lifecycle hooks do nothing.
 */
package com.amazon.device.ads;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

class AdActivityController implements ActivityLifecycleListener {

    private Activity activity;
    private RelativeLayout layout;
    private VideoPlayer player;
    
    @Override
    public void setActivity(Activity activity) {
        this.activity = activity;
    }
    
    /**
     * Setup and display a video player.
     */
    @Override
    public void onCreate() {
        final Bundle bundle = activity.getIntent().getExtras();

        layout = new RelativeLayout(activity);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The layout must be the content view before configurePlayer hands it to the player as its
        // view group.
        activity.setContentView(layout);

        configurePlayer(bundle);
        player.play();
    }
    
    /**
     * Setup a listener that finishes the activity when the player closes.
     */
    private void setCloseListener(VideoPlayer player) {
        player.setListener(new VideoPlayer.PlayerCloseListener() {
            @Override
            public void onComplete() {
                activity.finish();
            }

            @Override
            public void onError() {
                activity.finish();
            }
        });
    }
    
    private void configurePlayer(final Bundle bundle) {
        // All three values come from the intent extras under the keys player_properties,
        // player_dimensions and url.
        final VideoAction.PlayerProperties properties = (VideoAction.PlayerProperties) bundle.getParcelable("player_properties");
        final VideoAction.PlayerDimensions dimensions = (VideoAction.PlayerDimensions) bundle.getParcelable("player_dimensions");
        final String videoUrl = bundle.getString("url");
                
        player = new VideoPlayer(activity);
        player.setPlayData(properties, videoUrl);
        
        RelativeLayout.LayoutParams params;
        // Without dimensions the player fills the layout and is centered. Otherwise it takes the
        // given width and height, and x and y become its left and top margins.
        if (dimensions == null) {
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
        } else {
            params = new RelativeLayout.LayoutParams(dimensions.width, dimensions.height);
            params.topMargin = dimensions.y;
            params.leftMargin = dimensions.x;
        }
        player.setLayoutParams(params);
        player.setViewGroup(layout);
        setCloseListener(player);
    }
    
    @Override
    public void preOnCreate() {
    }
    
    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }
    
    @Override
    public void onStop() {
        // The player is released and dropped, and the activity is finished, so a stopped ad
        // activity ends instead of waiting for onResume.
        player.releasePlayer();
        player = null;
        activity.finish();
    }

}
