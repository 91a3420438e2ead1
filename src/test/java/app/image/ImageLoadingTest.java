/*
 * Robolectric tests that load images through the ImageLoadingKt helpers into 100 × 150 views and
 * poll until Glide has set the expected drawable. One checks that a card SVG from the pack cache
 * becomes a picture. The other checks that avatar PNG bytes display, encode back, and crop to the
 * view's size.
 */
package app.image;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PictureDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import app.model.Avatar;
import app.model.PackSource;
import games.f2f.decked.Host;
import games.f2f.decked.done.R;
import games.f2f.decked.service.DeckedService;
import java.io.File;
import java.nio.file.Files;
import com.bumptech.glide.Glide;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageLoadingTest {

    @After
    public void tearDown() {
        // Resets Glide's singleton so each test starts with fresh caches and requests.
        Glide.tearDown();
    }

    private static ImageView sizedView(Context context) {
        ImageView view = new ImageView(context);
        // Fixed layout params give Glide a target size without a layout pass.
        view.setLayoutParams(new ViewGroup.LayoutParams(100, 150));
        return view;
    }

    private static <T extends Drawable> T await(ImageView view, Class<T> type) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            // Idling the main looper runs the callbacks that set the drawable; the short sleep
            // gives background decoding time, up to ten seconds in all.
            shadowOf(Looper.getMainLooper()).idle();
            Drawable drawable = view.getDrawable();
            if (drawable instanceof LayerDrawable)
                drawable = ((LayerDrawable) drawable).getDrawable(((LayerDrawable) drawable).getNumberOfLayers() - 1);
            if (type.isInstance(drawable)) return type.cast(drawable);
            Thread.sleep(20);
        }
        throw new AssertionError("no " + type.getSimpleName() + " but " + view.getDrawable());
    }

    @Test
    public void cardSvgFromThePackCacheLoadsAsAPicture() throws Exception {
        DeckedService service = Host.bindService();
        new PackSource("StandardPack", service.getResources(), R.raw.standardpack).loadPack();
        ImageView view = sizedView(service);
        // Relies on loadPack having written the pack's SVGs into the pack folder of the cache
        // directory.
        ImageLoadingKt.loadSvgOrImage(view, new File(new File(service.getCacheDir(), "pack"), "ace_of_spades.svg"), service);
        PictureDrawable picture = await(view, PictureDrawable.class);
        assertTrue(picture.getPicture().getWidth() > 0);
    }

    @Test
    public void avatarBitmapRoundTripsThroughGlide() throws Exception {
        Context context = Host.bindService();
        Bitmap avatar = ImageLoadingKt.loadBitmap(context, R.drawable.avatar);
        byte[] png = Avatar.FACTORY.loadDefaultAvatar(context);
        ImageView view = sizedView(context);
        ImageLoadingKt.loadImageBytes(view, png, false, context);
        Bitmap shown = await(view, BitmapDrawable.class).getBitmap();
        byte[] again = ImageLoadingKt.toPngBytes(view);
        Bitmap back = BitmapFactory.decodeByteArray(again, 0, again.length);
        assertEquals(shown.getWidth(), back.getWidth());
        assertEquals(shown.getHeight(), back.getHeight());
        // The centre pixel of the round-tripped image must equal that of the resource bitmap.
        assertEquals(avatar.getPixel(avatar.getWidth() / 2, avatar.getHeight() / 2), back.getPixel(back.getWidth() / 2, back.getHeight() / 2));

        File file = new File(context.getCacheDir(), "avatar.png");
        Files.write(file.toPath(), png);
        ImageView cropped = sizedView(context);
        ImageLoadingKt.loadImage(cropped, file, context);
        Bitmap crop = await(cropped, BitmapDrawable.class).getBitmap();
        // loadImage fits the picture to the 100 × 150 view exactly.
        assertEquals(100, crop.getWidth());
        assertEquals(150, crop.getHeight());
    }
}
