/*
 * Lets the user pick a rating of 1 to 5 stars and posts it for one point of interest through
 * GeoAsyncTask. ClassifyResultListener receives the result. On success it closes the dialog;
 * otherwise it shows tverror, and the user can retry. The Send click handler is attached only once
 * the dialog is shown, so a press does not close the dialog before the result arrives.
 */
package pt.cytafen.winetravel.frags

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import pt.cytafen.winetravel.R
import pt.cytafen.winetravel.server.GeoAsyncTask

class ClassifyDialogFrag : DialogFragment() {
    companion object {
        const val TAG = "ClassifyDialogFrag"
        const val extra_id = "poiid"
    }
    private var ibstars = arrayOf<ImageButton>()
    /**
     * This starts at 5, so all stars are filled at first. savedInstanceState is not read, so a
     * recreated dialog starts again at 5.
     */
    private var classify = 5
    /**
     * This is assigned in onCreateDialog and later made visible by ClassifyResultListener when the
     * post fails.
     */
    lateinit var tverror : TextView

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val ctx = requireContext()
        val dialogbuilder: AlertDialog.Builder = AlertDialog.Builder(ctx).setMessage(getString(R.string.poidetails_review_title))
        // The null listener is replaced in the OnShowListener. The default button behaviour would
        // close the dialog on any press.
        dialogbuilder.setPositiveButton(getString(R.string.action_send), null)
        dialogbuilder.setNegativeButton(getString(R.string.action_cancel)) { _, _ -> dismiss() }
        val v = LayoutInflater.from(ctx).inflate(R.layout.dialogfrag_classify, null)
        tverror = v.findViewById(R.id.tv_error)
        val ibstar1 = v.findViewById<ImageButton>(R.id.ib_star1)
        val ibstar2 = v.findViewById<ImageButton>(R.id.ib_star2)
        val ibstar3 = v.findViewById<ImageButton>(R.id.ib_star3)
        val ibstar4 = v.findViewById<ImageButton>(R.id.ib_star4)
        val ibstar5 = v.findViewById<ImageButton>(R.id.ib_star5)
        ibstars = arrayOf(ibstar1, ibstar2, ibstar3, ibstar4, ibstar5)
        for (i in ibstars.indices) {
            // Each tag holds the star's 1-based rating; for example, the third star's tag is 3,
            // and the click handler reads it back as an Int.
            ibstars[i].tag = i + 1
            ibstars[i].setOnClickListener { star ->
                classify = star.tag as Int
                loadstars()
            }
        }
        // This is -1 when the arguments lack the key, and null when there are no arguments. The
        // value is placed into the request path as text.
        val poiid= arguments?.getLong(extra_id, -1)
        val dialog = dialogbuilder.setView(v).create()
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                tverror.visibility = View.INVISIBLE
                // The error text is hidden first, so an earlier failure message clears on retry.
                // The body is JSON such as {"v":3}.
                GeoAsyncTask(ctx, ClassifyResultListener(this)).axecuteAsync(GeoAsyncTask.actionpost, "appdata/$poiid/classp/", "{\"v\":$classify}", GeoAsyncTask.RETURN_JSONOBJECT)
            }
        }
        loadstars()
        return dialog
    }

    private fun loadstars() {
        // With classify = 3, stars 1 to 3 are filled and stars 4 and 5 get the outline. With 5,
        // the second range is empty.
        for (i in 1..classify) { ibstars[i-1].setImageResource(R.drawable.ic_star_black_24dp)}
        for (i in classify+1..5) { ibstars[i-1].setImageResource(R.drawable.ic_star_outline_black_24dp)}
    }
}
