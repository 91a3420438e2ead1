package app.image;

import android.graphics.drawable.PictureDrawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.Target;

public final class SvgRequestListener implements RequestListener<PictureDrawable> {

    @Override
    public boolean onResourceReady(PictureDrawable resource, Object model, Target<PictureDrawable> target, DataSource dataSource, boolean isFirstResource) {
        // The cast holds only for targets of that view type. Clearing to transparent drops the
        // placeholder, and the software layer type switches the view to software rendering for the Picture.
        ImageView view = (ImageView) ((ImageViewTarget) target).getView();
        view.setImageResource(android.R.color.transparent);
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        return false;
    }

    @Override
    public boolean onLoadFailed(GlideException error, Object model, Target<PictureDrawable> target, boolean isFirstResource) {
        ImageView view = (ImageView) ((ImageViewTarget) target).getView();
        // On failure the view returns to no layer.
        view.setLayerType(View.LAYER_TYPE_NONE, null);
        return false;
    }
}
