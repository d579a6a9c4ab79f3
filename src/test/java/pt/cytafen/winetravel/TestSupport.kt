package pt.cytafen.winetravel

import android.os.Looper
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.squareup.picasso.PicassoProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import pt.cytafen.core.ggutils.server.GGAsyncTaskListener_v2
import pt.cytafen.core.ggutils.server.GGAsyncTaskResult
import pt.cytafen.winetravel.server.GeoAsyncTask
import pt.cytafen.winetravel.stubserver.StubServer
import java.time.Duration

/** The stand-in backend on a free port, kept on that port when it is stopped and started again. */
object Backend {
    private var port = 0
    private var server: StubServer? = null

    fun start() {
        if (server != null) return
        server = StubServer.start(port).also {
            port = it.port()
            System.setProperty("winetravel.server", "http://127.0.0.1:$port")
        }
    }

    fun stop() {
        server?.stop()
        server = null
    }
}

/** What the host does before the app runs: the backend is up and Picasso's provider is created. */
fun hostReady() {
    Backend.start()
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

/** Waits until shown holds; Picasso hands its finished images over in batches 200 ms apart, on the looper clock. */
fun waitForPictures(shown: () -> Boolean) = waitUntil {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    shown()
}

/** What a user's pull does: the spinner shows and the app's refresh listener runs. */
fun pull(srl: SwipeRefreshLayout) {
    srl.isRefreshing = true
    ReflectionHelpers.getField<SwipeRefreshLayout.OnRefreshListener>(srl, "mListener").onRefresh()
}

/** Runs one GeoAsyncTask action to its answer. */
fun geoTask(vararg args: String): GGAsyncTaskResult {
    var res: GGAsyncTaskResult? = null
    GeoAsyncTask(app(), object : GGAsyncTaskListener_v2 {
        override fun updateMessage(msg: String?) {}
        override fun onFinishedTask(result: GGAsyncTaskResult?) { res = result }
    }).axecuteAsync(*args)
    waitUntil { res != null }
    return res!!
}
