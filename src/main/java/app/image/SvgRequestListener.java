package app.image;

import android.graphics.drawable.PictureDrawable;
import android.widget.ImageView;

import b.a.a.q.o.p;

public final class SvgRequestListener implements b.a.a.u.d_2<PictureDrawable> {

    @Override
    public boolean a(PictureDrawable resource, Object model, b.a.a.u.i.h<PictureDrawable> target, b.a.a.q.a_2 dataSource, boolean z) {
        // The cast holds only for targets of that view type. Clearing to transparent drops the
        // placeholder, and layer type 1 switches the view to software rendering for the Picture.
        ImageView view = (ImageView) ((b.a.a.u.i.d_2) target).c();
        view.setImageResource(android.R.color.transparent);
        view.setLayerType(1, null);
        return false;
    }

    @Override
    public boolean a(p error, Object model, b.a.a.u.i.h<PictureDrawable> target, boolean z) {
        ImageView view = (ImageView) ((b.a.a.u.i.d_2) target).c();
        // On failure the view returns to layer type 0, no layer.
        view.setLayerType(0, null);
        return false;
    }
}
