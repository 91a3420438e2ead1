/*
 * Shared single listener whose onClick does nothing, so a button using it only dismisses its
 * dialog.
 */
package app.fragment;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {

    public static final NoOpClickListener instance = new NoOpClickListener();

    private NoOpClickListener() {
        super();
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
