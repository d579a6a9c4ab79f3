/*
 * Robolectric tests for the list adapters. Each builds rows from scratch through getView and reads
 * back the shown text and the item ids. texts() defaults to the text_item view, which the string
 * and cursor adapters use, while the grid menu adapter is read through tv_menudesc.
 */
package pt.cytafen.core.ggutils.adapters

import android.database.MatrixCursor
import android.widget.Adapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pt.cytafen.core.ggutils.R
import pt.cytafen.winetravel.app

@RunWith(RobolectricTestRunner::class)
class GGAdaptersTest {

    private val parent = FrameLayout(app())

    private fun Adapter.texts(id: Int = R.id.text_item) =
        (0 until count).map { getView(it, null, parent).findViewById<TextView>(id).text.toString() }

    private fun Adapter.ids() = (0 until count).map { getItemId(it) }

    @Test fun stringAdaptersShowTextsWithGivenIdsOrPositions() {
        val names = arrayOf("Douro", "Dão")
        assertEquals(names.toList(), GGArrayBaseAdapter(app(), longArrayOf(11, 12), names).texts())
        assertEquals(listOf(11L, 12L), GGArrayBaseAdapter(app(), longArrayOf(11, 12), names).ids())
        // With no id array, the ids fall back to the row positions.
        assertEquals(listOf(0L, 1L), GGArrayBaseAdapter(app(), null, names).ids())

        val spinner = GGSpinnerBaseAdapter(app(), arrayListOf(21L, 22L), arrayListOf(*names))
        assertEquals(names.toList(), spinner.texts())
        assertEquals(listOf(21L, 22L), spinner.ids())
        assertEquals(listOf(0L, 1L), GGSpinnerBaseAdapter(app(), null, arrayListOf(*names)).ids())

        // a recycled row shows its new text
        val row = spinner.getView(0, null, parent)
        // Passing the row built for position 0 as convertView must rebind it to position 1's text,
        // and that row is itself the TextView.
        assertEquals("Dão", (spinner.getView(1, row, parent) as TextView).text.toString())
    }

    @Test fun cursorAdapterShowsColumn2AndServerIdFromColumn1() {
        val cur = MatrixCursor(arrayOf("_id", "server_id", "name")).apply {
            addRow(arrayOf(1, 501, "Alentejo")); addRow(arrayOf(2, 502, "Minho"))
        }
        val adapter = GGSimpleCursorAdapter(app(), cur)
        // Text comes from column 2 (name), getServerId from column 1 and item ids from _id, so row
        // 1 gives 502 and the ids are 1 and 2.
        assertEquals(listOf("Alentejo", "Minho"), adapter.texts())
        assertEquals(502L, adapter.getServerId(1))
        assertEquals(listOf(1L, 2L), adapter.ids())
        cur.close()
    }

    @Test fun gridMenuAdapterShowsLabelsIconsAndStringIds() {
        val labels = intArrayOf(R.string.menu_map, R.string.menu_about)
        val adapter = GGGridMenuAdapter(app(), labels, intArrayOf(R.drawable.ic_nav_item))
        assertEquals(listOf(app().getString(R.string.menu_map), app().getString(R.string.menu_about)), adapter.texts(R.id.tv_menudesc))
        // Item ids are the label string resource ids themselves, not positions.
        assertEquals(labels.map { it.toLong() }, adapter.ids())
        val icons = (0..1).map { adapter.getView(it, null, parent).findViewById<ImageView>(R.id.iv_menupic) }
        assertEquals(R.drawable.ic_nav_item, shadowOf(icons[0].drawable).createdFromResId)
        // The icon array is shorter than the labels, so the second row gets no drawable rather
        // than failing.
        assertNull(icons[1].drawable)
    }
}
