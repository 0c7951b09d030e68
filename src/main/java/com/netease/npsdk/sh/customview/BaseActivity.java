package com.netease.npsdk.sh.customview;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Base of the account centre screens: taps reach onNoDoubleClick at most once in 500 ms, and the
 * image loader is set up for the avatars, which are shown with mOptions.
 */
public class BaseActivity extends Activity implements View.OnClickListener {
    private static final int MIN_CLICK_DELAY_TIME = 500;
    /**
     * Starting at 0 lets the first tap through.
     */
    private long lastClickTime = 0;

    protected DisplayImageOptions mOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loader is shared by all screens, so only the first screen to get here sets it up.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        }
        // Avatars are cached in memory and on disk, so screens that come back show them without
        // loading again.
        mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
    }

    /** Full screen hides the title and the status bar; call it before setContentView. */
    public void setFullScreen(boolean fullScreen) {
        if (fullScreen) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public void close() {
        finish();
    }

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        // The time of every tap is kept, including a dropped one, so taps kept under 500 ms apart
        // all drop after the first.
        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
            onNoDoubleClick(v);
        }
        lastClickTime = currentTime;
    }

    public void onNoDoubleClick(View view) {
    }
}
