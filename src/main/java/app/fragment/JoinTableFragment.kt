/*
 * Shows the join screen. onViewCreated sets the instruction text. showWifiName fills in the wifi
 * label and places a medium rectangle ad between the instructions and the wifi label. refresh
 * rebinds the offer list, on the UI thread, to the peers of the hosting JoinTableActivity's
 * service client. A tap on an offer first replaces the instructions with a waiting message. After
 * a fade it passes the row position to joinTable. showWifiName and refresh both call requireView,
 * which throws IllegalStateException before onCreateView or after onDestroyView.
 */
package app.fragment

import android.content.Context
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import app.resources.ResourceIds
import app.ads.AdManager
import games.f2f.decked.activity.JoinTableActivity
import games.f2f.decked.done.R
import games.f2f.decked.service.Refreshable

/**
 * Lists the table offers held by the service's client. Tapping an offer joins that table.
 */
class JoinTableFragment : Fragment(), Refreshable {

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_join_table, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<TextView>(ResourceIds.joinInstructions)!!.text = getString(R.string.join_instruction)
    }

    fun showWifiName(wifiName: String?) {
        // A null wifiName shows as empty text.
        requireView().findViewById<TextView>(ResourceIds.wifiName)!!.text = wifiName
        val params = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
        // The start and end constraints centre the ad horizontally. The top and bottom constraints
        // place it between joinInstructions and wifiLabel. Each call that gets a non-null ad adds
        // another one, and the root must be a ConstraintLayout.
        params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
        params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        params.topToBottom = R.id.joinInstructions
        params.bottomToTop = R.id.wifiLabel
        AdManager().createMediumRectangleAd(activity as Context)?.let { (this.view as ConstraintLayout).addView(it, params) }
    }

    override fun refresh() {
        Log.i("JoinTableFragment", "update candidates")

        (context as AppCompatActivity).runOnUiThread {
            // The host must be a JoinTableActivity with a non-null service. The adapter wraps the
            // client's candidates list directly.
            val adapter = ArrayAdapter(activity!!, android.R.layout.simple_list_item_1, (activity!! as JoinTableActivity).service!!.getClient().peers)

            requireView().findViewById<ListView>(ResourceIds.listViewOffers)!!.adapter = adapter
            requireView().findViewById<ListView>(ResourceIds.listViewOffers)!!.onItemClickListener = AdapterView.OnItemClickListener { adapterView, view, position, id ->
                val offerIndex = position
                // The waiting text appears at once, before the 500 ms fade ends and before
                // joinTable runs.
                requireView().findViewById<TextView>(ResourceIds.joinInstructions)!!.text = getString(R.string.waitingText)
                view.animate().setDuration(500).alpha(0f).withEndAction {
                    // The alpha goes back to 1 because the list may reuse this row view for
                    // another offer.
                    view.alpha = 1f
                    (activity!! as JoinTableActivity).joinTable(offerIndex)
                }
            }
        }
    }

    companion object
}
