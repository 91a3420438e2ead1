/*
 * Shows the upgrade screen. Confirming saves DEALER as the mode in private preferences, sets the
 * connected service to that mode, shows a thank-you toast with the player's name and closes.
 */
package games.f2f.decked.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import games.f2f.decked.done.R;
import games.f2f.decked.service.DeckedService;

public final class UpgradeActivity extends ServicedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade);
    }

    public final void onDoUpgrade(View view) {
        final SharedPreferences preferences = getSharedPreferences(getString(R.string.preference_file_key), MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(getString(R.string.mode_key), DeckedService.Mode.DEALER.name());
            // commit writes synchronously, so the mode is stored before the activity finishes.
            editor.commit();
            DeckedService service = getService();
            // The preference is written first, so the mode is saved even when no service is
            // connected.
            if (service != null) service.setMode(DeckedService.Mode.DEALER);
            Toast.makeText(this, getText(R.string.Upgrade_thanks).toString() +
                    getService().getMe().getName(), Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
