package app.image;

import android.graphics.Picture;
import android.graphics.drawable.PictureDrawable;

import b.a.a.q.j;
import b.a.a.q.o.u;

public final class SvgDrawableTranscoder implements b.a.a.q.q.h.e<b.b.a.g, PictureDrawable> {

    @Override
    public u<PictureDrawable> a(u<b.b.a.g> toTranscode, j options) {
        Object obj = toTranscode.get();
        Picture picture = ((b.b.a.g) obj).e();
        return new b.a.a.q.q.a_2<>(new PictureDrawable(picture));
    }
}
