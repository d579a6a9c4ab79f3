/*
 * Builds an explore screen that fills a spot slideshow, a horizontal region list and a wine-lover
 * grid from a local geo database, and shows a cellar search list as the user types in the menu
 * search box. Pull-to-refresh runs a sync task whose completion callback calls reloaditens, which
 * rebuilds each of those adapters from new cursors. One GeoLocalDB handle is shared by reloaditens
 * and the search listener; both open it when the field is null, and onPause closes and clears it
 * so the next use reopens it. The slideshow Timer ticks off the UI thread and posts page changes
 * back through runOnUiThread.
 */
package pt.cytafen.winetravel.acts

import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.view.Menu
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.GridView
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import java.util.Timer
import java.util.TimerTask
import pt.cytafen.core.ggutils.server.GGAsyncTaskListener_v2
import pt.cytafen.core.ggutils.server.GGAsyncTaskResult
import pt.cytafen.core.ggutils.sqlite.GGSQLiteDB
import pt.cytafen.winetravel.R
import pt.cytafen.winetravel.adapts.RegionsAdapter
import pt.cytafen.winetravel.adapts.SearchResultsAdapter
import pt.cytafen.winetravel.adapts.SpotsSliderAdapter
import pt.cytafen.winetravel.adapts.WineLoverGridAdapter
import pt.cytafen.winetravel.server.GeoAsyncTask
import pt.cytafen.winetravel.sqlite.GeoLocalDB

class ExploreActivity : GenericLeftMenuActivity() {

    /**
     * The lateinit view fields must all be assigned before reloaditens runs at the end, because it
     * reads them; calling it any earlier would throw UninitializedPropertyAccessException.
     */
    override fun initLayout() {
        setContentView(R.layout.activity_explore)
        vpspots = findViewById(R.id.vp_spots)
        rvsearchres = findViewById(R.id.rv_searchresults)
        rvsearchres.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rvregions = findViewById(R.id.rv_regions)
        rvregions.setHasFixedSize(true)
        rvregions.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        gvwlovers = findViewById(R.id.gv_wlovers)
        ViewCompat.setNestedScrollingEnabled(gvwlovers, true)
        srlrefresh = findViewById(R.id.srl_refresh)
        srlrefresh.setColorSchemeColors(ContextCompat.getColor(applicationContext, R.color.winered_1),
                ContextCompat.getColor(applicationContext, R.color.winered_2))
        // Pull to refresh: sync with the server, then reload the lists
        srlrefresh.setOnRefreshListener {
            GeoAsyncTask(applicationContext, object : GGAsyncTaskListener_v2 {
                override fun updateMessage(message: String) {
                }

                // The result is not inspected, so the lists reload and the spinner stops whether
                // or not the sync succeeded.
                override fun onFinishedTask(result: GGAsyncTaskResult?) {
                    reloaditens()
                }
            }).axecuteAsync(GeoAsyncTask.actionsync)
        }
        reloaditens()
    }

    /**
     * Clearing the field after closing lets the null checks in reloaditens and onQueryTextChange
     * open a fresh handle on the next use.
     */
    override fun onPause() {
        if (ldb != null) {
            ldb!!.close()
            ldb = null
        }
        super.onPause()
    }

    override fun onDestroy() {
        // The slideshow ticker would otherwise keep running, holding this activity and its cursor.
        spotTimer?.cancel()
        super.onDestroy()
    }

    /**
     * The let block returns whatever the base class returns from onCreateOptionsMenu after the
     * search listener is attached.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean = let {
        menuInflater.inflate(R.menu.activity_explore, menu)
        val searchView = menu?.findItem(R.id.menu_search)?.actionView as SearchView
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {


            override fun onQueryTextChange(newText: String): Boolean {
                // Empty text only hides the results list; any other text builds a new adapter from
                // a fresh query, once per change.
                if (newText == "") {
                    rvsearchres.setVisibility(View.GONE)
                    return true
                } else {
                    if (ldb == null) {
                        ldb = GeoLocalDB(applicationContext, GGSQLiteDB.MODE_READABLE)
                    }
                    rvsearchres.setVisibility(View.VISIBLE)
                    rvsearchres.adapter = SearchResultsAdapter(ldb!!.searchWineCellars(newText), { id, name ->
                        startActivity(Intent(applicationContext, WineCellarInfo::class.java).also {
                            it.putExtra("extra_cid", id)
                            it.putExtra("extra_title", name)
                        })
                    })
                }
                return true
            }

            // Submitting only hides the keyboard, since results are already shown as the text
            // changes; returning true marks the event handled.
            override fun onQueryTextSubmit(query: String): Boolean {
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0)
                return true
            }
        })

        super.onCreateOptionsMenu(menu)
    }


    /**
     * Stops the refresh spinner, then replaces the slideshow, region and wine-lover adapters with
     * ones built from new database queries, each opening a detail activity with the clicked id and
     * name.
     */
    internal fun reloaditens() {

        if (ldb == null) {
            ldb = GeoLocalDB(this, GGSQLiteDB.MODE_READABLE)
        }
        srlrefresh.setRefreshing(false)
        // Spots Slideshow
        spots = ldb!!.getSpots()
        vpspots.adapter = SpotsSliderAdapter(this@ExploreActivity, spots!!
        ) { _id, name -> startActivity(Intent(this@ExploreActivity.applicationContext, WineCellarInfo::class.java).also {
            it.putExtra("extra_cid", _id)
            it.putExtra("extra_title", name)
        }) }
        // The previous ticker is cancelled first so repeated refreshes do not leave several timers
        // all advancing the same pager.
        if (spotTimer != null) {
            spotTimer!!.cancel()
        }
        if (spots != null) {
            if (spots!!.count > 0) {
                // Advance the slideshow every 5 seconds, wrapping to the first spot
                spotTimer = Timer()
                spotTimer!!.scheduleAtFixedRate(object : TimerTask() {
                    override fun run() {
                        runOnUiThread {
                            // With 3 spots the pager moves 0→1→2→0, one step every 5 seconds,
                            // starting 5 seconds after scheduling.
                            if (vpspots.currentItem < spots!!.count - 1) {
                                vpspots.currentItem = vpspots.currentItem + 1
                            } else {
                                vpspots.currentItem = 0
                            }
                        }
                    }
                }, 5000, 5000)
            }
        }
        // Regions
        rvregions.adapter = RegionsAdapter(ldb!!.getRegions(), { id, name ->
            startActivity(Intent(applicationContext, WineCellarsList::class.java).also {
                it.putExtra("extra_reg", id)
                it.putExtra("extra_title", name)
            })
        })
        // Wine lovers
        gvwlovers.adapter = WineLoverGridAdapter(this, ldb!!.getWinelovers(),
                { _id, name -> startActivity(Intent(applicationContext, WineloverPOSTs::class.java).also { it.putExtra("extra_id", _id);it.putExtra("extra_title", name) }) })
    }

    private lateinit var rvsearchres: RecyclerView
    private lateinit var vpspots: ViewPager
    private lateinit var rvregions: RecyclerView
    private lateinit var gvwlovers: GridView
    private lateinit var srlrefresh: SwipeRefreshLayout
    /**
     * Shared by reloaditens and the search listener and reopened lazily by either one.
     */
    private var ldb: GeoLocalDB? = null
    /**
     * Holds the cursor the slideshow adapter was built from; the timer reads its count to decide
     * where to wrap.
     */
    private var spots: Cursor? = null
    /**
     * Null until the first reload that finds at least one spot.
     */
    private var spotTimer: Timer? = null
}
