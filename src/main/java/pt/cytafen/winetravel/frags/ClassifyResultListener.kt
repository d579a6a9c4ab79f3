/*
 * Receives the rating post's result: success closes the dialog, and anything else, including a
 * null result, makes its error text visible.
 */
package pt.cytafen.winetravel.frags

import android.view.View
import pt.cytafen.core.ggutils.server.GGAsyncTaskListener_v2
import pt.cytafen.core.ggutils.server.GGAsyncTaskResult

class ClassifyResultListener(private val frag: ClassifyDialogFrag) : GGAsyncTaskListener_v2 {
    override fun onFinishedTask(result: GGAsyncTaskResult?) {
        if (result?.status == GGAsyncTaskResult.RESPONSE_STATUS.SUCCESS) frag.dismiss() else frag.tverror.visibility = View.VISIBLE
    }

    override fun updateMessage(msg: String?) {}
}
