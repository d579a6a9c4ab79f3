/*
 * Checks the region cellar list end to end: the screen opens empty, a pull to refresh loads three
 * cellars, and each card shows a name, an address, a review count and an average. Every card must
 * also get a picture, and tapping a card starts the details screen with that cellar's id.
 */
package pt.cytafen.winetravel

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pt.cytafen.winetravel.acts.WineCellarInfo
import pt.cytafen.winetravel.acts.WineCellarsList
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WineCellarsListTest {

    @Before fun setUp() = hostReady()

    @Test fun regionCellarsAreListedAfterAPullAndOpen() {
        // As Explore starts it for a region, here before any sync has filled the database.
        val start = Intent(app(), WineCellarsList::class.java).putExtra("extra_reg", 1L).putExtra("extra_title", "Douro Valley")
        // setup() takes the activity through create, start, resume and visible, so the list exists
        // before the first assertion.
        val act = Robolectric.buildActivity(WineCellarsList::class.java, start).setup().get()
        val rv = act.findViewById<RecyclerView>(R.id.rv_itens)
        assertEquals(0, rv.adapter!!.itemCount)

        val srl = act.findViewById<SwipeRefreshLayout>(R.id.srl_refresh)
        pull(srl)
        // Waits for the refresh to end as well as for three rows, then idles the main looper
        // briefly so pending work settles before any card is read.
        waitUntil { rv.adapter!!.itemCount == 3 && !srl.isRefreshing }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

        fun s(id: Int, vararg a: Any) = act.getString(id, *a)
        // Averages are total over count: 17 over 4 gives 4.25, and 30 over 7 gives about 4.29. The
        // third cellar is expected to show the null placeholder in both fields.
        val expected = listOf(
            listOf("Quinta do Vale Escondido", "Estrada Nacional 323, 5085-034 Pinhão",
                s(R.string.poidetails_class_count, 4), s(R.string.poidetails_class_avg, 17f / 4)),
            listOf("Régua Riverside Cellars", "Cais da Régua 3, 5050-237 Peso da Régua",
                s(R.string.poidetails_class_count, 7), s(R.string.poidetails_class_avg, 30f / 7)),
            listOf("Tua Terraces Winery", "Rua da Estação 7, 5070-301 São Mamede de Ribatua",
                s(R.string.default_nullvalue), s(R.string.default_nullvalue)))
        // A card that is not yet laid out has no view holder, and the !! then fails the test.
        val cards = (0 until 3).map { rv.findViewHolderForAdapterPosition(it)!!.itemView }
        assertEquals(expected, cards.map { c ->
            listOf(R.id.tv_name, R.id.tv_subtext, R.id.tv_uccount, R.id.tv_ucavg).map { c.findViewById<TextView>(it).text.toString() }
        })
        waitForPictures { cards.all { it.findViewById<ImageView>(R.id.iv_pic).drawable != null } }

        cards[1].findViewById<View>(R.id.ll_content).performClick()
        val open = shadowOf(act).nextStartedActivity
        assertEquals(WineCellarInfo::class.java.name, open.component!!.className)
        assertEquals(17L, open.getLongExtra(WineCellarInfo.extra_cellarid, -1))
    }
}
