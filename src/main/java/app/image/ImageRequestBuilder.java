/*
 * A Glide RequestBuilder whose methods return this type, so calls made through ImageRequests can
 * chain the extra placeholder, error and transitionOptions steps. placeholder and error keep
 * requestOptions an ImageOptions: options that already are one are updated in place, others are
 * first copied into a new ImageOptions, and the result is stored back in requestOptions. Other
 * methods delegate to the superclass and either return this or cast its result.
 */
package app.image;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

public class ImageRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * Package-private, so builders come from code in app.image, such as ImageRequests.as.
     */
    ImageRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    public ImageRequestBuilder<TranscodeType> placeholder(int resourceId) {
        ImageOptions options;
        // Options that are already ImageOptions are updated directly. Otherwise a new ImageOptions
        // is built from the current requestOptions first.
        if(this.getMutableOptions() instanceof ImageOptions) {
            options = ((ImageOptions)this.getMutableOptions()).placeholder(resourceId);
        } else {
            // For example, plain options holding a centre crop are copied with that crop into a
            // fresh ImageOptions before the placeholder is set.
            options = (new ImageOptions()).apply(this.requestOptions).placeholder(resourceId);
        }

        // The result replaces requestOptions, so the next call sees the updated options.
        this.requestOptions = options;
        return this;
    }

    /**
     * A named wrapper over transition that returns this builder for chaining.
     */
    public ImageRequestBuilder<TranscodeType> transitionOptions(TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        super.transition(transitionOptions);
        return this;
    }

    @Override
    public ImageRequestBuilder<TranscodeType> addListener(RequestListener<TranscodeType> listener) {
        super.addListener(listener);
        return this;
    }

    @Override
    public ImageRequestBuilder<TranscodeType> apply(RequestOptions requestOptions) {
        super.apply(requestOptions);
        return this;
    }

    @Override
    public ImageRequestBuilder<TranscodeType> load(Object model) {
        super.load(model);
        return this;
    }

    @Override
    public ImageRequestBuilder<TranscodeType> load(byte[] model) {
        // Unlike load(Object), the superclass result is cast rather than this being returned, so
        // the cast holds only while that result is an ImageRequestBuilder.
        return (ImageRequestBuilder)super.load(model);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> clone() {
        return (ImageRequestBuilder)super.clone();
    }

    public ImageRequestBuilder<TranscodeType> error(int resourceId) {
        ImageOptions options;
        if(this.getMutableOptions() instanceof ImageOptions) {
            // This follows the same pattern as placeholder, but goes through error(int).
            options = ((ImageOptions)this.getMutableOptions()).error(resourceId);
        } else {
            options = (new ImageOptions()).apply(this.requestOptions).error(resourceId);
        }

        this.requestOptions = options;
        return this;
    }

    public ImageRequestBuilder<TranscodeType> listener(RequestListener<TranscodeType> listener) {
        // This goes through super.listener, unlike addListener, which goes through super.addListener.
        return (ImageRequestBuilder)super.listener(listener);
    }
}
