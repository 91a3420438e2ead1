package app.image;

import android.graphics.Bitmap;

import b.a.a.j;
import b.a.a.q.m;
import b.a.a.q.q.c.k;

/**
 * These overrides narrow each return type so chained option calls keep the ImageOptions type. Each
 * cast throws ClassCastException if the superclass returns another type.
 */
public final class ImageOptions extends b.a.a.u.e implements Cloneable {

    @Override
    public final ImageOptions H() {
        // Unlike the other overrides, this one drops the superclass result and returns this
        // instance.
        super.H();
        return this;
    }

    @Override
    public final ImageOptions I() {
        return (ImageOptions) super.I();
    }

    @Override
    public final ImageOptions J() {
        return (ImageOptions) super.J();
    }

    @Override
    public final ImageOptions K() {
        return (ImageOptions) super.K();
    }

    @Override
    public final ImageOptions a(float f) {
        return (ImageOptions) super.a(f);
    }

    @Override
    public final ImageOptions a(int i) {
        return (ImageOptions) super.a(i);
    }

    @Override
    public final ImageOptions a(int first, int second) {
        return (ImageOptions) super.a(first, second);
    }

    @Override
    public final ImageOptions a(j value) {
        return (ImageOptions) super.a(value);
    }

    @Override
    public final ImageOptions a(b.a.a.q.h key) {
        return (ImageOptions) super.a(key);
    }

    @Override
    public final <T> ImageOptions a(b.a.a.q.i<T> key, T value) {
        return (ImageOptions) super.a(key, value);
    }

    @Override
    public final ImageOptions a(m<Bitmap> transformation) {
        return (ImageOptions) super.a(transformation);
    }

    @Override
    public final ImageOptions a(b.a.a.q.o.i value) {
        return (ImageOptions) super.a(value);
    }

    @Override
    public final ImageOptions a(k value) {
        return (ImageOptions) super.a(value);
    }

    @Override
    public final ImageOptions a(b.a.a.u.e other) {
        return (ImageOptions) super.a(other);
    }

    @Override
    public final ImageOptions a(Class<?> cls) {
        return (ImageOptions) super.a(cls);
    }

    @Override
    public final ImageOptions a(boolean z) {
        return (ImageOptions) super.a(z);
    }

    @Override
    public final ImageOptions b(int i) {
        return (ImageOptions) super.b(i);
    }

    @Override
    public final ImageOptions b(boolean z) {
        return (ImageOptions) super.b(z);
    }

    /**
     * The cast narrows the superclass copy so callers get an ImageOptions without casting.
     */
    @Override
    public final ImageOptions clone() {
        return (ImageOptions) super.clone();
    }

    @Override
    public final ImageOptions d() {
        return (ImageOptions) super.d();
    }

    @Override
    public final ImageOptions e() {
        return (ImageOptions) super.e();
    }
}
