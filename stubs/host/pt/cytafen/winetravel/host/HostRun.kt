// A plain stand-in for the Android host, not part of the app: it starts the stand-in backend, launches the app
// through StartActivity under Robolectric, starts each activity that the app starts (delivering results back, as
// Android would), and for each screen reached prints the texts shown and writes a screenshot under target/screens/.
// No step of a user is scripted. Run: mvn test -Dtest=HostRun
package pt.cytafen.winetravel.host

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.squareup.picasso.PicassoProvider
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import pt.cytafen.winetravel.acts.StartActivity
import pt.cytafen.winetravel.stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HostRun {

    private val screens = File("target/screens").apply { mkdirs() }
    private var shot = 0

    @Test
    fun run() {
        val server = StubServer.start(0)
        System.setProperty("winetravel.server", "http://127.0.0.1:" + server.port())
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        try {
            val stack = ArrayList<Pair<Activity, Intent?>>()   // each activity, and the intent it was started for result with
            stack.add(Robolectric.buildActivity(StartActivity::class.java).setup().get() to null)
            show(stack.last().first)
            while (stack.isNotEmpty() && shot < 20) {
                settle()
                val (top, _) = stack.last()
                // every start is recorded twice, with and without its request code
                val started = shadowOf(top).nextStartedActivityForResult
                if (started != null) {
                    shadowOf(top).nextStartedActivity
                    val cls = Class.forName(started.intent.component!!.className).asSubclass(Activity::class.java)
                    stack.add(Robolectric.buildActivity(cls, started.intent).setup().get() to
                        (if (started.requestCode >= 0) started.intent else null))
                    show(stack.last().first)
                    continue
                }
                if (!top.isFinishing) break          // the screen waits for its user
                val (done, asked) = stack.removeAt(stack.size - 1)
                if (asked != null && stack.isNotEmpty())
                    shadowOf(stack.last().first).receiveResult(asked, shadowOf(done).resultCode, shadowOf(done).resultIntent)
            }
        } finally {
            server.stop()
        }
    }

    /** Lets delayed posts and the app's background calls to the server finish. */
    private fun settle() {
        repeat(30) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(50)
        }
    }

    private fun show(act: Activity) {
        settle()
        val root = act.window.decorView
        println("== screen ${++shot}: ${act.javaClass.simpleName} (${act.title})")
        texts(root).forEach { println("   $it") }
        val w = root.width.coerceAtLeast(1)
        val h = root.height.coerceAtLeast(1)
        val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        val file = File(screens, "%02d-%s.png".format(shot, act.javaClass.simpleName))
        file.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("   screenshot: $file")
    }

    private fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> listOf(v.text.toString()).filter { it.isNotBlank() }
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
