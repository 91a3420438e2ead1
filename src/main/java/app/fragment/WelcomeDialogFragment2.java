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

public final class WelcomeDialogFragment2 extends android.support.v4.app.f {

    private HashMap viewCache;

    @Override public void N() {
        super.N();
        clearViewCache();
    }

    public void clearViewCache() {
        if (this.viewCache != null) this.viewCache.clear();
    }

    @Override
    public Dialog n(Bundle savedState) {
        Context ctx = this.k();
        if(ctx == null) {
            d.o.b.f.a();
            throw null;
        } else {
            android.support.v7.app.c_2.a_2 builder = new android.support.v7.app.c_2.a_2(ctx, R.style.PopupDialogTheme);
            CharSequence title = this.a(R.string.welcome_title);
            builder.b(title + " " + this.a(R.string.app_name) + "!");
            builder.a(R.string.welcome_message);
            builder.b(android.R.string.ok, NoOpClickListener.instance);
            builder.a(R.string.welcome_instructions, (DialogInterface.OnClickListener)(new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    Intent i = new Intent(WelcomeDialogFragment2.this.k(), InstructionActivity.class);
                    WelcomeDialogFragment2.this.a(i);
                }
            }));
            if (ViewUtilsKt.isKeyInstalled(this.e())) {
                builder.a(R.string.welcome_message);
            } else {
                builder.a(this.a(R.string.welcome_message) + this.a(R.string.upgrade_message));
            }

            android.support.v7.app.c_2 builder1 = builder.a();
            d.o.b.f.a(builder1, "builder.create()" );
            return builder1;
        }
    }
}
