/*
 * Checks that the standard pack, shipped as a zipped raw resource, parses into the same pack that
 * StandardPack builds in code. manifest() pulls the manifest entry out of that zip. The parser
 * tests read it directly, while the PackSource test goes through a bound service that also unpacks
 * the zip into the cache directory. assertStandard is the shared comparison every path ends with.
 */
package app.model;

import static org.junit.Assert.*;

import android.content.Context;
import games.f2f.decked.Host;
import games.f2f.decked.done.R;
import games.f2f.decked.service.DeckedService;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PackTest {

    static byte[] manifest() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The zip is read as a stream, entry by entry, so the manifest can sit anywhere in it;
        // try-with-resources closes the stream both on return and on failure.
        try (ZipInputStream zip = new ZipInputStream(context.getResources().openRawResource(R.raw.standardpack))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                if (entry.getName().equals("manifest")) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    // read returns -1 at the end of the current entry, so the copy stops there
                    // even though other entries may follow.
                    for (int n; (n = zip.read(buffer)) > 0; ) out.write(buffer, 0, n);
                    return out.toByteArray();
                }
            }
        }
        // Reached only when the zip holds no entry named exactly "manifest".
        throw new AssertionError("no manifest");
    }

    static void assertStandard(Pack pack) {
        Pack standard = new StandardPack();
        assertEquals(standard.getLabel(), pack.getLabel());
        assertEquals(standard.getCredits(), pack.getCredits());
        // A delta of 0 makes the float comparisons exact.
        assertEquals(standard.getStartX(), pack.getStartX(), 0f);
        assertEquals(standard.getScale(), pack.getScale(), 0f);
        assertEquals(standard.getGraphics(), pack.getGraphics());
        assertEquals(standard.getCards().size(), pack.getCards().size());
        for (Pack.Card card : standard.getCards()) {
            // Cards are looked up by index, not by list position, so the two packs may order their
            // card lists differently; only the counts must agree.
            Pack.Card read = pack.getCard(card.getIndex());
            assertEquals(card.getLabel(), read.getLabel());
            assertEquals(card.getFrontName(), read.getFrontName());
            assertEquals(card.getBackName(), read.getBackName());
        }
        // Comparing the key sets as strings also checks that both maps iterate their groups in the
        // same order.
        assertEquals(standard.getCardIndexes().keySet().toString(), pack.getCardIndexes().keySet().toString());
        // Each group name is passed as the failure message, so a mismatch names the group whose
        // index array differs.
        standard.getCardIndexes().forEach((group, cards) -> assertArrayEquals(group, cards, pack.getCardIndexes().get(group)));
    }

    @Test
    public void parserReadsTheShippedManifestAsTheStandardPack() throws Exception {
        Pack pack = Pack.PARSER.parse(manifest());
        assertStandard(pack);
        // Each named deal maps to the location snapshots it starts with; the deal without jokers
        // is a single DECK location.
        List<MoveSnapshot> deal = pack.getLocations().get("deck without jokers");
        assertEquals(1, deal.size());
        assertEquals("theDeck", deal.get(0).getLabel());
        assertEquals(Location.Visibility.DECK, deal.get(0).getVisibility());
        assertEquals(52, deal.get(0).getContents().size());
        assertEquals("DN", deal.get(0).getContents().get(51).getAttributes().toString());
        // The deal with jokers holds 54 cards against the 52 of the other.
        assertEquals(54, pack.getLocations().get("deck with jokers").get(0).getContents().size());
        assertNotEquals(deal.get(0).getContents().get(51).getAttributes(), null);
        Pack other = Pack.PARSER.parse(manifest());
        // The second parse is given the first parse's card list, so the equality below rests on
        // everything else; removing one location must then break it.
        other.setCards(pack.getCards());
        assertEquals(pack, other);
        other.getLocations().remove("deck with jokers");
        assertNotEquals(pack, other);
    }

    @Test
    public void packSourceLoadsAndUnpacksTheStandardPack() throws Exception {
        DeckedService service = Host.bindService();
        PackSource source = new PackSource("StandardPack", service.getResources(), R.raw.standardpack);
        source.load(service);
        assertStandard(source.getPack());
        Pack unpacked = source.loadPack();
        assertEquals("StandardPack", unpacked.getFileName());
        assertStandard(unpacked);
        // Loading also leaves the zip's files unpacked in a "pack" folder under the service's
        // cache directory.
        File cache = new File(service.getCacheDir(), "pack");
        assertTrue(new File(cache, "ace_of_spades.svg").length() > 0);
        assertTrue(new File(cache, "manifest").exists());
    }

    @Test
    public void truncatedManifestIsRejected() throws Exception {
        byte[] whole = manifest();
        // Keeping half the bytes cuts the manifest partway; any RuntimeException from the parser
        // counts as rejection.
        byte[] cut = Arrays.copyOf(whole, whole.length / 2);
        assertThrows(RuntimeException.class, () -> Pack.PARSER.parse(cut));
    }
}
