/*
 * Drives HomeActivity against a bound service through several paths. The welcome dialog leads to
 * the instructions, and tapping the pack examines it. Each button opens its screen. A refused
 * location permission leads to the app settings. The upgrade screen switches the service to dealer
 * mode. Solitaire must deal seven lanes of one to seven cards. Activities started by a screen are
 * built by hand from their intents, because Robolectric only records them.
 */
package games.f2f.decked.activity;

import static games.f2f.decked.activity.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.model.CardAttributes;
import app.model.Game;
import app.model.Location;
import app.model.Pack;
import app.model.PackSource;
import games.f2f.decked.Host;
import games.f2f.decked.done.R;
import games.f2f.decked.service.DeckedService;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void homeShowsWelcomePackAndNameAndOpensEachScreen() throws Exception {
        // The service is bound before home starts, so the activity binds to this instance and the
        // test can inspect it.
        DeckedService service = Host.bindService();
        HomeActivity home = home("Ann");
        AlertDialog welcome = dialog(home, "welcome");
        assertTrue(text(welcome, android.R.id.message).endsWith(home.getString(R.string.upgrade_message)));
        // The negative button of the welcome dialog opens the instructions instead of just
        // closing.
        welcome.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        started(InstructionActivity.class);

        FrameLayout frame = home.findViewById(R.id.packFrame);
        // The pack image is filled in later, so the test waits until the frame's first child has a
        // drawable before clicking.
        until(() -> ((ImageView) frame.getChildAt(0)).getDrawable() != null);
        frame.performClick();
        // A separate PackSource loads the same raw pack, so the dialog can be compared with what
        // the pack itself reports.
        PackSource source = new PackSource("StandardPack", home.getResources(), R.raw.standardpack);
        source.load(home);
        Pack pack = source.getPack();
        AlertDialog examine = dialog(home, "examine");
        assertEquals(pack.getLabel(), text(examine, R.id.alertTitle));
        // The examine message is the fixed text followed directly by the pack's credits.
        assertEquals(home.getString(R.string.examine_message) + pack.getCredits(), text(examine, android.R.id.message));

        open(home, R.id.announceTableButton, AnnounceTableActivity.class);
        // Opening the table screen saves the name under name_key and gives it to the service's own
        // avatar.
        assertEquals("Ann", prefs().getString(home.getString(R.string.name_key), null));
        assertEquals("Ann", service.getMe().getName());
        open(home, R.id.joinTableButton, JoinTableActivity.class);
        open(home, R.id.instructionsButton, InstructionActivity.class);
        open(home, R.id.upgrade, UpgradeActivity.class);
    }

    @Test
    public void refusedLocationIsExplainedAndOpensTheAppSettings() throws Exception {
        Host.bindService();
        HomeActivity home = home("Ann");
        String location = Manifest.permission.ACCESS_FINE_LOCATION;
        // Home asks for fine location when it starts; the test answers with a denial for request
        // code 0 by calling the result callback itself.
        assertEquals(location, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        home.onRequestPermissionsResult(0, new String[] {location}, new int[] {PackageManager.PERMISSION_DENIED});
        dialog(home, "permission").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent points at this app's details page through a "package:" URI.
        assertEquals("package:" + home.getPackageName(), settings.getDataString());
    }

    @Test
    public void upgradeStoresDealerModeThanksByNameAndCloses() throws Exception {
        String modeKey = app().getString(R.string.mode_key);
        // Mode is stored as PLAYER before the service is created, so DEALER afterwards can only
        // come from the upgrade button.
        prefs().edit().putString(modeKey, "PLAYER").commit();
        DeckedService service = Host.bindService();
        UpgradeActivity upgrade = open(home("Ann"), R.id.upgrade, UpgradeActivity.class);
        upgrade.findViewById(R.id.button).performClick();
        assertEquals("DEALER", prefs().getString(modeKey, null));
        assertEquals(DeckedService.Mode.DEALER, service.getMode());
        // The toast is the thanks text with the player's name appended.
        assertEquals(upgrade.getString(R.string.Upgrade_thanks) + "Ann", ShadowToast.getTextOfLatestToast());
        assertTrue(upgrade.isFinishing());
    }

    @Test
    public void solitaireOpensPlayWithSevenLanesAndBackGoesHome() throws Exception {
        DeckedService service = Host.bindService();
        HomeActivity home = home("Ann");
        home.findViewById(R.id.solitaireButton).performClick();
        AlertDialog welcome = dialog(home, "solitaire");
        CharSequence message = ((TextView) welcome.findViewById(android.R.id.message)).getText();
        // The solitaire message must carry exactly one link.
        assertEquals(1, ((Spanned) message).getSpans(0, message.length(), URLSpan.class).length);
        welcome.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent intent = started(GamePlayActivity.class);
        // The test waits until the client has a seat whose text reads "playing" before it opens
        // the play screen.
        until(() -> service.getClient().getSeat() != null && "playing".equals(service.getClient().getSeat().getText()));
        // Robolectric only records started activities, so GamePlayActivity is built from the
        // recorded intent.
        GamePlayActivity play = Robolectric.buildActivity(GamePlayActivity.class, intent).setup().get();
        idle();
        Game game = play.getService().getClient().getSeat();
        List<Integer> lanes = new ArrayList<>();
        for (Location location : game.getLocations()) {
            // Only locations labelled l1 to l7 count as lanes; any others are skipped.
            if (!location.getLabel().matches("l[1-7]")) continue;
            lanes.add(location.getCardCount());
            // The top card of each lane, the last in its list, must lie face up.
            assertTrue(location.getCards().get(location.getCardCount() - 1).getAttributes().hasFace(CardAttributes.Face.UP));
        }
        // Lanes appear in label order, holding one to seven cards.
        assertEquals(List.of(1, 2, 3, 4, 5, 6, 7), lanes);

        play.onBackPressed();
        Intent back = started(HomeActivity.class);
        // Going back starts home with FLAG_ACTIVITY_CLEAR_TOP and finishes the play screen.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(play.isFinishing());
    }
}
