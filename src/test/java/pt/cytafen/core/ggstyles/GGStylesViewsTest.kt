/*
 * Robolectric tests for the custom views: NavDrawerButton and GGMenuItemView, which take title,
 * icon and badge from XML attributes, and GGGridMenu, which sizes itself to fit all its rows. One
 * attribute set carries both the gg pair the drawer button reads and the menu pair the menu item
 * reads, so each test can check that its view took its own pair. Badges are read through a helper
 * that treats a hidden badge view as null.
 */
package pt.cytafen.core.ggstyles

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.MotionEvent
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pt.cytafen.core.ggutils.adapters.GGArrayBaseAdapter
import pt.cytafen.winetravel.app

@RunWith(RobolectricTestRunner::class)
class GGStylesViewsTest {

    private val act = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
    private fun attrs() = Robolectric.buildAttributeSet()
        .addAttribute(R.attr.ggtitle, "@string/menu_map").addAttribute(R.attr.ggicon, "@drawable/ic_nav_item")
        .addAttribute(R.attr.menu_text, "@string/menu_about").addAttribute(R.attr.menu_icon, "@drawable/ic_nav_item").build()

    /** Lays the view out in a parent and draws the parent, as the window does. */
    private fun drawn(v: View): View {
        // Reuses the parent from an earlier call, since a view can have only one parent. It then
        // measures at exactly 400 wide, lays out, and draws to an offscreen 400×400 bitmap.
        val parent = v.parent as? FrameLayout ?: FrameLayout(act).apply { addView(v) }
        parent.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(400, MeasureSpec.AT_MOST))
        parent.layout(0, 0, 400, parent.measuredHeight)
        parent.draw(Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)))
        return v
    }

    private fun View.badge(id: Int) = findViewById<TextView>(id).let { if (it.visibility == View.VISIBLE) it.text.toString() else null }

    @Test fun navDrawerButtonTitleIconBadgeAndClick() {
        val button = NavDrawerButton(act, attrs())
        assertEquals(act.getString(R.string.menu_map), button.findViewById<TextView>(R.id.tv_text).text.toString())
        assertEquals(R.drawable.ic_nav_item, shadowOf(button.findViewById<ImageView>(R.id.iv_icon).drawable).createdFromResId)

        // The drawer button's badge is checked only after a layout and draw pass. It is hidden
        // before any text is set, shown with 3, and hidden again after null.
        assertNull(drawn(button).badge(R.id.tv_badget))
        button.setBadgetText("3")
        assertEquals("3", drawn(button).badge(R.id.tv_badget))
        button.setBadgetText(null)
        assertNull(drawn(button).badge(R.id.tv_badget))

        var clicked: View? = null
        button.setOnClickListener { clicked = it }
        // A down event alone must not fire the click. The up event that follows does, and the
        // listener receives the button itself.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        assertNull(clicked)
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1f, 1f, 0))
        assertSame(button, clicked)
    }

    @Test fun menuItemViewAttributesBadgeAndClick() {
        val item = GGMenuItemView(act, attrs())
        assertEquals(act.getString(R.string.menu_about), item.findViewById<TextView>(R.id.tv_menudesc).text.toString())
        assertEquals(R.drawable.ic_nav_item, shadowOf(item.findViewById<ImageView>(R.id.iv_menupic).drawable).createdFromResId)

        assertNull(item.badge(R.id.tv_menubadget))
        item.setBudgetText("7")
        assertEquals("7", item.badge(R.id.tv_menubadget))
        // An empty string hides the menu badge, the same as having no text.
        item.setBudgetText("")
        assertNull(item.badge(R.id.tv_menubadget))

        var clicked: View? = null
        item.setOnClickListener { clicked = it }
        // A click on the inner content layout reaches the listener set on the outer item, and the
        // item is the view passed to it.
        item.findViewById<View>(R.id.ll_menucontent).performClick()
        assertSame(item, clicked)
    }

    @Test fun gridMenuMeasuresAllItsRows() {
        val adapter = GGArrayBaseAdapter(act, null, Array(9) { "item $it" })
        val row = adapter.getView(0, null, FrameLayout(act)).apply { measure(0, 0) }.measuredHeight
        val grid = GGGridMenu(act).apply { numColumns = 3; this.adapter = adapter; layoutParams = ViewGroup.LayoutParams(-1, -2) }
        // Nine items in three columns make three rows, yet the height limit given is only one row.
        // The grid must still measure 3 × row and write that height into its layout params. The
        // row > 0 check keeps the test from passing as 0 = 0.
        grid.measure(MeasureSpec.makeMeasureSpec(600, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(row, MeasureSpec.AT_MOST))
        assertTrue(row > 0)
        assertEquals(3 * row, grid.measuredHeight)
        assertEquals(3 * row, grid.layoutParams.height)
    }
}
