package com.cybera.playerrr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.ViewGroup;

/**
 * A SurfaceView that takes the largest size of the video's aspect ratio that fits a given area.
 */
public class ResizeSurfaceView extends SurfaceView {

    public ResizeSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The ratios are taken in float so fractions survive. With a 1000x1000 area and 1920x1080
     * video, scale = min(0.521, 0.926), giving 1000x563. The view must already have layout params.
     */
    public void adjustSize(int surfaceWidth, int surfaceHeight, int width, int height) {
        float scale = Math.min((float) surfaceWidth / width, (float) surfaceHeight / height);
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = Math.round(width * scale);
        params.height = Math.round(height * scale);
        setLayoutParams(params);
    }
}
