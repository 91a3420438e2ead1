/*
 * Shows a list of seats split into three lists by role: players, watchers and candidates with no
 * role. onCreateView picks a portrait or landscape layout from the display rotation and binds the
 * three lists. showCandidates stores the seats, shows the wifi name and inserts a banner ad. It
 * must run before refresh. refresh rebuilds all three lists on the UI thread. Tapping a row fades
 * it out, moves the seat to the next role in the cycle NONE to PLAY to WATCH to NONE, and calls
 * refresh again.
 */
package app.fragment

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import app.ads.AdManager
import games.f2f.decked.done.R
import games.f2f.decked.service.Refreshable
import games.f2f.decked.service.Seat

class AnnounceTableFragment : Fragment(), Refreshable {
    /**
     * Bound in onCreateView and used by refresh, so refresh needs the view to exist.
     */
    private lateinit var listViewCandidates: ListView
    private lateinit var listViewWatchers: ListView
    private lateinit var listViewPlayers: ListView

    /**
     * Set only by showCandidates. Calling refresh before that throws
     * UninitializedPropertyAccessException. Taps change the roles of these Seat objects in place,
     * so the list itself never changes.
     */
    private lateinit var candidates: List<Seat>

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val wm = context!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay

        // Rotations 0 and 180 use the portrait layout, and 90 and 270 use the landscape layout.
        val layout = when(display.rotation) {
            Surface.ROTATION_0, Surface.ROTATION_180 -> R.layout.fragment_announce_table_portrait
            Surface.ROTATION_90, Surface.ROTATION_270 -> R.layout.fragment_announce_table_landscape
            else -> throw Error("How did I get here?")
        }

        val view = inflater.inflate(layout, container, false)
        listViewPlayers = view.findViewById(R.id.listViewPlayers)!!
        listViewWatchers = view.findViewById(R.id.listViewWatchers)!!
        listViewCandidates = view.findViewById(R.id.listViewCandidates)!!

        return view
    }

    fun showCandidates(candidates: List<Seat>, wifiName: String?) {
        this.candidates = candidates

        // If the view is not created yet, or the layout has no wifiName text view, the name is
        // skipped without error.
        view?.findViewById<TextView>(R.id.wifiName)?.let { it.text = wifiName }

        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        // The ad goes in at child index 0, so it sits above the other children. The root view must
        // be a LinearLayout. Each call that gets a non-null ad adds one more banner.
        AdManager().createBannerAd(activity as Context)?.let { (view as LinearLayout).addView(it, 0, params) }
    }

    override fun refresh() {
        (context as AppCompatActivity).runOnUiThread {
            // Each adapter filters the shared candidates list by role. Changing a seat's role and
            // refreshing moves that seat from one list to another.
            listViewPlayers.adapter = ArrayAdapter(activity!!, android.R.layout.simple_list_item_1, candidates.filter { it.role == Seat.Role.PLAY })
            listViewPlayers.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
                val candidate = parent.getItemAtPosition(position) as Seat
                // After a 500 ms fade the row's alpha goes back to 1, because the adapter may
                // reuse that row view. The seat then moves from PLAY to WATCH.
                view.animate().setDuration(500).alpha(0f).withEndAction {
                    view.alpha = 1f
                    candidate.role = Seat.Role.WATCH
                    refresh()
                }
            }
            listViewWatchers.adapter = ArrayAdapter(activity!!, android.R.layout.simple_list_item_1, candidates.filter { it.role == Seat.Role.WATCH })
            listViewWatchers.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
                val candidate = parent.getItemAtPosition(position) as Seat
                // A watcher moves to NONE, which puts it back in the candidates list.
                view.animate().setDuration(500).alpha(0f).withEndAction {
                    view.alpha = 1f
                    candidate.role = Seat.Role.NONE
                    refresh()
                }
            }
            listViewCandidates.adapter = ArrayAdapter(activity!!, android.R.layout.simple_list_item_1, candidates.filter { it.role == Seat.Role.NONE })
            listViewCandidates.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
                val candidate = parent.getItemAtPosition(position) as Seat
                // A candidate moves to PLAY, which completes the cycle. For example, three taps on
                // the same seat move it through players and watchers and back to candidates.
                view.animate().setDuration(500).alpha(0f).withEndAction {
                    view.alpha = 1f
                    candidate.role = Seat.Role.PLAY
                    refresh()
                }
            }
        }

    }

}
