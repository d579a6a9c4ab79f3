/*
 * Shows the posts for the id passed in the launching intent as a vertical list, fetched from the
 * server as a JSON array. onCreate connects the swipe-to-refresh gesture and the retry button to
 * reloadPOSTS, then calls it once. Each load hides the error panel, shows the spinner and, on
 * success, builds a fresh adapter. Tapping a post opens WineloverPOSTInfo with the post's id and
 * this screen's title, under the same extra keys this activity reads.
 */
package pt.cytafen.winetravel.acts

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import org.json.JSONArray
import pt.cytafen.core.ggutils.server.GGAsyncTaskListener_v2
import pt.cytafen.core.ggutils.server.GGAsyncTaskResult
import pt.cytafen.winetravel.R
import pt.cytafen.winetravel.adapts.WineLoverPOSTAdapter
import pt.cytafen.winetravel.dto.MyUtils
import pt.cytafen.winetravel.server.GeoAsyncTask

class WineloverPOSTs : AppCompatActivity() {

    /**
     * Intent keys shared by callers of this activity and reused when it launches
     * WineloverPOSTInfo.
     */
    companion object {
        const val extra_id = "extra_id"
        const val extra_title = "extra_title"
    }

    /**
     * Stays -1 when the intent carries no id, and the request is still sent with that value.
     */
    private var wloverID: Long = -1

    private lateinit var rvlist:RecyclerView
    private lateinit var llerror:LinearLayout
    private lateinit var srlrefresh:SwipeRefreshLayout



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wineloverposts)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = intent.getStringExtra(extra_title)

        wloverID = intent.getLongExtra(extra_id, -1)

        llerror = findViewById(R.id.ll_error)
        rvlist = findViewById<RecyclerView>(R.id.rv_itens).apply {
            layoutManager = LinearLayoutManager(this@WineloverPOSTs, LinearLayoutManager.VERTICAL, false)
        }
        srlrefresh = findViewById(R.id.srl_refresh)
        srlrefresh.setColorSchemeColors(
                ContextCompat.getColor(applicationContext, R.color.winered_1),
                ContextCompat.getColor(applicationContext, R.color.winered_2))
        // The pull gesture and the retry button both rerun the same load, so a failed load can be
        // repeated either way.
        srlrefresh.setOnRefreshListener { reloadPOSTS() }
        findViewById<Button>(R.id.bt_retry).setOnClickListener { reloadPOSTS() }
        reloadPOSTS()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }


    private fun reloadPOSTS(){

        llerror.visibility = View.GONE
        srlrefresh.isRefreshing = true

        val listener: GGAsyncTaskListener_v2 = object : GGAsyncTaskListener_v2 {
            override fun onFinishedTask(result: GGAsyncTaskResult?) {
                // The spinner is stopped first, so it clears on every outcome, including a null
                // result.
                srlrefresh.isRefreshing = false

                // A missing connection and any other non-success status, null included, both end
                // by showing the error panel. The early return leaves the current list as it is.
                if(result?.status == GGAsyncTaskResult.RESPONSE_STATUS.ERROR_NO_CONECTION) {
                    llerror.visibility = View.VISIBLE
                    return
                }

                if (result?.status == GGAsyncTaskResult.RESPONSE_STATUS.SUCCESS){

                    // The data is cast to JSONArray, matching the RETURN_JSONARRAY flag in the
                    // request below. Each load replaces the previous adapter instead of updating
                    // it.
                    val data = result?.data as JSONArray
                    val adapter = WineLoverPOSTAdapter(data, {
                        val intent = Intent(applicationContext, WineloverPOSTInfo::class.java)
                        intent.putExtra(extra_id, it)
                        intent.putExtra(extra_title, title)
                        startActivity(intent)
                    })
                    rvlist.adapter = adapter
                    return
                }

                llerror.visibility = View.VISIBLE
            }

            override fun updateMessage(msg: String?) {}
        }

        val geotask = GeoAsyncTask(applicationContext, listener)

        // With id 42 the path becomes appdata/42/wlposts/?format=json&l= followed by the code
        // returned by MyUtils.getLangCode.
        val request = "appdata/$wloverID/wlposts/?format=json&l=" + MyUtils.getLangCode(this)
        geotask.axecuteAsync(GeoAsyncTask.actionpost, request, "", GeoAsyncTask.RETURN_JSONARRAY)
    }

}
