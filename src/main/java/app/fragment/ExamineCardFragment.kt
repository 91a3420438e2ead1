/*
 * Runs a dialog that shows the cards of the player's hand one at a time in an ExamineCardView.
 * onViewCreated finds the HandView in the host GamePlayActivity's play fragment. It loads that
 * hand's cards and the starting cardIndex into the card view, then fills a spinner with the card
 * labels. Three things change the shown card: picking a label in the spinner, the next and
 * previous buttons, and touch gestures. Touches reach the gesture detector first, and any it
 * leaves unhandled go to the card view. cardIndex must be set before the view is created.
 */
package app.fragment

import android.content.Context
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.content.ContextCompat
import android.view.GestureDetector
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageButton
import android.widget.Spinner
import android.widget.TextView
import app.resources.ResourceIds
import app.model.Location
import app.model.Pack
import games.f2f.decked.activity.GamePlayActivity
import games.f2f.decked.done.R
import games.f2f.decked.view.ExamineCardView
import games.f2f.decked.view.HandView

class ExamineCardFragment : DialogFragment() {
    /**
     * Bound in onViewCreated. The spinner, the buttons and handleTouch all work through this view.
     */
    lateinit var examineCardView: ExamineCardView
    /**
     * Comes from the HandView's theHand, which must be non-null.
     */
    lateinit var hand : Location

    private lateinit var gesture: GestureDetector

    /**
     * Styles only the closed spinner view: centred, size 20 text in the accent colour. Dropdown
     * rows come from getDropDownView, which is not overridden, so they keep the default look.
     */
    private class CardSpinnerAdapter(spinner: Spinner, context: Context, resource: Int, list: List<String>, fragment: ExamineCardFragment, items: List<String>)
        : ArrayAdapter<String>(context, resource, list) {

        override fun getView(position: Int, view: View?, parent: ViewGroup): View {
            val v = super.getView(position, view, parent) as TextView
                v.gravity = Gravity.CENTER
                v.setTextSize(20f)
                v.setTextColor(ContextCompat.getColor(context, R.color.colorAccent))
            return v
        }
    }


    /**
     * The starting card position, copied into examineCardView.index in onViewCreated. It stays -1
     * unless the caller sets it first.
     */
    var cardIndex = -1

    /**
     * The card width and height are copied from the first card's startX and scale. An empty hand
     * therefore throws NoSuchElementException here.
     */
    private fun updateExamineCard(cards: ArrayList<Pack.Card>, index: Int) {
        examineCardView.contents = cards
        examineCardView.index = index
        examineCardView.cardWidth = hand.cards.first().card.startX
        examineCardView.cardHeight = hand.cards.first().card.scale
    }

    private fun setupCardSpinner(items: List<String>) {
        // Uses view!!, so this must run after onCreateView has returned a view.
        val spinner = view!!.findViewById<Spinner>(ResourceIds.cardSpinner)!!

        // Creating adapter for spinner
        val dataAdapter = CardSpinnerAdapter(spinner, spinner.context, android.R.layout.simple_list_item_1, items, this, items)

        // attaching data adapter to spinner
        spinner.adapter = dataAdapter

        // Spinner click listener
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // The labels are built from hand.cards in the same order as the card list, so a
            // spinner position equals a card index. Blank labels leave the shown card unchanged.
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val item = parent?.getItemAtPosition(position) as String
                if (!item.isBlank()) {
                    examineCardView.index = position
                    examineCardView.showCard()
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.activity_examine_card, container, false)
        // dialog.window must be non-null, which holds when the fragment is shown as a dialog.
        // FILL_HORIZONTAL asks the window to span the screen width.
        val window = dialog.window!!
        val params = window.attributes
        params.gravity = Gravity.FILL_HORIZONTAL

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        examineCardView = view.findViewById(R.id.examineCardView)!!

        // The listener is an inner class of the card view, so detected gestures act directly on
        // that view.
        val detectorListener = examineCardView.GestureListener()
        gesture = GestureDetector(context, detectorListener)

        // The host must be a GamePlayActivity whose playFragment already has a view containing the
        // hand view. Otherwise the cast or requireView throws.
        val handView = (activity as GamePlayActivity).playFragment.requireView().findViewById<HandView>(ResourceIds.handView)!!
        hand = handView.theHand!!

        updateExamineCard(hand.cards.map { it.card } as ArrayList<Pack.Card>, cardIndex)
        val labels = hand.cards.map { it.card.label }
        setupCardSpinner(labels)

        // Next and previous pass opposite flags to moveIndex. ExamineCardView decides which way
        // each flag steps.
        view.findViewById<ImageButton>(ResourceIds.next)!!.setOnClickListener( object : View.OnClickListener {
            override fun onClick(view_: View?) {
                examineCardView.moveIndex(false)
            }
        })

        view.findViewById<ImageButton>(ResourceIds.previous)!!.setOnClickListener( object : View.OnClickListener {
            override fun onClick(view_: View?) {
                examineCardView.moveIndex(true)
            }
        })

        // Touches on the dialog's root view go through handleTouch.
        view.setOnTouchListener( object: View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                return handleTouch(event)
            }
        })

        // Runs last, after the cards, the index and the size fields are set, so the first card is
        // drawn from the complete state.
        examineCardView.showCard()
    }

    // The gesture detector gets the event first; unhandled events go to the card view
    fun handleTouch(event: MotionEvent?): Boolean {
        // A null event throws here.
        val handled =  gesture.onTouchEvent(event!!)
        if (!handled) {
            return examineCardView.handleTouch(event)
        }
        return handled
    }

    companion object
}
