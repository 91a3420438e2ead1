/*
 * Shows the players on an order table and in a list whose up and down buttons reorder them in
 * place. showPlayers must run after the view exists, and its list becomes the adapter's backing
 * list. After each move a button finds this fragment in fragment_container and calls refresh,
 * which on the UI thread redraws the rows, updates the instructions and refreshes the table view.
 * The entry at index 0 never moves.
 */
package app.fragment

import android.app.Activity
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import app.model.Avatar
import app.resources.ResourceIds
import games.f2f.decked.done.R
import games.f2f.decked.service.Participant
import games.f2f.decked.service.Refreshable
import games.f2f.decked.view.OrderTableView
import games.f2f.decked.view.TableView

class OrderTableFragment : Fragment(), Refreshable {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_order_table, container, false)
    }

    fun showPlayers(client: Participant, players: ArrayList<Avatar>) {
        val tableView = view!!.findViewById<View>(ResourceIds.orderTableView) as OrderTableView
        val args = TableView.TableArgs(client, players = players)
        tableView.bind(args)
        val instructions = view!!.findViewById<View>(ResourceIds.orderTableInstructions) as TextView
        // Instructions show only with three or more players, since with two the single movable
        // entry at index 1 gets neither button.
        instructions.visibility = if (players.size > 2) { View.VISIBLE } else { View.INVISIBLE }
        val list = view!!.findViewById<View>(ResourceIds.listViewOrderPlayers) as ListView
        list.adapter = InteractiveArrayAdapter(this.activity!!, players)
    }

    override fun refresh() {
        val fragmentActivity = this.context as AppCompatActivity
        // Posted to the UI thread so refresh may be called from any thread; the context must be an
        // AppCompatActivity.
        fragmentActivity.runOnUiThread {
            val instructions = view!!.findViewById<View>(ResourceIds.orderTableInstructions) as TextView
            val list = view!!.findViewById<View>(ResourceIds.listViewOrderPlayers) as ListView
            val adapter = list.adapter
            instructions.visibility = if (adapter.count > 2) { View.VISIBLE } else { View.INVISIBLE }
            ((view!!.findViewById<View>(ResourceIds.listViewOrderPlayers) as ListView).adapter as ArrayAdapter<*>).notifyDataSetChanged()
            view!!.findViewById<OrderTableView>(ResourceIds.orderTableView)!!.refresh()
        }
    }

    /**
     * Backs the list with the same players list it is given, so the up and down handlers reorder
     * the caller's list directly.
     */
    class InteractiveArrayAdapter(val activity: Activity, private val players: MutableList<Avatar>) : ArrayAdapter<Avatar>(activity, R.layout.list_item_order_table, players) {

        class ViewHolder {
            lateinit var nameView: TextView
            lateinit var upButton: ImageButton
            lateinit var downButton: ImageButton
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view: View
            val holder: ViewHolder
            if (convertView == null) {
                val inflater = this.activity.layoutInflater
                view = inflater.inflate(R.layout.list_item_order_table, parent, false)
                holder = ViewHolder()
                holder.nameView = view.findViewById<View>(ResourceIds.order_table_name) as TextView
                holder.upButton = view.findViewById<View>(ResourceIds.order_table_up_button) as ImageButton
                // Handlers read the player from the button tag, which is reset on every bind, so a
                // recycled row moves whichever player it shows now.
                holder.upButton.setOnClickListener { clicked ->
                    val player = clicked.tag as Avatar
                    val index = players.indexOf(player)
                    // Moving up is allowed only from index 2 on, keeping index 0 fixed: with [A,
                    // B, C, D], up on C at index 2 removes it and inserts it at 1, giving [A, C,
                    // B, D].
                    if (1 < index) {
                        players.remove(player)
                        players.add(index - 1, player)
                        // Requires an OrderTableFragment in fragment_container; its refresh then
                        // redraws the list.
                        val fragment = (activity as AppCompatActivity).supportFragmentManager.findFragmentById(R.id.fragment_container) as OrderTableFragment
                        fragment.refresh()
                    }
                }
                holder.downButton = view.findViewById<View>(ResourceIds.order_table_down_button) as ImageButton
                holder.downButton.setOnClickListener { clicked ->
                    val player = clicked.tag as Avatar
                    val index = players.indexOf(player)
                    // Moving down needs an index from 1 to size minus 2; indexOf and remove both
                    // act on the first equal entry.
                    if (0 < index && players.size - 1 > index) {
                        players.remove(player)
                        players.add(index + 1, player)
                        val fragment = (activity as AppCompatActivity).supportFragmentManager.findFragmentById(R.id.fragment_container) as OrderTableFragment
                        fragment.refresh()
                    }
                }
                view.tag = holder
            }
            else {
                view = convertView
                holder = view.tag as ViewHolder
            }
            holder.upButton.tag = players[position]
            holder.downButton.tag = players[position]
            // Visibility mirrors the click guards: with four players, row 0 shows no button, row 1
            // only down, row 2 both and row 3 only up.
            holder.upButton.visibility = if (1 < position) { View.VISIBLE } else { View.INVISIBLE }
            holder.downButton.visibility = if (0 < position && players.size - 1 > position) { View.VISIBLE } else { View.INVISIBLE }
            holder.nameView.text = players[position].name
            return view
        }
    }
}
