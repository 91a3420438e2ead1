/*
 * Walks InstructionActivity's four pages with next and previous. It checks each page's text and
 * that only that page's dot is active, and that stepping past either end finishes the activity.
 */
package games.f2f.decked.activity;

import static games.f2f.decked.activity.Ui.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import games.f2f.decked.done.R;

@RunWith(RobolectricTestRunner.class)
public class InstructionActivityTest {

    /**
     * Page texts and dots are parallel arrays indexed by page number, 0 to 3.
     */
    private static final int[] TEXTS = {R.string.instruction_page1, R.string.instruction_page2, R.string.instruction_page3, R.string.instruction_page4};
    private static final int[] DOTS = {R.id.page1, R.id.page2, R.id.page3, R.id.page4};

    private static InstructionActivity open() {
        return Robolectric.buildActivity(InstructionActivity.class, new Intent(app(), InstructionActivity.class)).setup().get();
    }

    private static void assertPage(InstructionActivity activity, int page) {
        assertEquals(activity.getString(TEXTS[page]), ((TextView) activity.findViewById(R.id.topText)).getText().toString());
        // Exactly one dot, the one for the page shown, must be activated.
        for (int i = 0; i < 4; i++) assertEquals(i == page, activity.findViewById(DOTS[i]).isActivated());
    }

    @Test
    public void fourPagesForwardAndBackAndLeavingEitherEndCloses() {
        InstructionActivity forward = open();
        for (int page = 0; page < 4; page++) {
            assertPage(forward, page);
            assertFalse(forward.isFinishing());
            // The fourth click, made on the last page, must finish the activity rather than turn
            // the page.
            forward.findViewById(R.id.next).performClick();
        }
        assertTrue(forward.isFinishing());

        InstructionActivity back = open();
        back.findViewById(R.id.next).performClick();
        assertPage(back, 1);
        back.findViewById(R.id.previous).performClick();
        assertPage(back, 0);
        // Previous on the first page finishes the activity as well.
        back.findViewById(R.id.previous).performClick();
        assertTrue(back.isFinishing());
    }
}
