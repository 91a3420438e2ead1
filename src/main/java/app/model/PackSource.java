/*
 * Points at a zipped pack held either in a file or in a raw app resource. openStream uses the file
 * when one is set and the resource id otherwise. load scans the archive, parsing a "manifest"
 * entry into pack and loading each entry whose name starts with "thumbnail" into a new ImageView.
 * loadPack instead hands a fresh stream to DeckedService for unpacking. getPack and getThumbnail
 * throw until load has filled the matching field, and checked I/O exceptions are rethrown
 * unchanged without being declared.
 */
package app.model;

import android.content.Context;
import android.content.res.Resources;
import android.widget.ImageView;

import app.image.ImageLoadingKt;

import games.f2f.decked.service.DeckedService;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class PackSource {

    static {
        new PackSource.Companion((DefaultConstructorMarker)null);
    }
    /**
     * Null for resource-backed sources, which is how openStream chooses between the file and the
     * resource.
     */
    private final File file;
    private final String packName;
    public ImageView thumbnail;
    public Pack pack;
    private Resources resources;
    private int resourceId;

    public final Pack getPack() {
        Pack result = this.pack;
        if (result == null) {
            Intrinsics.throwUninitializedPropertyAccessException("pack");
        }

        return result;
    }

    public final void load(Context context) {
        // try-with-resources closes the zip stream, and with it the opened source stream, whether
        // the loop finishes or throws.
        try (ZipInputStream zis = new ZipInputStream(this.openStream())) {
            Intrinsics.checkParameterIsNotNull(context, "context");

            ZipEntry entry;
            while((entry = zis.getNextEntry()) != null) {
                String name = entry.getName();
                Intrinsics.checkExpressionValueIsNotNull(name, "entry.name");
                // Only the manifest and thumbnail entries are buffered; other entries are passed
                // over by closeEntry.
                if (Intrinsics.areEqual(name, "manifest") || StringsKt.startsWith(name, "thumbnail", false)) {
                    ByteArrayOutputStream baOS = new ByteArrayOutputStream();
                    byte[] bytes = new byte[1024];

                    int bytesRead;
                    // read returns -1 at the end of the current entry, so each entry is copied in
                    // 1024-byte pieces.
                    while((bytesRead = zis.read(bytes)) > 0) {
                        baOS.write(bytes, 0, bytesRead);
                    }

                    if (Intrinsics.areEqual(entry.getName(), "manifest")) {
                        Pack.PackParser parser = Pack.PARSER;
                        byte[] manifest = baOS.toByteArray();
                        Intrinsics.checkExpressionValueIsNotNull(manifest, "baOS.toByteArray()");
                        // If the archive holds several manifest entries, the last one parsed
                        // replaces pack; likewise each thumbnail entry replaces the previous
                        // ImageView.
                        this.pack = parser.parse(manifest);
                    } else {
                        name = entry.getName();
                        Intrinsics.checkExpressionValueIsNotNull(name, "entry.name");
                        if (StringsKt.startsWith(name, "thumbnail", false)) {
                            this.thumbnail = new ImageView(context);
                            ImageView thumbnailView = this.thumbnail;
                            if (thumbnailView == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("thumbnail");
                            }

                            byte[] imageBytes = baOS.toByteArray();
                            Intrinsics.checkExpressionValueIsNotNull(imageBytes, "baOS.toByteArray()");
                            name = entry.getName();
                            Intrinsics.checkExpressionValueIsNotNull(name, "entry.name");
                            // The flag passed is whether the entry name ends in ".svg", compared
                            // case-sensitively.
                            ImageLoadingKt.loadImageBytes(thumbnailView, imageBytes, StringsKt.endsWith(name, ".svg", false), context);
                        }
                    }
                }

                zis.closeEntry();
            }
        } catch (Throwable thrown) {
            // sneakyThrow never returns; the throw keyword only satisfies Java's flow rules.
            throw sneakyThrow(thrown);
        }
    }

    public final String getPackName() {
        return this.packName;
    }

    public final ImageView getThumbnail() {
        ImageView result = this.thumbnail;
        if (result == null) {
            Intrinsics.throwUninitializedPropertyAccessException("thumbnail");
        }

        return result;
    }

    public final InputStream openStream() {
        try {
            InputStream is;
            if (this.file != null) {
                is = new FileInputStream(this.file);
            } else {
                Resources res = this.resources;
                if (res == null) {
                    // Reached when neither a file nor resources was given, for example
                    // PackSource(name, null) built with the file constructor.
                    Intrinsics.throwNpe();
                }

                is = res.openRawResource(this.resourceId);
                Intrinsics.checkExpressionValueIsNotNull(is, "resources!!.openRawResource(resourceId)");
            }

            return is;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final Pack loadPack() {
        // Opens a new stream on every call, independent of any earlier load.
        return DeckedService.Companion.unpack(this.packName, new ZipInputStream(this.openStream()));
    }

    public PackSource(String packName, Resources resources, int resourceId) {
        // Passes a null file so openStream takes the resource path; resources and the id are
        // assigned after the delegated constructor runs.
        this(packName, null);
        Intrinsics.checkParameterIsNotNull(packName, "packName");
        Intrinsics.checkParameterIsNotNull(resources, "resources");
        this.resources = resources;
        this.resourceId = resourceId;
    }

    public PackSource(String packName, File file) {
        super();
        Intrinsics.checkParameterIsNotNull(packName, "packName");
        this.packName = packName;
        this.file = file;
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original Throwable is thrown as is, checked
        // or not, and the declared return is never reached.
        throw (T) thrown;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
