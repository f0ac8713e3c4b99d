package com.yunos.tv.edu.playvideo.activity;

import android.os.Bundle;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.yunos.tv.edu.base.log.Logger;
import com.yunos.tv.edu.business.activity.ChildBaseTvActivity;
import com.yunos.tv.edu.business.entity.mtop.Recommend;
import com.yunos.tv.edu.business.entity.mtop.RecommendItem;
import com.yunos.tv.edu.business.helper.ItemNavigator;
import com.yunos.tv.edu.business.manager.ItemInfo;
import com.yunos.tv.edu.business.manager.RecommendLayoutManager;
import com.yunos.tv.edu.playvideo.manager.VideoPlayManager;
import com.yunos.tv.edu.playvideo.player.VideoManager;
import com.yunos.tv.edu.playvideo.widget.VideoWindowLayout;

/**
 * A screen with a video tile: the tile plays its video while the screen wants it (needResumePlay),
 * OK on it goes fullscreen. The page background is getPageBgRes().
 */
public class ChildBaseVideoActivity extends ChildBaseTvActivity {
    private static final String TAG = "ChildBaseVideoActivity";

    protected VideoManager mVideoManager;
    protected VideoWindowLayout mVideoOrImageLayout;
    /** Set: the video tile takes the focus once it is added. */
    protected boolean mNeedFocusVideo = false;
    protected boolean mPageInited = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int bg = getPageBgRes();
        if (bg != 0) {
            getWindow().setBackgroundDrawableResource(bg);
        }
    }

    /**
     * Whether the video plays on resume. The screens decide.
     */
    protected boolean needResumePlay() {
        return false;
    }

    /**
     * The page background, 0 for none.
     */
    protected int getPageBgRes() {
        return 0;
    }

    protected void initVideoOrImgView() {
        if (mVideoManager == null) {
            mVideoManager = new VideoPlayManager(this);
        }
    }

    /**
     * Adds the tile of a channel or programs recommend, at its position, with its video inside.
     */
    public void addVideoOrImageLayout(final ViewGroup layout, final Recommend recommend, RecommendLayoutManager layoutManager) {
        initVideoOrImgView();
        VideoWindowLayout tile = new VideoWindowLayout(this);
        layoutManager.addRecommendView(layout, recommend, tile);
        tile.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onRecommendItemClick(layout, recommend, null);
            }
        });
        mVideoOrImageLayout = tile;
        mVideoManager.setVideo(tile, videoUri(recommend.getSelectItem()));
        attachVideoInfo();
        if (mNeedFocusVideo) {
            requestVideoFocus();
        }
        resumePlay();
    }

    /**
     * The video of a channel or programs item, which the host's player resolves:
     * edu://video?type=..&id=..
     */
    private static String videoUri(RecommendItem item) {
        return "edu://video?type=" + Uri.encode(item.getType()) + "&id=" + Uri.encode(item.getId());
    }

    /**
     * OK on the video tile goes fullscreen; on any other recommend it opens the item.
     */
    public void onRecommendItemClick(ViewGroup layout, Recommend recommend, ItemInfo itemInfo) {
        RecommendItem item = recommend.getSelectItem();
        if (item == null) {
            return;
        }
        if (mVideoManager != null && mVideoOrImageLayout != null && mVideoOrImageLayout.getTag() == recommend) {
            mVideoManager.enterFullScreen();
        } else {
            ItemNavigator.open(this, item.getType(), item, getTbsInfo());
        }
    }

    /**
     * Called once the player has its video; screens add their play info.
     */
    protected void attachVideoInfo() {
    }

    public void onExitFullscreen() {
        Logger.d(TAG, "onExitFullscreen");
    }

    public void requestVideoFocus() {
        mNeedFocusVideo = false;
        if (mVideoOrImageLayout != null) {
            mVideoOrImageLayout.requestFocus();
        }
    }

    public VideoManager getVideoManager() {
        return mVideoManager;
    }

    public void startPlay() {
        if (mVideoManager != null) {
            mVideoManager.start();
        }
    }

    /**
     * Plays when the screen has a player and wants it playing (needResumePlay).
     */
    public void resumePlay() {
        if (mVideoManager != null && needResumePlay()) {
            startPlay();
        }
    }

    public void pausePlay() {
        if (mVideoManager != null) {
            mVideoManager.pause();
        }
    }

    public void releasePlayer() {
        if (mVideoManager != null) {
            mVideoManager.onStop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumePlay();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pausePlay();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mVideoManager != null) {
            mVideoManager.stopPlayback("onStop");
        }
    }

    @Override
    protected void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }
}
