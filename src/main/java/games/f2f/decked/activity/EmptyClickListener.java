/*
 * A single shared do-nothing click handler for dialog buttons that should only close the dialog.
 */
package games.f2f.decked.activity;

import android.content.DialogInterface;

final class EmptyClickListener implements DialogInterface.OnClickListener {

    public static final EmptyClickListener INSTANCE = new EmptyClickListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
