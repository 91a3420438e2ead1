/*
 * Walks the user through four instruction pages, each pairing a screenshot with scrollable text.
 * currentPage drives everything. turnPage deactivates the current page indicator and moves by the
 * delta. It then either activates the new indicator and redraws the image and text, or, once the
 * page leaves 1 to 4, resets to 0 and finishes. Next and previous move by one, and onStart moves
 * by zero to redraw. Views are looked up through an id-keyed cache.
 */
package games.f2f.decked.activity;

import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources.ResourceIds;

import games.f2f.decked.done.R;

import java.util.HashMap;

public final class InstructionActivity extends AppCompatActivity {

    /**
     * Has no members. The static initializer below creates one instance and discards it.
     */
    public static final class Companion {
        private Companion() {
            super();
        }
    }

    static {
        new Companion();
    }

    /**
     * Holds 1 to 4 while a page is shown and 0 after the tour ends. onCreate sets it to 1 before
     * onStart calls turnPage(0).
     */
    private int currentPage;
    private final void turnPage(int delta) {
        // The old indicator is deactivated before the page changes, so only one indicator is left
        // activated.
        View currentView = this.currentPageView();
        if (currentView != null) {
            currentView.setActivated(false);
        }
        this.currentPage += delta;
        // The pages do not wrap. From page 4, Next gives 5, and from page 1, Previous gives 0, and
        // both close the activity.
        if (((this.currentPage > 4) || (this.currentPage < 1))) {
            this.currentPage = 0;
            this.finish();
        } else {
            View nextView = this.currentPageView();
            if (nextView != null) {
                nextView.setActivated(true);
            }
            this.showPage();
        }
    }

    /**
     * Maps the page number to its indicator view id. It returns null for any number outside 1 to
     * 4, which turnPage checks before changing activation.
     */
    private final View currentPageView() {
        int pageId;
        switch(this.currentPage) {
            case 1:
                pageId = ResourceIds.page1;
                break;
            case 2:
                pageId = ResourceIds.page2;
                break;
            case 3:
                pageId = ResourceIds.page3;
                break;
            case 4:
                pageId = ResourceIds.page4;
                break;
            default:
                return null;
        }
        return this.getView(pageId);
    }

    private final void showPage() {
        TextView topText = (TextView)this.getView(ResourceIds.topText);
        // A fresh ScrollingMovementMethod is attached on each redraw, letting long page text
        // scroll inside the TextView.
        topText.setMovementMethod(new ScrollingMovementMethod());
        switch(this.currentPage) {
            case 1:
                ((ImageView)this.getView(ResourceIds.screen)).setImageResource(R.drawable.home_screen);
                ((TextView)this.getView(ResourceIds.topText)).setText(R.string.instruction_page1);
                break;
            case 2:
                ((ImageView)this.getView(ResourceIds.screen)).setImageResource(R.drawable.order_deal);
                ((TextView)this.getView(ResourceIds.topText)).setText(R.string.instruction_page2);
                break;
            case 3:
                ((ImageView)this.getView(ResourceIds.screen)).setImageResource(R.drawable.dual_screen);
                ((TextView)this.getView(ResourceIds.topText)).setText(R.string.instruction_page3);
                break;
            case 4:
                ((ImageView)this.getView(ResourceIds.screen)).setImageResource(R.drawable.location_screen);
                ((TextView)this.getView(ResourceIds.topText)).setText(R.string.instruction_page4);
                break;
            default:
        }

    }

    private HashMap _$_findViewCache;

    /**
     * Checks the cache first, otherwise calls findViewById and stores the result. A null result is
     * stored too, but it reads back as a miss, so the next call looks it up again.
     */
    public View getView(int id){
        if (_$_findViewCache == null) _$_findViewCache = new HashMap();
        View view = (View)_$_findViewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            this._$_findViewCache.put(id, view);
        }
        return view;
    }

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        this.setContentView(R.layout.activity_instruction);
        // The first page. onStart then draws it through turnPage(0).
        this.currentPage = 1;
    }

    public final void onNext(View view) {
        this.turnPage(1);
    }

    public final void onPrevious(View view) {
        this.turnPage(-1);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ConstraintLayout layout = this.findViewById(R.id.instruction_layout);
        // immersive full-screen system UI flags
        layout.setSystemUiVisibility(4871);
        // A delta of zero keeps the page but activates its indicator and fills in the image and
        // text. Right after onCreate, this shows page one.
        this.turnPage(0);
    }

}
