package pt.cytafen.winetravel

import android.os.Looper
import com.squareup.picasso.PicassoProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pt.cytafen.winetravel.stubserver.StubServer

/** The stand-in backend, started once on a free port, with the app pointed at it. */
object Backend {
    val server: StubServer by lazy {
        StubServer.start(0).also { System.setProperty("winetravel.server", "http://127.0.0.1:" + it.port()) }
    }
}

/** What the host does before the app runs: the backend is up and Picasso's provider is created. */
fun hostReady() {
    Backend.server
    Robolectric.setupContentProvider(PicassoProvider::class.java)
}

fun app(): android.app.Application = RuntimeEnvironment.getApplication()

/** Runs the main looper until cond holds; server answers come from other threads. */
fun waitUntil(timeoutMs: Long = 10000, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (cond()) return
        if (System.currentTimeMillis() > end) throw AssertionError("condition not met in time")
        Thread.sleep(20)
    }
}
