/*
 * A Glide RequestOptions whose overrides change no behaviour: each calls the superclass and
 * returns the result as ImageOptions, so chained calls keep this type. ImageRequests converts
 * every options object it is given into this class, and ImageRequestBuilder relies on that when
 * its placeholder and error steps use these typed results. Every cast holds only while the
 * superclass returns this instance or a copy with the same runtime class; any other result throws
 * ClassCastException.
 */
package app.image;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

public final class ImageOptions extends RequestOptions implements Cloneable {

    @Override
    public final ImageOptions lock() {
        // Called for its effect only; this instance is returned directly instead of casting the
        // superclass result.
        super.lock();
        return this;
    }

    @Override
    public final ImageOptions optionalCenterCrop() {
        return (ImageOptions) super.optionalCenterCrop();
    }

    @Override
    public final ImageOptions optionalCenterInside() {
        return (ImageOptions) super.optionalCenterInside();
    }

    @Override
    public final ImageOptions optionalFitCenter() {
        return (ImageOptions) super.optionalFitCenter();
    }

    @Override
    public final ImageOptions sizeMultiplier(float sizeMultiplier) {
        return (ImageOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public final ImageOptions placeholder(int resourceId) {
        return (ImageOptions) super.placeholder(resourceId);
    }

    @Override
    public final ImageOptions override(int width, int height) {
        return (ImageOptions) super.override(width, height);
    }

    @Override
    public final ImageOptions priority(Priority value) {
        return (ImageOptions) super.priority(value);
    }

    @Override
    public final ImageOptions signature(Key key) {
        return (ImageOptions) super.signature(key);
    }

    @Override
    public final <T> ImageOptions set(Option<T> key, T value) {
        return (ImageOptions) super.set(key, value);
    }

    @Override
    public final ImageOptions transform(Transformation<Bitmap> transformation) {
        return (ImageOptions) super.transform(transformation);
    }

    @Override
    public final ImageOptions diskCacheStrategy(DiskCacheStrategy value) {
        return (ImageOptions) super.diskCacheStrategy(value);
    }

    @Override
    public final ImageOptions downsample(DownsampleStrategy value) {
        return (ImageOptions) super.downsample(value);
    }

    /**
     * Merges the settings of other into this instance; new ImageOptions().apply(x) is how plain
     * RequestOptions are copied into this type elsewhere.
     */
    @Override
    public final ImageOptions apply(RequestOptions other) {
        return (ImageOptions) super.apply(other);
    }

    @Override
    public final ImageOptions decode(Class<?> cls) {
        return (ImageOptions) super.decode(cls);
    }

    @Override
    public final ImageOptions skipMemoryCache(boolean skip) {
        return (ImageOptions) super.skipMemoryCache(skip);
    }

    @Override
    public final ImageOptions error(int resourceId) {
        return (ImageOptions) super.error(resourceId);
    }

    @Override
    public final ImageOptions useAnimationPool(boolean flag) {
        return (ImageOptions) super.useAnimationPool(flag);
    }

    /**
     * Returns the superclass copy as ImageOptions, so clones can keep chaining through these typed
     * overrides.
     */
    @Override
    public final ImageOptions clone() {
        return (ImageOptions) super.clone();
    }

    @Override
    public final ImageOptions autoClone() {
        return (ImageOptions) super.autoClone();
    }

    @Override
    public final ImageOptions centerCrop() {
        return (ImageOptions) super.centerCrop();
    }
}
