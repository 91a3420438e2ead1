/*
 * Shows the deals a participant can pick: a manual entry first, then the sorted keys of the seat's
 * pack locations. bindClient must be called after the view has been created, because it fills the
 * list through view and context. Tapping the manual entry recreates the DealActivity with a
 * "manual" extra. Tapping any other deal submits a DealAction and sets a flag, so a later refresh
 * moves the activity on to play.
 */
package app.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import app.model.DealAction
import games.f2f.decked.activity.DealActivity
import games.f2f.decked.done.R
import games.f2f.decked.service.Participant
import games.f2f.decked.service.Refreshable

class DealListFragment : Fragment(), Refreshable {

    /**
     * Set once a named deal has been submitted; refresh only moves on to play while it is true,
     * and nothing here resets it.
     */
    private var dealSelected: Boolean = false
    lateinit var client: Participant

    private fun selectDeal(parent: AdapterView<*>, position: Int) {
        val deal = parent.getItemAtPosition(position) as String

        // The manual entry submits nothing: it marks the activity's intent and recreates the
        // activity, so it starts again with the extra set.
        if (deal == getString(R.string.manual)) {
            val activity = activity as DealActivity
            activity.intent.putExtra("manual", true)
            activity.recreate()
        } else {
            client.submitAction(DealAction(deal))
            dealSelected = true
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_standard_deal, container, false)
    }

    fun bindClient(client: Participant) {
        this.client = client

        // the manual entry comes first, followed by the known deals
        val deals = mutableListOf(getString(R.string.manual))
        // Sorting keeps the list order stable between calls; seat and its pack locations must be
        // non-null, or this throws.
        deals.addAll(client.seat!!.pack.locations!!.keys.sorted())

        // view is only set after onCreateView has returned, so calling bindClient earlier throws
        // here.
        val listViewDeals = view!!.findViewById<ListView>(R.id.listViewDeals)!!
        listViewDeals.adapter = ArrayAdapter<String>(context!!, android.R.layout.simple_list_item_1, deals)
        listViewDeals.onItemClickListener = AdapterView.OnItemClickListener { parent, _, position, _ ->
            selectDeal(parent, position)
        }
    }

    override fun refresh() {
        if (dealSelected) {
            val activity = activity as DealActivity
            activity.onPlay(activity.findViewById<View>(R.id.fragment_container))
        }
    }
}
