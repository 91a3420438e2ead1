/*
 * Shows a confirm dialog for a deck recall whose OK runs the caller-supplied positiveFunc and
 * whose Cancel only closes it; the caller assigns positiveFunc after creating the fragment and
 * before OK is clicked.
 */
package app.fragment

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentActivity
import android.support.v7.app.AlertDialog
import games.f2f.decked.done.R
import games.f2f.decked.service.Refreshable
import games.f2f.decked.view.HandView

/**
 * Asks the user to confirm a deck recall. A dialog that the system restores, after a rotation say,
 * has no positiveFunc, and its OK only closes it.
 */
class DeckRecallDialogFragment : DialogFragment() {

    lateinit var positiveFunc: () -> Unit

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Attaching requires the host to be a FragmentActivity whose fragment_container holds a
        // Refreshable, or these casts throw.
        val fragmentActivity = context as FragmentActivity
        val containerFragment = fragmentActivity.supportFragmentManager.findFragmentById(R.id.fragment_container)
        val fragment = containerFragment as Refreshable
        val handView = fragmentActivity.findViewById<HandView>(R.id.handView)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(context!!, R.style.PopupDialogTheme)
        builder.setMessage(R.string.deck_recall)
        builder.setPositiveButton(android.R.string.ok, DialogInterface.OnClickListener {
            // Reading positiveFunc while unset would throw UninitializedPropertyAccessException,
            // so the guard checks first; the dialog closes after the click either way.
            _, _ -> if (::positiveFunc.isInitialized) positiveFunc()
        })
        builder.setNegativeButton(android.R.string.cancel, NoOpClickListener)
        return builder.create()
    }

    /**
     * Does nothing, so Cancel only lets the AlertDialog dismiss itself.
     */
    private object NoOpClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) { }
    }
}
