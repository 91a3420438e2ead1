/*
 * Builds the welcome alert dialog: a title joining the welcome text and app name, a message, an OK
 * button that only dismisses, and an instructions button that opens InstructionActivity. An
 * upgrade note is appended to the message when ViewUtilsKt.isKeyInstalled reports false for the
 * hosting activity. The view cache is cleared whenever the fragment's view is destroyed.
 */
package app.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import app.ads.ViewUtilsKt;

import games.f2f.decked.activity.InstructionActivity;
import games.f2f.decked.done.R;

import java.util.HashMap;

public final class WelcomeDialogFragment2 extends android.support.v4.app.DialogFragment {

    private HashMap viewCache;

    @Override public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    public void clearViewCache() {
        if (this.viewCache != null) this.viewCache.clear();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedState) {
        Context ctx = this.getContext();
        // getContext is null when the fragment is not attached, and in that case this throws a
        // NullPointerException instead of building a dialog.
        if(ctx == null) {
            kotlin.jvm.internal.Intrinsics.throwNpe();
            throw null;
        } else {
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(ctx, R.style.PopupDialogTheme);
            CharSequence title = this.getString(R.string.welcome_title);
            // Yields a title such as "<welcome_title> <app_name>!", with a space between the two
            // parts and an exclamation mark after them.
            builder.setTitle(title + " " + this.getString(R.string.app_name) + "!");
            builder.setMessage(R.string.welcome_message);
            builder.setPositiveButton(android.R.string.ok, NoOpClickListener.instance);
            builder.setNegativeButton(R.string.welcome_instructions, (DialogInterface.OnClickListener)(new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    Intent i = new Intent(WelcomeDialogFragment2.this.getContext(), InstructionActivity.class);
                    WelcomeDialogFragment2.this.startActivity(i);
                }
            }));
            // Replaces the message set above; without the key, the upgrade text is appended
            // directly, with no separator.
            if (ViewUtilsKt.isKeyInstalled(this.getActivity())) {
                builder.setMessage(R.string.welcome_message);
            } else {
                builder.setMessage(this.getString(R.string.welcome_message) + this.getString(R.string.upgrade_message));
            }

            android.support.v7.app.AlertDialog builder1 = builder.create();
            kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(builder1, "builder.create()" );
            return builder1;
        }
    }
}
