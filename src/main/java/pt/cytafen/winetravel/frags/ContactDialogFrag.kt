/*
 * Shows contacts as a list of buttons, one inflated per entry from include_contact_item. When type
 * is 1, a press opens the dialer with that number. When type is 2, a press opens an email app
 * addressed to it. An empty list shows a single "not found" button with no action. A null list
 * shows nothing. Any other type shows no message and buttons with no action.
 */
package pt.cytafen.winetravel.frags

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.Button
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import pt.cytafen.winetravel.R

class ContactDialogFrag : DialogFragment() {
    companion object {
        const val TAG = "ContactDialogFrag"
        const val extra_contacts = "cts"
        const val extra_type = "type"
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val ctx = requireContext()
        val dialogbuilder: AlertDialog.Builder = AlertDialog.Builder(ctx)
        dialogbuilder.setNegativeButton(getString(R.string.action_cancel)) { _, _ -> dismiss() }
        // This is null without arguments and -1 when the key is absent; neither matches the
        // branches below, so no message is set.
        val type = arguments?.getInt(extra_type, -1)
        val contactslist = arguments?.getStringArrayList(extra_contacts)
        when(type) {
            1 -> dialogbuilder.setMessage(getString(R.string.poidetails_call))
            2 -> dialogbuilder.setMessage(getString(R.string.poidetails_email))
        }
        val v = LayoutInflater.from(ctx).inflate(R.layout.dialogfrag_contact, null)
        val mainlayout = v.findViewById<LinearLayout>(R.id.ll_items)
        // Clears any children declared in the layout, so only the buttons built here appear.
        mainlayout.removeAllViews()
        val inflater = LayoutInflater.from(ctx)
        if (contactslist == null) { } // no contacts passed: the list stays empty
        else if (contactslist.size==0)
        {
            // Passing the parent with attachToRoot false gives the item its layout params without
            // adding it; the item is added below.
            val item = inflater?.inflate(R.layout.include_contact_item, mainlayout, false)
            val btn = (item as? Button)?.apply {
                text = getString(R.string.poidetails_contactsnotfound)
            }
            // No click listener is set, so this button only shows the not-found text.
            mainlayout.addView(btn)
        }
        else
        {
            for (contact in contactslist)
            {
                val item = inflater?.inflate(R.layout.include_contact_item, mainlayout, false)
                val btn = (item as? Button)?.apply {
                    text = contact
                }
                when(type) {
                    1 -> {
                        btn?.setOnClickListener {
                            val intent = Intent(Intent.ACTION_DIAL)
                            // The number is read from the button text at click time. ACTION_DIAL
                            // only fills in the dialer and does not place the call.
                            intent.data = Uri.parse("tel:" + btn.text)
                            // A null resolveActivity means no app can handle the intent, so the
                            // press does nothing instead of calling startActivity.
                            if (intent.resolveActivity(ctx.packageManager)!=null) startActivity(intent)
                        }
                    }
                    2 -> {
                        btn?.setOnClickListener {
                            val intent = Intent(Intent.ACTION_SENDTO)
                            intent.data = Uri.parse("mailto:" + btn.text) // only email apps should handle this
                            // As in the dial case, startActivity would throw when no app handles
                            // mailto.
                            if (intent.resolveActivity(ctx.packageManager)!=null) startActivity(intent)
                        }
                    }
                }
                // For a type other than 1 or 2, the button is still added, without any listener.
                mainlayout.addView(btn)
            }
        }
        return dialogbuilder.setView(v).create()
    }
}
