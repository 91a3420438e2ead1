package app.fragment

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.View
import android.widget.TextView
import games.f2f.decked.activity.GamePlayActivity
import games.f2f.decked.done.R

class WelcomeDialogFragment : DialogFragment() {

    private var viewCache: HashMap<*, *>? = null

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun onStart() {
        super.onStart()
        // The message TextView exists once the dialog is shown, which is true by onStart. In
        // onCreateDialog it would not exist yet.
        // lets the link inside the message be clicked
        val textView = dialog.findViewById<View>(android.R.id.message) as TextView
        textView.movementMethod = LinkMovementMethod.getInstance()
    }

    fun clearViewCache() {
        if (viewCache != null)
            viewCache!!.clear()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = context!!
        val builder = AlertDialog.Builder(context, R.style.PopupDialogTheme)
        val message = getText(R.string.solitaire_message)
        val linkedMessage = SpannableString(message)
        // The span offsets are fixed, so the solitaire_message text must be at least 220
        // characters long or setSpan throws. Any change to the wording must keep the link text at
        // exactly these positions.
        val link = URLSpan("http://www.cardstudio.example")
        // characters 211 to 220 of the message become the link
        linkedMessage.setSpan(link, 211, 220, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.setTitle(R.string.solitaire_title).setMessage(linkedMessage).setPositiveButton(android.R.string.ok) { _, _ ->
            val intent = Intent(activity, GamePlayActivity::class.java)
            // The positive button also dismisses the dialog, so the game screen opens in its
            // place.
            startActivity(intent)
        }

        return builder.create()
    }
}
