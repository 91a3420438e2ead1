/*
 * Every method ignores its Context, and nothing is kept, so loads never change a later show.
 */
package app.ads;

import android.content.Context;
import android.view.View;

import org.jetbrains.annotations.Nullable;

/**
 * Stand-in for the project's front to an ad service, which cannot be had here. It shows no ads:
 * banners give no view, the loads do nothing, and the back-press and gather-deck ads answer that
 * none was shown.
 */
public final class AdManager {

    /** No banner: the caller adds nothing. */
    @Nullable
    public View createBannerAd(Context context) {
        return null;
    }

    /** No medium rectangle: the caller adds nothing. */
    @Nullable
    public View createMediumRectangleAd(Context context) {
        return null;
    }

    public void loadBackPressedAd(Context context) {
    }

    /** No ad is shown, so the caller goes back itself. */
    public boolean showBackPressedAd(Context context) {
        return false;
    }

    public void loadGatherDeckAd(Context context) {
    }

    /** No ad is shown. */
    public boolean showGatherDeckAd(Context context) {
        return false;
    }
}
