/*
 * Home screen: it starts the game service, restores the player's saved name and shows the standard
 * pack. Every action that leads into a game first goes through prepareService. That saves the
 * typed name and gives the bound service a fresh player and the standard pack before the next
 * activity opens. The name is also saved on every pause. The location permission is requested on
 * each creation while it is not granted.
 */
package games.f2f.decked.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import app.fragment.PermissionDialogFragment;
import app.fragment.WelcomeDialogFragment;
import app.fragment.WelcomeDialogFragment2;
import app.image.ImageLoadingKt;
import app.model.PackSource;

import games.f2f.decked.done.R;
import games.f2f.decked.service.DeckedService;

public final class HomeActivity extends ServicedActivity {

    private PackSource packSource;

    @Override
    public void onConnected() {
        DeckedService service = prepareService();
        // prepareService reinitialises the service on every connection, and only then are the
        // player's avatar bytes drawn into avatarView.
        ImageLoadingKt.loadImageBytes(findViewById(R.id.avatarView), service.getMe().getAvatar(), false, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // started as well as bound, so the service outlives the switch between activities
        startService(new Intent(this, DeckedService.class));

        EditText editName = findViewById(R.id.editName);
        // The name is read from the private preferences file; until something is saved the field
        // starts empty.
        editName.setText(getSharedPreferences(getString(R.string.preference_file_key), MODE_PRIVATE)
                .getString(getString(R.string.name_key), ""));

        packSource = new PackSource("StandardPack", getResources(), R.raw.standardpack);
        // The pack is loaded before its thumbnail is taken and before prepareService hands it to
        // the service.
        packSource.load(this);
        FrameLayout packFrame = findViewById(R.id.packFrame);
        packFrame.addView(packSource.getThumbnail());

        // A null bundle means a first creation, so the welcome dialog does not reappear when the
        // activity is recreated.
        if (savedInstanceState == null) {
            new WelcomeDialogFragment2().show(getSupportFragmentManager(), "welcome");
        }
        // the Wi-Fi name needs the location permission
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result, as when the request is cancelled, shows nothing; only a refusal of the
        // first permission opens the dialog.
        if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            new PermissionDialogFragment().show(getSupportFragmentManager(), "permission");
        }
    }

    @Override
    protected void onPause() {
        saveName();
        super.onPause();
    }

    private void saveName() {
        EditText editName = findViewById(R.id.editName);
        // commit writes synchronously, so the name is stored before the service is prepared or the
        // activity moves on.
        getSharedPreferences(getString(R.string.preference_file_key), MODE_PRIVATE).edit()
                .putString(getString(R.string.name_key), editName.getText().toString()).commit();
    }

    // a fresh player (named as entered) and the standard pack, before each game
    private DeckedService prepareService() {
        // Saving first makes the preferences hold what is in editName now, when the service is
        // initialised.
        saveName();
        DeckedService service = getService();
        assert service != null;
        service.initializeService();
        service.updatePack(packSource);
        return service;
    }

    public final void onExaminePack(View view) {
        ExamineDialogFragment examine = new ExamineDialogFragment();
        examine.setPack(packSource.getPack());
        examine.show(getSupportFragmentManager(), "examine");
    }

    public final void onAnnounceTable(View view) {
        prepareService();
        startActivity(new Intent(this, AnnounceTableActivity.class));
    }

    public final void onJoinTable(View view) {
        prepareService();
        startActivity(new Intent(this, JoinTableActivity.class));
    }

    public final void onSolitaire(View view) {
        final DeckedService service = prepareService();
        // startGame blocks until dealing starts
        new Thread(service::startGame).start();
        // its OK opens GamePlayActivity
        new WelcomeDialogFragment().show(getSupportFragmentManager(), "solitaire");
    }

    public final void onInstructions(View view) {
        startActivity(new Intent(this, InstructionActivity.class));
    }

    public final void onUpgrade(View view) {
        prepareService();
        startActivity(new Intent(this, UpgradeActivity.class));
    }
}
