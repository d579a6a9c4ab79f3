/*
 * Shows the details of one wine cellar. The cellar id arrives in the launching intent, and the
 * details are fetched from the server as a JSON object. onCreate wires up the views, starts
 * loading the thumbnail and calls loadinfo, which swipe-to-refresh and the retry button also call.
 * loadinfo's listener either reveals the error panel or fills the text fields. It also binds the
 * review, maps, contact, social and extra-link buttons, and stores the photo list. The picture
 * button opens the photo slider only after a successful load has stored that list.
 */
package pt.cytafen.winetravel.acts

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.squareup.picasso.Picasso

import java.util.Locale

import org.json.JSONObject

import pt.cytafen.core.ggutils.server.GGAsyncTaskListener_v2
import pt.cytafen.core.ggutils.server.GGAsyncTaskResult
import pt.cytafen.winetravel.R
import pt.cytafen.winetravel.dto.MyUtils
import pt.cytafen.winetravel.frags.ClassifyDialogFrag
import pt.cytafen.winetravel.frags.ContactDialogFrag
import pt.cytafen.winetravel.server.GeoAsyncTask

class WineCellarInfo : AppCompatActivity() {

    /**
     * Intent extra keys that callers use to pass the cellar id and the screen title.
     */
    companion object {
        const val extra_cellarid = "extra_cid"
        const val extra_title = "extra_title"
    }

    private lateinit var llerror: LinearLayout
    private lateinit var llliks: LinearLayout
    private lateinit var srlrefresh: SwipeRefreshLayout

    private lateinit var ibwsite: ImageButton
    private lateinit var ibface: ImageButton
    private lateinit var ibinsta: ImageButton

