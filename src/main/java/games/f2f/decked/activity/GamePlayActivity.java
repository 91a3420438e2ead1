package games.f2f.decked.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;

import app.ads.AdManager;
import app.fragment.PanelFragment;

import games.f2f.decked.done.R;
import games.f2f.decked.service.ClientSession;
import games.f2f.decked.service.DeckedService;

public final class GamePlayActivity extends ServicedActivity {

    private final PanelFragment playFragment = new PanelFragment();
    private final AdManager exitHandler = new AdManager();

    @Override
    public void onConnected() {
        DeckedService service = getService();
        if (service != null) {
            // wait until the game has started
            while (!service.getController().isPlaying()) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    throw rethrow(e);
                }
            }

            playFragment.bindClient(service.getController(), false);
            service.getController().setListener(playFragment);

            exitHandler.loadBackPressedAd(this);
        }
        playFragment.refresh();
    }

    public final PanelFragment getPlayFragment() {
        return playFragment;
    }

    @Override
    public void onBackPressed() {
        if (!exitHandler.showBackPressedAd(this)) {
            super.onBackPressed();
        }

    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.activity_fragment_container);
        FragmentTransaction ft;
        ft = d().a();
        ft.a(R.id.fragment_container, playFragment);
        ft.a();
    }

    @Override
    protected void onPause() {
        DeckedService service = getService();
        if (service != null) {
            ClientSession client = service.getController();
            if (client != null) client.setListener(null);
        }
        if (playFragment.getExamineFragment().J())
            playFragment.getExamineFragment().e0();
        FragmentTransaction ft;
        ft = d().a();
        ft.b(playFragment);
        ft.a();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        FrameLayout layout = findViewById(R.id.fragment_container);
        // immersive full-screen system UI flags
        layout.setSystemUiVisibility(4871);

        FragmentTransaction ft;
        ft = d().a();
        ft.a(playFragment);
        ft.a();
    }

    public final void onBackPressedDefault() {
        super.onBackPressed();
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
