package app.image;

import android.content.Context;
import android.graphics.drawable.PictureDrawable;

import b.a.a.k;

import java.io.InputStream;

public final class SvgGlideModule extends b.a.a.s.a_2 {

    @Override
    public void a(Context context, b.a.a.e glide, k registry) {
        registry.a(b.b.a.g.class, PictureDrawable.class, new SvgDrawableTranscoder());
        registry.a(InputStream.class, b.b.a.g.class, new SvgDecoder());
    }

    @Override
    public boolean a() {
        return false;
    }
}
