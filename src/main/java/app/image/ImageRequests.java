/*
 * A Glide RequestManager that hands out ImageRequestBuilder instances and stores its default
 * options as ImageOptions. Its as override is where builders are made, and asBitmap, asDrawable,
 * loadAny and loadBytes cast the superclass results on that basis. GlideProvider casts Glide's
 * manager to this class.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class ImageRequests extends RequestManager {

    public ImageRequests(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode requestManagerTreeNode, Context context) {
        super(glide, lifecycle, requestManagerTreeNode, context);
    }

    @Override
    protected void setRequestOptions(RequestOptions requestOptions) {
        if(!(requestOptions instanceof ImageOptions)) {
            // Any other RequestOptions is copied into a fresh ImageOptions, so a plain options
            // object with a fit-centre setting arrives at the superclass as ImageOptions with the
            // same setting.
            requestOptions = (new ImageOptions()).apply(requestOptions);
        }

        super.setRequestOptions(requestOptions);
    }

    @Override
    public <ResourceType> ImageRequestBuilder<ResourceType> as(Class<ResourceType> resourceType) {
        // The casts in asBitmap(), asDrawable(), loadAny and loadBytes hold only while the superclass creates its
        // builders through this override.
        return new ImageRequestBuilder<>(this.glide, this, resourceType, this.context);
    }

    @Override
    public ImageRequestBuilder<Bitmap> asBitmap() {
        return (ImageRequestBuilder)super.asBitmap();
    }

    @Override
    public ImageRequestBuilder<Drawable> asDrawable() {
        return (ImageRequestBuilder)super.asDrawable();
    }

    public ImageRequestBuilder<Drawable> loadAny(Object model) {
        // The model is typed Object, so byte arrays given here take the load(Object) overload
        // rather than load(byte[]).
        return (ImageRequestBuilder)super.load(model);
    }

    public ImageRequestBuilder<Drawable> loadBytes(byte[] model) {
        return (ImageRequestBuilder)super.load(model);
    }
}
