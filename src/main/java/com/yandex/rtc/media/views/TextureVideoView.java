/*
 * A FrameLayout video view that forwards scaling and release calls to its attached delegate. Each
 * forwarder reads the volatile field once into a local, so the null check and the call use the
 * same reference. Before a delegate is set, these calls do nothing.
 */
package com.yandex.rtc.media.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import video.VideoView;
import video.VideoViewDelegate;

public class TextureVideoView extends FrameLayout implements VideoView {

    public volatile VideoViewDelegate delegate;

    @Override
    public final void setVideoViewDelegate(VideoViewDelegate videoViewDelegate) {
        // The delegate is told it is attached before it is stored, so forwarding only reaches a
        // delegate whose onAttached has run. A null argument throws here.
        videoViewDelegate.onAttached();
        this.delegate = videoViewDelegate;
    }

    public void setScalingType(ScalingType scalingType) {
        VideoViewDelegate videoViewDelegate = this.delegate;
        if (videoViewDelegate != null) {
            videoViewDelegate.setScalingType(scalingType);
        }
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void setScalingTypes(
            ScalingType scalingTypeMatchOrientation,
            ScalingType scalingTypeMismatchOrientation
    ) {
        VideoViewDelegate videoViewDelegate = this.delegate;
        if (videoViewDelegate != null) {
            videoViewDelegate.setScalingTypes(scalingTypeMatchOrientation, scalingTypeMismatchOrientation);
        }
    }

    @Override
    public final void release() {
        VideoViewDelegate videoViewDelegate = this.delegate;
        if (videoViewDelegate != null) {
            videoViewDelegate.release();
        }
    }

}
