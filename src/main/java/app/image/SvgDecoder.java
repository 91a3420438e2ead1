package app.image;

import b.a.a.q.j;
import b.a.a.q.k;
import b.a.a.q.o.u;

import java.io.IOException;
import java.io.InputStream;

public final class SvgDecoder implements k<InputStream, b.b.a.g> {

    @Override
    public u<b.b.a.g> a(InputStream source, int width, int height, j options) throws IOException {
        // Any parse error surfaces as IOException. Width and height are not used.
        try {
            b.b.a.g svg = b.b.a.g.a(source);
            return new b.a.a.q.q.a_2<>(svg);
        } catch (b.b.a.j e) {
            throw new IOException("Cannot load SVG from stream", e);
        }
    }

    @Override
    public boolean a(InputStream source, j options) {
        return true;
    }
}
