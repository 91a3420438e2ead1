/*
 * Builds a themed alert dialog for one pack. Its title is the pack label, and its message is the
 * examine text followed by the pack's credits. It has an OK button that only closes it. The pack
 * has to be set before the dialog is created.
 */
package games.f2f.decked.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import app.model.Pack;

import games.f2f.decked.done.R;

import java.util.HashMap;

public final class ExamineDialogFragment extends DialogFragment {

    /**
     * Read in onCreateDialog without a null check, so it has to be assigned, directly or through
     * setPack, before the dialog is shown.
     */
    public Pack pack;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.PopupDialogTheme);
        builder.setTitle(pack.getLabel());
        builder.setMessage(getString(R.string.examine_message) + pack.getCredits());

        builder.setPositiveButton(android.R.string.ok, EmptyClickListener.INSTANCE);

        return builder.create();
    }

    private HashMap _$_findViewCache;

    public final void setPack(Pack pack) {
        this.pack = pack;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearCachedViews();
    }

    /**
     * Clears the view cache only if it was ever created. It is called from onDestroyView.
     */
    public void clearCachedViews() {
        if (_$_findViewCache != null) _$_findViewCache.clear();
    }
}
