/*
 * Draws drawable resources into bitmaps, loads images or SVGs into ImageViews through the typed
 * request manager from GlideProvider, and encodes a view's current image as PNG bytes. SVG
 * requests ask for a PictureDrawable with error and placeholder drawables, a cross-fade and
 * SvgRequestListener, which relies on the SVG decoder and transcoder being registered with Glide.
 * Other sources go through loadAny or loadBytes with Glide's defaults.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.widget.ImageView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestOptions;

import games.f2f.decked.done.R;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.io.ByteArrayOutputStream;

public final class ImageLoadingKt {

    /**
     * Rasterizes at the drawable's intrinsic size; a drawable without one reports -1, which
     * Bitmap.createBitmap rejects.
     */
    public static final Bitmap loadBitmap(Context context, int resourceId) {
        Drawable drawable = ContextCompat.getDrawable(context, resourceId);
        // Before Lollipop the drawable is wrapped by DrawableCompat and mutated, so it stops
        // sharing state with other drawables from the same resource.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (drawable == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            drawable = DrawableCompat.wrap(drawable).mutate();
        }
        // A null drawable fails here with a NullPointerException; the throw after it only ends the
        // branch for the compiler.
        if (drawable == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }


    public static final void loadImage(ImageView target, Object source, Context context) {
        GlideProvider.with(context).loadAny(source).apply(RequestOptions.centerCropTransform()).into(target);
    }


    public static final void loadImageBytes(ImageView target, byte[] source, boolean isSvg, Context context) {
        ImageRequests requests = GlideProvider.with(context);
        // Byte arrays go through the SVG chain only when isSvg is set; otherwise loadBytes decodes
        // them as an ordinary image.
        RequestBuilder request = isSvg ? requests.as(PictureDrawable.class).error(R.drawable.ic_f2fg).placeholder(R.drawable.image_error).transitionOptions(DrawableTransitionOptions.withCrossFade()).listener(new SvgRequestListener()).load(source) : requests.loadBytes(source);
        request.into(target);
    }


    public static final byte[] toPngBytes(ImageView source) {
        Drawable drawable = source.getDrawable();
        Bitmap bitmap;
        // Only bitmap and GIF drawables can be encoded; a GIF yields its first frame, while a null
        // drawable or the PictureDrawable from an SVG load reaches the exception.
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable instanceof GifDrawable) {
            bitmap = ((GifDrawable) drawable).getFirstFrame();
        } else {
            throw ImageLoadingKt.<RuntimeException>throwUnchecked(new Exception("What type of graphic is this?"));
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        // PNG is lossless, so the quality value of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    public static final void loadSvgOrImage(ImageView target, Object source, Context context) {
        // The suffix check is case-sensitive and covers the whole string, so "card.SVG" or
        // "card.svg?v=2" load as ordinary images.
        boolean isSvg = StringsKt.endsWith(source.toString(), ".svg", false);
        ImageRequests requests = GlideProvider.with(context);
        RequestBuilder request = isSvg ? requests.as(PictureDrawable.class).error(R.drawable.ic_f2fg).placeholder(R.drawable.image_error).transitionOptions(DrawableTransitionOptions.withCrossFade()).listener(new SvgRequestListener()).load(source) : requests.loadAny(source);

        request.into(target);
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException throwUnchecked(Throwable thrown) throws T {
        // The cast to T is erased, so a checked exception leaves without a throws clause; the
        // RuntimeException return type exists only so callers can write throw before the call.
        throw (T) thrown;
    }
}
