/*
 * Explains why a permission is needed and, on OK, opens this app's details page in the system
 * settings; Cancel only closes the dialog.
 */
package app.fragment

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog
import games.f2f.decked.done.R

class PermissionDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(context!!, R.style.PopupDialogTheme)
        builder.setTitle(R.string.permission_title)
        builder.setMessage(R.string.permission_message)
        builder.setPositiveButton(android.R.string.ok, DialogInterface.OnClickListener {
            _, _ ->
            // Open this app's details page in the system settings
            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            // The package: URI selects which app's details page opens, and the cast requires the
            // dialog's context to be an Activity.
            intent.data = Uri.parse("package:" + (context as Activity).packageName)
            // NEW_TASK starts settings in its own task, while NO_HISTORY and EXCLUDE_FROM_RECENTS
            // keep that screen out of the back stack and the recents list.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
            startActivity(intent)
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
