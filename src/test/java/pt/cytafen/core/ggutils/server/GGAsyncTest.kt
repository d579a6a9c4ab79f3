/*
 * Robolectric tests for the background helpers GGAsyncExecutor, GGAsyncTask and GGAsyncTask_v2. A
 * shared listener stores the result and whether it arrived on the main looper. Each test starts a
 * task, waits for result to be set, then checks the value, the thread and any progress dialog.
 */
package pt.cytafen.core.ggutils.server

import android.app.Activity
import android.app.ProgressDialog
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import pt.cytafen.core.ggutils.R
import pt.cytafen.winetravel.waitUntil

@RunWith(RobolectricTestRunner::class)
class GGAsyncTest {

    /**
     * Reset to null before a second task in the same test, since the wait checks only for a
     * non-null value.
     */
    private var result: Any? = null
    private var onMain = false
    private val listener = object : GGAsyncTaskListener_v2 {
        override fun onFinishedTask(r: GGAsyncTaskResult) {
            result = r
            onMain = Looper.myLooper() == Looper.getMainLooper()
        }
        override fun updateMessage(message: String) {}
    }
    private val act = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test fun executorRunsInBackgroundAndAnswersOnMainThread() {
        var worker: Thread? = null
        object : GGAsyncExecutor(listener) {
            override fun backgroundTask(vararg params: String): GGAsyncTaskResult {
                worker = Thread.currentThread()
                return GGAsyncTaskResult.newSuccessResponse(params.joinToString())
            }
        }.axecuteAsync("a", "b")
        waitUntil { result != null }
        assertEquals("a, b", (result as GGAsyncTaskResult).data)
        assertTrue(onMain)
        // The background body ran on a thread other than the test thread, while the callback ran
        // on the main looper.
        assertNotSame(Thread.currentThread(), worker)
    }

    /** Starts a task; while it runs its progress dialog shows the wait text, then it is gone. */
    private fun showsProgressUntilDone(start: () -> Unit) {
        start()
        // The dialog must be up right after start, before the result arrives, and must show the
        // wait text.
        val pd = ShadowDialog.getLatestDialog() as ProgressDialog
        assertTrue(pd.isShowing)
        assertEquals(act.getString(R.string.wainting), shadowOf(pd).message.toString())
        waitUntil { result != null }
        assertFalse(pd.isShowing)
    }

    @Test fun asyncTaskGivesResultWithProgress() {
        showsProgressUntilDone {
            object : GGAsyncTask(object : GGAsyncTaskListener {
                override fun onFinishedTask(r: String) { result = r }
                override fun updateMessage(message: String) {}
            }, act) {
                // The plain task hands its listener a String, here the parameter with
                // RESULT_SUCCESS appended.
                override fun doInBackground(vararg params: String) = params[0] + RESULT_SUCCESS
            }.execute("x")
        }
        assertEquals("x" + GGAsyncTask.RESULT_SUCCESS, result)
    }

    @Test fun asyncTaskV2GivesResultWithProgress() {
        showsProgressUntilDone {
            object : GGAsyncTask_v2(listener, act, true) {
                override fun doInBackground(vararg params: String) = GGAsyncTaskResult.newSuccessResponse(params[0])
            }.execute("y")
        }
        assertEquals("y", (result as GGAsyncTaskResult).data)
        assertTrue(onMain)

        // without the flag no dialog; a subclass that does not override gets an error
        result = null
        // Clears earlier dialogs so the null check below sees only what this task opened.
        ShadowDialog.reset()
        // The two-argument constructor shows no progress dialog. Without an override of
        // doInBackground, the task reports ERROR.
        object : GGAsyncTask_v2(listener, act) {}.execute()
        assertNull(ShadowDialog.getLatestDialog())
        waitUntil { result != null }
        assertEquals(GGAsyncTaskResult.RESPONSE_STATUS.ERROR, (result as GGAsyncTaskResult).status)
    }
}
