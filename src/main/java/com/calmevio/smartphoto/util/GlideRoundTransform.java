package com.calmevio.smartphoto.util;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Glide transformation for the history thumbnails: crops the picture to fill the view, then rounds
 * its corners by the given radius (pixels).
 */
public class GlideRoundTransform extends BitmapTransformation {
    private static final byte[] ID = GlideRoundTransform.class.getName().getBytes(StandardCharsets.UTF_8);
    private final int radius;

    public GlideRoundTransform(int radius) {
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return TransformationUtils.roundedCorners(pool, TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight), radius);
    }

    // Glide caches results by key: equal radius, equal result.
    @Override
    public boolean equals(Object o) {
        return o instanceof GlideRoundTransform && ((GlideRoundTransform) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return GlideRoundTransform.class.getName().hashCode() * 31 + radius;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID);
        messageDigest.update(ByteBuffer.allocate(4).putInt(radius).array());
    }
}
