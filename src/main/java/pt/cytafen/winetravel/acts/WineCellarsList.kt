/*
 * Shows the wine cellars of one region, read from the local SQLite database, in a vertical list,
 * and opens a detail screen when a card is tapped. The region id and screen title arrive as intent
 * extras keyed by the companion constants. Pulling down to refresh runs a GeoAsyncTask sync and,
 * once it reports finished, reloads the list through reloaditens. The database handle is opened
 * lazily by reloaditens and closed in onPause, so a reload after a pause opens a new readable
 * handle.
 */
package pt.cytafen.winetravel.acts

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import pt.cytafen.core.ggutils.server.GGAsyncTaskListener_v2
import pt.cytafen.core.ggutils.server.GGAsyncTaskResult
import pt.cytafen.core.ggutils.sqlite.GGSQLiteDB
import pt.cytafen.winetravel.R
import pt.cytafen.winetravel.adapts.WineCellarCardAdapter
import pt.cytafen.winetravel.server.GeoAsyncTask
import pt.cytafen.winetravel.sqlite.GeoLocalDB

class WineCellarsList : AppCompatActivity() {
    companion object {
        const val extra_region = "extra_reg"
        const val extra_title = "extra_title"
        const val extra_category = "extra_cat"
    }

    private var ldb : GeoLocalDB? = null
    /**
     * -1 marks a missing region; reloaditens fills the list only when the id is zero or above.
     */
    private var regid : Long = -1
    private var catid : Long = -1

    private lateinit var srlrefresh : SwipeRefreshLayout
    private lateinit var rvlist : RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_winecellarslist)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = intent.getStringExtra(extra_title)
        regid = intent.getLongExtra(extra_region, -1)
        catid = intent.getLongExtra(extra_category, -1)

        srlrefresh = findViewById(R.id.srl_refresh)
        srlrefresh.setColorSchemeColors(ContextCompat.getColor(applicationContext, R.color.winered_1),
            ContextCompat.getColor(applicationContext, R.color.winered_2))
        srlrefresh.setOnRefreshListener {
            // The listener ignores the task result and progress messages; whenever the task
            // reports it has finished, reloaditens runs, which also stops the refresh spinner.
            val gat = GeoAsyncTask(applicationContext, object:GGAsyncTaskListener_v2{
                override fun onFinishedTask(result: GGAsyncTaskResult?) {
                    reloaditens()
                }

                override fun updateMessage(msg: String?) {}

            })
            gat.axecuteAsync(GeoAsyncTask.actionsync)
        }

        rvlist = findViewById(R.id.rv_itens)
        rvlist.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        reloaditens()
    }

    override fun onPause() {

        // Closing the handle and nulling the field lets reloaditens open a fresh one on its next
        // call.
        if(ldb != null) {
            ldb!!.close()
            ldb = null
        }

        super.onPause()
    }

    internal fun reloaditens() {

        if(ldb == null)
            ldb = GeoLocalDB(this, GGSQLiteDB.MODE_READABLE)

        // This is cleared on every call, including the first one from onCreate, so a
        // pull-to-refresh spinner keeps showing until the sync finishes and the list is rebuilt.
        srlrefresh.isRefreshing = false

        // get data from sqlites
        if(regid > -1)
            rvlist.adapter = WineCellarCardAdapter(ldb!!.getWineCellarsForRegion(regid)) {
                val appt = Intent(applicationContext, WineCellarInfo::class.java)
                appt.putExtra("extra_cid", it) // wine cellar id
                appt.putExtra(extra_title, title)
                startActivity(appt)
            }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when(item.itemId) {

            android.R.id.home -> {
                finish()
                return true
            }

        }

        return super.onOptionsItemSelected(item)
    }
}
