/*
 * Keeps a single VideoView that moves between a tile and a fullscreen frame, with its state held
 * in the flags playing, paused, uriSet and fullScreen. setVideo must run before the other calls:
 * it creates the view on its first call, moves it into the given tile, stops playback and only
 * then records the URL. start hands the URI to the view only while uriSet is clear, so a resume
 * after pause continues the loaded stream, and stopPlayback clears uriSet so that the next start
 * loads it again. enterFullScreen moves the view into a MediaController frame over the window and
 * plays; exitFullScreen puts it back into the last tile.
 */
package com.yunos.tv.edu.playvideo.player;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.yunos.tv.edu.base.log.Logger;
import com.yunos.tv.edu.playvideo.activity.ChildBaseVideoActivity;

/**
 * Plays a tile's video in an android.widget.VideoView, the device's player. The video shows inside
 * its tile, over the tile's picture once it plays; fullscreen moves it into a frame over the whole window, the media controller, which
 * takes the keys and touches there: OK (or play/pause) and a tap pause and resume.
 */
public class VideoManager {
    private static final String TAG = "VideoManager";

    private final ChildBaseVideoActivity activity;
    private VideoView videoView;
    private ViewGroup tile;
    private String videoUrl;
    private MediaController mediaController;
    private boolean fullScreen = false;
    private boolean playing = false;
    private boolean paused = false;
    /**
     * Set once the URI has been given to the VideoView; every stopPlayback clears it.
     */
    private boolean uriSet = false;

    public VideoManager(ChildBaseVideoActivity activity) {
        this.activity = activity;
    }

    /**
     * Places the player inside the tile, for the video at url.
     */
    public void setVideo(ViewGroup tile, String url) {
        this.tile = tile;
        videoUrl = null; // nothing plays while the player is placed
        // The view is built on the first call only, so its listeners are attached once and later
        // tiles reuse the same view.
        if (videoView == null) {
            videoView = new VideoView(activity);
            videoView.setFocusable(false);
            videoView.clearFocus(); // its constructor takes the focus, which a tile would take over with it
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Logger.e(TAG, "play error what=" + what + " extra=" + extra + " url=" + videoUrl);
                    // An error stops playback and hides the view so the tile's picture shows
                    // again; returning true marks the error as handled, so MediaPlayer calls no
                    // completion listener after it.
                    stopPlayback("error");
                    return true;
                }
            });
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    // Only playing is cleared; uriSet stays set, so a later start calls start on
                    // the view without setting the URI again.
                    playing = false;
                }
            });
        }
        // A view can have just one parent, so it is taken out of the old tile or frame before
        // addView.
        if (videoView.getParent() != null) {
            ((ViewGroup) videoView.getParent()).removeView(videoView);
        }
        tile.addView(videoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The stop runs after the move, so the view sits invisible in the new tile with uriSet
        // cleared, and the URL is set only after it.
        stopPlayback("setVideo");
        videoUrl = url;
    }

    public void start() {
        // Ignored without a view, with a null or empty URL, or while already playing; e.g. start
        // right after setVideo with an empty URL does nothing.
        if (videoView == null || TextUtils.isEmpty(videoUrl) || playing) {
            return;
        }
        Logger.d(TAG, "start " + videoUrl);
        if (!uriSet) {
            videoView.setVideoURI(Uri.parse(videoUrl));
            uriSet = true;
        }
        // stopPlayback leaves the view invisible, so it is shown again before playing.
        videoView.setVisibility(View.VISIBLE);
        videoView.start();
        playing = true;
        paused = false;
        onPlayStart();
    }

    /**
     * Called when playback starts or resumes.
     */
    protected void onPlayStart() {
    }

    public void pause() {
        if (playing) {
            videoView.pause();
            playing = false;
            paused = true;
        }
    }

    public void stopPlayback(String reason) {
        Logger.d(TAG, "stopPlayback: " + reason);
        if (videoView != null) {
            videoView.stopPlayback();
            videoView.setVisibility(View.INVISIBLE);
        }
        uriSet = false;
        playing = false;
        paused = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public View getMediaController() {
        return mediaController;
    }

    public void enterFullScreen() {
        // Does nothing when already fullscreen or before setVideo has created the view.
        if (fullScreen || videoView == null) {
            return;
        }
        mediaController = new MediaController(activity);
        ((ViewGroup) videoView.getParent()).removeView(videoView);
        mediaController.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The frame is laid over the activity's content filling the window, and it takes the focus
        // so its dispatchKeyEvent gets the keys.
        activity.addContentView(mediaController, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mediaController.requestFocus();
        fullScreen = true;
        // A video paused in the tile resumes here; one already playing makes start return at once
        // and goes on playing.
        start();
    }

    public void exitFullScreen() {
        if (!fullScreen) {
            return;
        }
        leaveFullScreen();
        // The view goes back into the tile from the last setVideo and keeps its play state.
        tile.addView(videoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        activity.onExitFullscreen();
    }

    private void leaveFullScreen() {
        mediaController.removeView(videoView);
        if (mediaController.getParent() != null) {
            ((ViewGroup) mediaController.getParent()).removeView(mediaController);
        }
        mediaController = null;
        fullScreen = false;
    }

    /**
     * Stops playback and leaves fullscreen; the page's views are going away.
     */
    public void onStop() {
        stopPlayback("onStop");
        if (fullScreen) {
            leaveFullScreen();
        }
    }

    /**
     * Pauses a running video, otherwise calls start, which resumes a paused video or reloads a
     * stopped one.
     */
    private void togglePause() {
        if (playing) {
            pause();
        } else {
            start();
        }
    }

    /**
     * The fullscreen frame: takes every key but BACK (which the screen handles) and every touch.
     */
    class MediaController extends FrameLayout {
        MediaController(Context context) {
            super(context);
            setBackgroundColor(Color.BLACK);
            setFocusable(true);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            int keyCode = event.getKeyCode();
            // BACK is left unhandled so that it reaches the activity.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return false;
            }
            // Only key-up toggles, so one press of OK, ENTER or play/pause toggles once.
            if (event.getAction() == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                    || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)) {
                togglePause();
            }
            // Every other key, direction keys included, is consumed, so the focus cannot leave the
            // frame.
            return true;
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            // A tap toggles on finger-up, and every touch is consumed so nothing under the frame
            // gets it.
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                togglePause();
            }
            return true;
        }
    }
}
