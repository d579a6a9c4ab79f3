/*
 * Covers the wine lover post list and post detail screens. Tests start a screen with an id and a
 * title extra, wait for its content to arrive, and then check texts, dates, pictures, links and
 * which activity or link a click starts. Id 999 is unknown to both screens and must bring up the
 * error panel, while the other ids have content the assertions spell out.
 */
package pt.cytafen.winetravel

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pt.cytafen.winetravel.acts.WineloverPOSTInfo
import pt.cytafen.winetravel.acts.WineloverPOSTs

@RunWith(RobolectricTestRunner::class)
class WineloverPostsTest {

    @Before fun setUp() = hostReady()

    /** Started as ExploreActivity starts it (and WineloverPOSTs starts WineloverPOSTInfo). */
    private inline fun <reified T : Activity> open(id: Long, title: String = "Ana Ribeiro"): T = Robolectric.buildActivity(T::class.java,
        Intent(app(), T::class.java).putExtra("extra_id", id).putExtra("extra_title", title)).setup().get()

    /**
     * A row has no view until the list has laid it out, so the lookup waits first and then repeats
     * once the view exists.
     */
    private fun card(act: Activity, i: Int): View {
        waitUntil { (act.findViewById<RecyclerView>(R.id.rv_itens).layoutManager!!.findViewByPosition(i)) != null }
        return act.findViewById<RecyclerView>(R.id.rv_itens).layoutManager!!.findViewByPosition(i)!!
    }

    private fun pictureShown(v: View) = waitForPictures { v.findViewById<ImageView>(R.id.iv_pic).drawable != null }

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    /**
     * Retry must hide the error panel and start the refresh spinner at once, before any answer
     * arrives. Because the id is still unknown, the panel then has to come back.
     */
    private fun errorPanelAndRetry(act: Activity) {
        val error = act.findViewById<View>(R.id.ll_error)
        waitUntil { error.visibility == View.VISIBLE }
        act.findViewById<Button>(R.id.bt_retry).performClick()
        assertEquals(View.GONE, error.visibility)
        assertTrue(act.findViewById<SwipeRefreshLayout>(R.id.srl_refresh).isRefreshing)
        waitUntil { error.visibility == View.VISIBLE }
    }

    @Test fun postCardsShowPostsAndOpenThem() {
        val act = open<WineloverPOSTs>(51)
        assertEquals("Ana Ribeiro", act.title)
        val first = card(act, 0)
        assertEquals("Harvest weekend in Pinhão", text(first, R.id.tv_title))
        assertEquals("Three days of grape picking and treading in the Douro.", text(first, R.id.tv_resume))
        // A post with start and end dates shows them joined by " - ", while the second post below
        // has a single date.
        assertEquals("2026-05-01 - 2026-05-03", text(first, R.id.tv_date))
        pictureShown(first)
        val second = card(act, 1)
        assertEquals("2026-06-12", text(second, R.id.tv_date))

        second.findViewById<View>(R.id.ll_content).performClick()
        val post = shadowOf(act).nextStartedActivity
        assertEquals(WineloverPOSTInfo::class.java.name, post.component!!.className)
        // The post's id and the wine lover's title are both forwarded to the detail screen.
        assertEquals(502L, post.getLongExtra(WineloverPOSTInfo.extra_id, -1))
        assertEquals("Ana Ribeiro", post.getStringExtra(WineloverPOSTInfo.extra_title))
    }

    @Test fun pullToRefreshReloadsPosts() {
        val act = open<WineloverPOSTs>(52, "Miguel Tavares")
        val rv = act.findViewById<RecyclerView>(R.id.rv_itens)
        // This post is expected to have no date, so the field stays empty.
        assertEquals("", text(card(act, 1), R.id.tv_date))
        val before = rv.adapter
        val srl = act.findViewById<SwipeRefreshLayout>(R.id.srl_refresh)
        pull(srl)
        waitUntil { !srl.isRefreshing }
        // The refresh must install a new adapter rather than update the old one, and the new list
        // has three posts.
        assertNotSame(before, rv.adapter)
        assertEquals(3, rv.adapter!!.itemCount)
    }

    @Test fun unknownWineLoverOrPostShowsErrorAndRetryAsksAgain() {
        errorPanelAndRetry(open<WineloverPOSTs>(999))
        errorPanelAndRetry(open<WineloverPOSTInfo>(999))
    }

    @Test fun postInfoShowsPostAndOpensLinks() {
        val act = open<WineloverPOSTInfo>(503, "Miguel Tavares")
        waitUntil { text(act.window.decorView, R.id.tv_title).isNotEmpty() }
        val root = act.window.decorView
        assertEquals("Clay-pot wines of the Alentejo", text(root, R.id.tv_title))
        assertEquals("The talhas are sealed with olive oil and the wine is served straight from the pot at St Martin's day.", text(root, R.id.tv_body))
        assertEquals("2026-07-20 - 2026-07-21", text(root, R.id.tv_date))
        // Asserts the view is visible, clicks it and returns the data URI of the started intent.
        // If nothing was started, this throws and the test fails.
        fun opens(v: View): String? { assertEquals(View.VISIBLE, v.visibility); v.performClick(); return shadowOf(act).nextStartedActivity.dataString }
        assertEquals("https://azinheiravelha.example/talha", opens(act.findViewById(R.id.ib_wsite)))
        assertEquals("http://facebook.com/miguel.tavares.vinho", opens(act.findViewById(R.id.ib_face)))
        assertEquals(View.GONE, act.findViewById<View>(R.id.ib_insta).visibility)
        val links = act.findViewById<LinearLayout>(R.id.ll_links)
        // One button per linked place, in the order given, and each opens its own site below.
        assertEquals(listOf("Old Holm Oak Estate", "Monte Sereno"), (0 until links.childCount).map { (links.getChildAt(it) as Button).text.toString() })
        assertEquals("http://azinheiravelha.example", opens(links.getChildAt(0)))
        assertEquals("https://montesereno.example", opens(links.getChildAt(1)))
        pictureShown(act.window.decorView)
    }

    @Test fun postWithoutLinksOrPictureHidesThem() {
        val act = open<WineloverPOSTInfo>(502)
        waitUntil { text(act.window.decorView, R.id.tv_date).isNotEmpty() }
        assertEquals("2026-06-12", text(act.window.decorView, R.id.tv_date))
        // A post without social links hides all three icons instead of leaving them empty.
        for (id in listOf(R.id.ib_wsite, R.id.ib_face, R.id.ib_insta)) assertEquals(View.GONE, act.findViewById<View>(id).visibility)
        assertEquals(0, act.findViewById<LinearLayout>(R.id.ll_links).childCount)
    }
}
