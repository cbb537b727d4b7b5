/*
 * A TextureView that measures itself to the video's aspect ratio within the bounds its parent
 * allows, and lays itself out again when the video size or the rotation changes. VideoPlayer gives
 * it the video size through setVideoSize and sets its rotation.
 */
package com.zaldelia.sp.view.play.player;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.TextureView;

public class VideoTextureView extends TextureView {
    protected static final String TAG = "VideoTextureView";
    /**
     * Zero means the size is not known yet; onMeasure then falls back to getDefaultSize.
     */
    public int currentVideoWidth = 0;
    public int currentVideoHeight = 0;

    public VideoTextureView(Context context) {
        super(context);
    }

    public VideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoSize(int videoWidth, int videoHeight) {
        if (currentVideoWidth != videoWidth || currentVideoHeight != videoHeight) {
            currentVideoWidth = videoWidth;
            currentVideoHeight = videoHeight;
            requestLayout();
        }
    }

    @Override
    public void setRotation(float rotation) {
        // A rotation change needs a new layout, because onMeasure swaps the width and height specs
        // at 90 and 270 degrees.
        if (rotation != getRotation()) {
            super.setRotation(rotation);
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Log.i(TAG, "onMeasure  [" + this.hashCode() + "] ");
        int rotate = (int) getRotation();
        int width = currentVideoWidth;
        int height = currentVideoHeight;

        /**
         * 如果旋转了就交换宽高
         */
        if (rotate == 90 || rotate == 270) {
            // A view turned 90 or 270 degrees lies along the parent's other axis, so its width
            // must fit the parent's height and its height the parent's width.
            int temp = widthMeasureSpec;
            widthMeasureSpec = heightMeasureSpec;
            heightMeasureSpec = temp;
        }

        int finalWidth = getDefaultSize(width, widthMeasureSpec);
        int finalHeight = getDefaultSize(height, heightMeasureSpec);
        if (width > 0 && height > 0) {
            int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
            int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
            int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

            Log.i(TAG, "widthMeasureSpec  [" + MeasureSpec.toString(widthMeasureSpec) + "]");
            Log.i(TAG, "heightMeasureSpec [" + MeasureSpec.toString(heightMeasureSpec) + "]");

            // Both sides fixed: the longer side is shrunk to keep the ratio. For example, a
            // 1920x1080 video in a 1080x1080 space gives 1920*1080 > 1080*1080, so the height
            // becomes 1080*1080/1920 = 607 in integer division.
            if (widthSpecMode == MeasureSpec.EXACTLY && heightSpecMode == MeasureSpec.EXACTLY) {
                finalWidth = widthSpecSize;
                finalHeight = heightSpecSize;
                if (width * finalHeight < finalWidth * height) {
                    finalWidth = width * finalHeight / height;
                } else if (width * finalHeight > finalWidth * height) {
                    finalHeight = finalWidth * height / width;
                }
            } else if (widthSpecMode == MeasureSpec.EXACTLY) {
                finalWidth = widthSpecSize;
                finalHeight = finalWidth * height / width;

                if (heightSpecMode == MeasureSpec.AT_MOST && finalHeight > heightSpecSize) {
                    finalHeight = heightSpecSize;
                    finalWidth = finalHeight * width / height;
                }
            } else if (heightSpecMode == MeasureSpec.EXACTLY) {
                finalHeight = heightSpecSize;
                finalWidth = finalHeight * width / height;

                if (widthSpecMode == MeasureSpec.AT_MOST && finalWidth > widthSpecSize) {
                    finalWidth = widthSpecSize;
                    finalHeight = height * finalWidth / width;
                }
            } else {
                finalWidth = width;
                finalHeight = height;

                if (heightSpecMode == MeasureSpec.AT_MOST && finalHeight > heightSpecSize) {
                    finalHeight = heightSpecSize;
                    finalWidth = finalHeight * width / height;
                }

                if (widthSpecMode == MeasureSpec.AT_MOST && finalWidth > widthSpecSize) {
                    finalWidth = widthSpecSize;
                    finalHeight = height * finalWidth / width;
                }
            }
        }
        setMeasuredDimension(finalWidth, finalHeight);

    }
}
