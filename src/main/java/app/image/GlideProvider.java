/*
 * Returns Glide's request manager for a context, cast to ImageRequests, which throws
 * ClassCastException for any other manager type.
 */
package app.image;

import android.content.Context;

import com.bumptech.glide.Glide;

public final class GlideProvider {

    public static ImageRequests with(Context context) {
        return (ImageRequests) Glide.with(context);
    }

}
