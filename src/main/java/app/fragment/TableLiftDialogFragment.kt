/*
 * Lets the user pick how many cards to lift from source, and whether from its top, bottom or a
 * random place, then loads that move into tableView's current action. The caller sets tableView
 * and source before the dialog is shown. onCreateDialog inflates the layout, resets the choice to
 * one card from the top and routes clicks on its children to onSelectionClick, which either
 * updates the count or side, or builds the move and dismisses.
 */
package app.fragment

import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.RadioButton
import android.widget.TextView
import app.ads.applyAllChildren
import app.model.Location
import app.model.MoveStep
import app.resources.ResourceIds
import games.f2f.decked.done.R
import games.f2f.decked.view.TableView

class TableLiftDialogFragment : DialogFragment() {

    lateinit var tableView: TableView
    lateinit var source: Location
    private lateinit var selectionDialog: View
    /**
     * Kept between 1 and source.cards.size by the increment and decrement guards; lift_all sets it
     * straight to the card count.
     */
    private var liftCount = 1
    private var liftSide = Location.Place.TOP

    fun onSelectionClick(view: View) {
        if (view == selectionDialog.findViewById<RadioButton>(ResourceIds.lift_fromTop)) {
            liftSide = Location.Place.TOP
        }
        else if (view == selectionDialog.findViewById<RadioButton>(ResourceIds.lift_fromRandom)) {
            liftSide = Location.Place.RANDOM
        }
        else if (view == selectionDialog.findViewById<RadioButton>(ResourceIds.lift_fromBottom)) {
            liftSide = Location.Place.BOTTOM
        }
        else if (view == selectionDialog.findViewById<ImageButton>(ResourceIds.lift_increment)) {
            // With five cards in source, increment stops at 5 and decrement stops at 1.
            if (liftCount >= source.cards.size) return
            liftCount++
            selectionDialog.findViewById<TextView>(ResourceIds.lift_count)!!.text = liftCount.toString()
        }
        else if (view == selectionDialog.findViewById<ImageButton>(ResourceIds.lift_decrement)) {
            if (liftCount <= 1) return
            liftCount--
            selectionDialog.findViewById<TextView>(ResourceIds.lift_count)!!.text = liftCount.toString()
        }
        else if (view == selectionDialog.findViewById<Button>(ResourceIds.lift_all)) {
            liftCount = source.cards.size
            selectionDialog.findViewById<TextView>(ResourceIds.lift_count)!!.text = liftCount.toString()
        }
        else {
            // Any other child lifts the chosen cards from the source
            val action = tableView.action
            action.source = source
            // Cards come from source.copy(false), not from source itself, and each becomes one
            // MoveStep.
            source.copy(false).takeCards(liftCount, liftSide).forEach { card ->
                action.steps.add(MoveStep(card))
                // Detaches each card's view, since an Android view can have only one parent at a
                // time.
                card.view?.let { view ->
                    if (view.parent != null) {
                        (view.parent as ViewGroup).removeView(view)
                    }
                }
            }
            // Reverses the whole steps list: if takeCards returns c1, c2, c3, the steps end as c3,
            // c2, c1.
            action.steps.reverse()
            // Only card_lift also clears the target, zone, spread and coordinates and asks the
            // table to lay out again; other buttons leave them as they are.
            if (view == selectionDialog.findViewById<Button>(ResourceIds.card_lift)) {
                action.target = null
                action.zone = null
                action.visibility = Location.Visibility.NULL
                action.coordinates.set(0.0f, 0.0f)
                action.spread = null
                tableView.requestLayout()
            }
            dismiss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(context!!, R.style.PopupDialogTheme)
        selectionDialog = activity!!.layoutInflater.inflate(R.layout.dialog_selection, null)
        // Keeps the dialog's view in immersive full-screen mode with the navigation bar hidden.
        selectionDialog.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        builder.setView(selectionDialog)

        // Reset on each creation so every showing starts at one card from the top, with the top
        // radio button checked to match.
        liftCount = 1
        selectionDialog.findViewById<TextView>(ResourceIds.lift_count)!!.text = liftCount.toString()
        liftSide = Location.Place.TOP
        (selectionDialog.findViewById<View>(ResourceIds.lift_fromTop) as RadioButton).toggle()

        (selectionDialog as ViewGroup).applyAllChildren {
            it.setOnClickListener { v -> onSelectionClick(v) }
        }

        return builder.create()
    }
}
