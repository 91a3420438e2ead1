/*
 * ImageView subclass that exposes only the context constructor and serves as the base of
 * PlayerView.
 */
package games.f2f.decked.view;

import android.content.Context;
import android.widget.ImageView;

import org.jetbrains.annotations.NotNull;

public class BaseImageView extends ImageView {

    public BaseImageView(@NotNull Context context) {
        super(context);
    }
}
