package app.image;

import android.content.Context;

import b.a.a.l;
import b.a.a.m;
import b.a.a.n;

public class ImageRequestBuilder<TranscodeType> extends l<TranscodeType> implements Cloneable {

    ImageRequestBuilder(b.a.a.e glide, m requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    public ImageRequestBuilder<TranscodeType> placeholder(int resourceId) {
        ImageOptions options;
        // Options that are already ImageOptions are updated directly. Otherwise a new ImageOptions
        // is built from the current g_3 first.
        if(this.d() instanceof ImageOptions) {
            options = ((ImageOptions)this.d()).a(resourceId);
        } else {
            options = (new ImageOptions()).a(this.g_3).a(resourceId);
        }

        // The result replaces g_3, so the next call sees the updated options.
        this.g_3 = options;
        return this;
    }

    public ImageRequestBuilder<TranscodeType> transitionOptions(n<?, ? super TranscodeType> transitionOptions) {
        super.a(transitionOptions);
        return this;
    }

    @Override
    public ImageRequestBuilder<TranscodeType> a(b.a.a.u.d_2<TranscodeType> listener) {
        super.a(listener);
        return this;
    }

    @Override
    public ImageRequestBuilder<TranscodeType> a(b.a.a.u.e requestOptions) {
        super.a(requestOptions);
        return this;
    }

    @Override
    public ImageRequestBuilder<TranscodeType> a(Object model) {
        super.a(model);
        return this;
    }

    @Override
    public ImageRequestBuilder<TranscodeType> a(byte[] model) {
        return (ImageRequestBuilder)super.a(model);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> clone() {
        return (ImageRequestBuilder)super.clone();
    }

    public ImageRequestBuilder<TranscodeType> error(int resourceId) {
        ImageOptions options;
        if(this.d() instanceof ImageOptions) {
            // This follows the same pattern as placeholder, but goes through b(int).
            options = ((ImageOptions)this.d()).b(resourceId);
        } else {
            options = (new ImageOptions()).a(this.g_3).b(resourceId);
        }

        this.g_3 = options;
        return this;
    }

    public ImageRequestBuilder<TranscodeType> listener(b.a.a.u.d_2<TranscodeType> listener) {
        // This goes through super.b, unlike a(listener), which goes through super.a.
        return (ImageRequestBuilder)super.b(listener);
    }
}
