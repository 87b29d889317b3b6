/*
 * Bound to one SimpleDraweeView, it waits for Fresco's final image and then sets the view's aspect
 * ratio to that image's width divided by its height.
 */
package com.alnevia.enjoywriting.common;

import android.graphics.drawable.Animatable;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

/**
 * Fresco listener that gives the SimpleDraweeView the aspect ratio of the image it loaded.
 */
public class EWImageControllerListener extends BaseControllerListener<ImageInfo> {

    private SimpleDraweeView draweeView;

    public EWImageControllerListener(SimpleDraweeView draweeView) {
        this.draweeView = draweeView;
    }

    @Override
    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
        // Skips a missing ImageInfo or a zero height, which would divide by zero; the view keeps
        // its earlier ratio.
        if (imageInfo == null || imageInfo.getHeight() == 0) {
            return;
        }
        // The float cast keeps the fraction: 800 x 600 gives 1.33, so a view 300 wide becomes 225
        // tall.
        draweeView.setAspectRatio((float) imageInfo.getWidth() / imageInfo.getHeight());
    }
}