    /**
     * Stays -1 when the intent carries no id, and is still used as-is for the thumbnail URL and
     * the request path.
     */
    private var cellid = -1L
    /**
     * JSON text of the "ps" array from the last successful load; while it is null, taps on the
     * picture do nothing.
     */
    private var jsonpics: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_winecellarinfo)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Falls back to the app name when the title extra is absent.
        title = intent.getStringExtra(extra_title) ?: getString(R.string.app_name)

        cellid = intent.getLongExtra(extra_cellarid, -1)

        llerror = findViewById(R.id.ll_error)
        llliks = findViewById(R.id.ll_links)

        srlrefresh = findViewById(R.id.srl_refresh)
        srlrefresh.setColorSchemeColors(
            ContextCompat.getColor(applicationContext, R.color.winered_1),
            ContextCompat.getColor(applicationContext, R.color.winered_2)
        )
        srlrefresh.setOnRefreshListener {
            loadinfo()
        }

        findViewById<Button>(R.id.bt_retry).setOnClickListener {
            loadinfo()
        }

        ibwsite = findViewById(R.id.ib_wsite)
        ibface = findViewById(R.id.ib_face)
        ibinsta = findViewById(R.id.ib_insta)

        val ibpic = findViewById<ImageButton>(R.id.ib_pic)
        // Stores the cellar id on the image button under the tag_gdata_id key.
        ibpic.setTag(R.id.tag_gdata_id, cellid)
        Picasso.get().load(GeoAsyncTask.getWCThumb(cellid)).into(ibpic)
        ibpic.setOnClickListener {
            if (jsonpics != null) {
                val siidea = Intent(applicationContext, PhotosSliderActivity::class.java)
                siidea.putExtra("extra_photossurl", jsonpics)
                startActivity(siidea)
            }
        }

        loadinfo()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }


    /**
     * Each call replaces the click listeners bound by the previous successful call. When a call
     * fails, the earlier content and listeners stay in place, because the error panel is shown
     * without clearing them.
     */
    private fun loadinfo() {
        llerror.visibility = View.GONE
        srlrefresh.isRefreshing = true
        val ctx = this
        val geoTask = GeoAsyncTask(ctx, object : GGAsyncTaskListener_v2 {
            override fun onFinishedTask(result: GGAsyncTaskResult?) {
                srlrefresh.isRefreshing = false
                // A null result or any non-success status shows the retry panel and leaves the
                // rest of the screen untouched.
                if (result==null || result.status != GGAsyncTaskResult.RESPONSE_STATUS.SUCCESS) {
                    llerror.visibility = View.VISIBLE
                    return
                }
                // The cast relies on the RETURN_JSONOBJECT flag passed below. org.json's
                // getString, getInt, getDouble and getJSONArray throw JSONException when a key is
                // missing.
                val jobj = result.data as JSONObject
                findViewById<TextView>(R.id.tv_name).text = jobj.getString("t")
                findViewById<TextView>(R.id.tv_address).text = jobj.getString("a")
                findViewById<TextView>(R.id.tv_descr).text = jobj.getString("d")
                // Both keys must be present and non-null, and the count above zero, since the
                // average divides the total by it. Otherwise the two fields keep their previous text.
                if (!jobj.isNull("ucc") && !jobj.isNull("uct") && jobj.getInt("ucc") != 0) {
                    findViewById<TextView>(R.id.tv_uccount).text =
                        getString(R.string.poidetails_class_count, jobj.getInt("ucc"))
                    // Example: uct 17 and ucc 4 give an average of 17.0 / 4.0 = 4.25, formatted by
                    // the poidetails_class_avg string.
                    findViewById<TextView>(R.id.tv_ucavg).text =
                        getString(
                            R.string.poidetails_class_avg,
                            jobj.getDouble("uct") / jobj.getDouble("ucc")
                        )
                }
                val btreview = findViewById<Button>(R.id.bt_review)
                // The rating dialog receives the cellar id under the "poiid" argument.
                btreview.setOnClickListener {
                    val dlgfrag = ClassifyDialogFrag()
                    val args = Bundle()
                    args.putLong("poiid", cellid)
                    dlgfrag.arguments = args
                    dlgfrag.show(supportFragmentManager, "ClassifyDialogFrag")
                }

                // Locale.US forces a dot as the decimal separator. Example: lat 41.15 and lon
                // -8.61 give "geo:0,0?q=41.150000000,-8.610000000", a query that asks a maps app
                // to mark that point.
                val slat = String.format(Locale.US, "%.9f", jobj.getDouble("lat"))
                val slon = String.format(Locale.US, "%.9f", jobj.getDouble("lon"))
                val strUri = "geo:0,0?q=" + slat + "," + slon
                val btmaps = findViewById<Button>(R.id.bt_maps)
                btmaps.setOnClickListener {
                    val siidea = Intent(Intent.ACTION_VIEW)
                    siidea.data = Uri.parse(strUri)
                    // If no installed app handles geo URIs, the tap does nothing.
                    if (siidea.resolveActivity(packageManager) != null) {
                        startActivity(siidea)
                    }
                }

                // contact type 1 = phone, 2 = e-mail
                val lscontmobphs = ArrayList<String>()
                val lscontmails = ArrayList<String>()
                val jcontarray = jobj.getJSONArray("cts")
                // Entries whose type is neither 1 nor 2 are skipped.
                for (i in 0 until jcontarray.length()) {
                    val jcentry = jcontarray.getJSONObject(i)
                    if (jcentry.getInt("type") == 1)
                        lscontmobphs.add(jcentry.getString("value"))
                    else if (jcentry.getInt("type") == 2)
                        lscontmails.add(jcentry.getString("value"))
                }

                val btcall = findViewById<Button>(R.id.bt_call)
                // The lambda captures the lists built during this load, so a later refresh binds
                // new lists through a new listener.
                btcall.setOnClickListener {
                    val dlgfrag = ContactDialogFrag()
                    val args = Bundle()
                    args.putStringArrayList("cts", lscontmobphs)
                    args.putInt("type", 1)
                    dlgfrag.arguments = args
                    dlgfrag.show(supportFragmentManager, "ContactDialogFrag")
                }

                val btemail = findViewById<Button>(R.id.bt_email)
                btemail.setOnClickListener {
                    val dlgfrag = ContactDialogFrag()
                    val args = Bundle()
                    args.putStringArrayList("cts", lscontmails)
                    args.putInt("type", 2)
                    dlgfrag.arguments = args
                    dlgfrag.show(supportFragmentManager, "ContactDialogFrag")
                }

                // isNull is true both for a missing key and for a JSON null, and either case hides
                // the button.
                if (!jobj.isNull("lws")) {
                    var surl = jobj.getString("lws")
                    ibwsite.visibility = View.VISIBLE
                    ibwsite.setOnClickListener {
                        if (!surl.startsWith("http://") && !surl.startsWith("https://"))
                            surl = "http://$surl"
                        val webIntent = Intent(Intent.ACTION_VIEW, Uri.parse(surl))
                        startActivity(webIntent)
                    }
                } else
                    ibwsite.visibility = View.GONE

                if (!jobj.isNull("lfb")) {
                    var surl = jobj.getString("lfb")
                    ibface.visibility = View.VISIBLE
                    ibface.setOnClickListener {
                        if (!surl.startsWith("http://") && !surl.startsWith("https://"))
                            surl = "http://$surl"
                        val webIntent = Intent(Intent.ACTION_VIEW, Uri.parse(surl))
                        startActivity(webIntent)
                    }
                } else
                    ibface.visibility = View.GONE

                if (!jobj.isNull("lig")) {
                    var surl = jobj.getString("lig")
                    ibinsta.visibility = View.VISIBLE
                    ibinsta.setOnClickListener {
                        if (!surl.startsWith("http://") && !surl.startsWith("https://"))
                            surl = "http://$surl"
                        val webIntent = Intent(Intent.ACTION_VIEW, Uri.parse(surl))
                        startActivity(webIntent)
                    }
                } else
                    ibinsta.visibility = View.GONE

                // Clears the buttons from the previous load so that a refresh does not duplicate
                // them.
                llliks.removeAllViews()
                val jearray = jobj.getJSONArray("eas")
                for (i in 0 until jearray.length()) {
                    val jeobj = jearray.getJSONObject(i)
                    var surl = jeobj.getString("u")
                    val title = jeobj.getString("t")
                    createDetailItem(title) {
                        if (!surl.startsWith("http://") && !surl.startsWith("https://"))
                            surl = "http://$surl"
                        val webIntent = Intent(Intent.ACTION_VIEW, Uri.parse(surl))
                        startActivity(webIntent)
                    }
                }

                // This assignment runs last, so the photo slider is enabled only when every lookup
                // above succeeded.
                jsonpics = jobj.getJSONArray("ps").toString()
            }

            // Progress messages from the task are ignored.
            override fun updateMessage(msg: String?) {
            }
        })
        // The path combines the cellar id and the device language code, the body is empty, and the
        // result is requested as a JSON object.
        geoTask.axecuteAsync(
            GeoAsyncTask.actionpost,
            "appdata/" + cellid + "/wcellar/?format=json&l=" + MyUtils.getLangCode(ctx),
            "",
            GeoAsyncTask.RETURN_JSONOBJECT
        )
    }

    /**
     * Inflates the button with llliks as parent so that the parent's layout params apply, but with
     * attachToRoot false, and then adds it explicitly. A null callback leaves the button without a
     * click listener.
     */
    private fun createDetailItem(title: String, clickCall: (() -> Unit)?) {
        val inflater = LayoutInflater.from(this)
        val item = inflater.inflate(R.layout.include_actionbutton_item, llliks, false) as Button
        item.text = title
        if (clickCall !== null)
            item.setOnClickListener { clickCall() }
        llliks.addView(item)
    }
}
