/*
 * Holds a name together with encoded image bytes and an optional ImageView that shows them. The
 * shared FACTORY produces default image bytes by loading a bundled drawable and re-encoding it as
 * PNG. If that first load throws, it decodes a PNG resource instead.
 */
package app.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import app.image.ImageLoadingKt;

import games.f2f.decked.done.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.io.ByteArrayOutputStream;

public class Avatar {

    /**
     * Single shared factory instance with no state of its own, used for loadDefaultAvatar.
     */
    public static final Avatar.AvatarFactory FACTORY = new AvatarFactory((DefaultConstructorMarker)null);
    private String name;
    /**
     * Never null, because the constructors and setter check it; an absent image is an empty array
     * rather than null.
     */
    private byte[] avatar;
    /**
     * May be null; nothing in this class requires a view to be attached.
     */
    private ImageView avatarView;

    public Avatar(String name, byte[] avatar, ImageView avatarView) {
        super();

        Intrinsics.checkParameterIsNotNull(name, "name");
        Intrinsics.checkParameterIsNotNull(avatar, "avatar");

        this.name = name;
        this.avatar = avatar;
        this.avatarView = avatarView;
    }

    public Avatar(String name, byte[] avatar) {
        this(name, avatar, null);
    }

    public Avatar(String name) {
        this(name, new byte[0], null);
    }

    public Avatar(String name, byte[] avatar, ImageView avatarView, int mask, DefaultConstructorMarker marker) {
        // Mask bit 2 replaces avatar with an empty array and bit 4 replaces the view with null, so
        // for example mask 6 behaves like Avatar(name).
        this(name, (mask & 2) != 0 ? new byte[0] : avatar, (mask & 4) != 0 ? null : avatarView);
    }

    public final void setAvatarView(ImageView avatarView) {
        this.avatarView = avatarView;
    }

    public final void setName(String name) {
        Intrinsics.checkParameterIsNotNull(name, "<set-?>");
        this.name = name;
    }

    public final void setAvatar(byte[] avatar) {
        Intrinsics.checkParameterIsNotNull(avatar, "<set-?>");
        this.avatar = avatar;
    }

    public final byte[] getAvatar() {
        return this.avatar;
    }

    public final String getName() {
        return this.name;
    }

    public final ImageView getAvatarView() {
        return this.avatarView;
    }

    public static final class AvatarFactory {
        private AvatarFactory() {
        }

        public AvatarFactory(DefaultConstructorMarker marker) {
            this();
        }

        public final byte[] loadDefaultAvatar(Context context) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Bitmap bmp;
            try {
                bmp = ImageLoadingKt.loadBitmap(context, R.drawable.avatar);
            } catch (Throwable e) {
                // Any Throwable from the loader, errors included, switches to decoding the PNG
                // resource directly through BitmapFactory.
                bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.avatar_png);
            }

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // The result is always PNG whatever the source format; PNG is lossless, so the quality
            // value 100 does not change the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] bytes = stream.toByteArray();
            Intrinsics.checkExpressionValueIsNotNull(bytes, "stream.toByteArray()");
            return bytes;
        }
    }
}
