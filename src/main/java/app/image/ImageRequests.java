package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import b.a.a.m;

public class ImageRequests extends m {

    public ImageRequests(b.a.a.e glide, b.a.a.r.h lifecycle, b.a.a.r.m requestManagerTreeNode, Context context) {
        super(glide, lifecycle, requestManagerTreeNode, context);
    }

    @Override
    protected void a(b.a.a.u.e requestOptions) {
        // Anything else is wrapped, so the superclass always receives ImageOptions from this
        // method.
        if(!(requestOptions instanceof ImageOptions)) {
            requestOptions = (new ImageOptions()).a(requestOptions);
        }

        super.a(requestOptions);
    }

    @Override
    public <ResourceType> ImageRequestBuilder<ResourceType> a(Class<ResourceType> resourceType) {
        // The casts in b(), c(), loadAny and loadBytes hold only while the superclass creates its
        // builders through this override.
        return new ImageRequestBuilder<>(this.b_4, this, resourceType, this.c);
    }

    @Override
    public ImageRequestBuilder<Bitmap> b() {
        return (ImageRequestBuilder)super.b();
    }

    @Override
    public ImageRequestBuilder<Drawable> c() {
        return (ImageRequestBuilder)super.c();
    }

    public ImageRequestBuilder<Drawable> loadAny(Object model) {
        return (ImageRequestBuilder)super.a(model);
    }

    public ImageRequestBuilder<Drawable> loadBytes(byte[] model) {
        return (ImageRequestBuilder)super.a(model);
    }
}
