/*
 * Shows one post's details loaded from the server as a JSON object: title, body, a date range, up
 * to three optional link buttons, a list of extra link buttons and a picture. onCreate reads the
 * post id and title from the intent extras, binds the views and calls reloadPOSTInfo, which the
 * swipe-to-refresh gesture and the retry button also call. reloadPOSTInfo hides the error panel,
 * shows the spinner and starts a GeoAsyncTask. Its listener either fills the views or shows the
 * error panel again. createDetailItem adds one button per extra link to the links container, which
 * is emptied on each successful load.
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
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.squareup.picasso.Picasso
import org.json.JSONObject
import pt.cytafen.core.ggutils.server.GGAsyncTaskListener_v2
import pt.cytafen.core.ggutils.server.GGAsyncTaskResult
import pt.cytafen.winetravel.R
import pt.cytafen.winetravel.dto.MyUtils
import pt.cytafen.winetravel.server.GeoAsyncTask

class WineloverPOSTInfo : AppCompatActivity() {

    /**
     * Intent extra keys that callers use to pass the post id and the screen title.
     */
    companion object {
        const val extra_id = "extra_id"
        const val extra_title = "extra_title"
    }


    /**
     * Stays -1 when the caller gives no id extra, and is still placed in the request path as is.
     */
    private var pID : Long = -1

    private lateinit var llerror : LinearLayout
    private lateinit var llliks : LinearLayout
    private lateinit var tvtitle : TextView
    private lateinit var tvbody : TextView
    private lateinit var tvdate : TextView
    private lateinit var ibwsite : ImageButton
    private lateinit var ibface : ImageButton
    private lateinit var ibinsta : ImageButton
    private lateinit var ivpic : ImageView
    private lateinit var srlrefresh : SwipeRefreshLayout


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wineloverpostinfo)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        title = intent.getStringExtra(WineloverPOSTInfo.extra_title)
        pID = intent.getLongExtra(WineloverPOSTInfo.extra_id, -1)

        llerror = findViewById(R.id.ll_error)
        llliks = findViewById(R.id.ll_links)
        tvtitle = findViewById(R.id.tv_title)
        tvbody = findViewById(R.id.tv_body)
        tvdate = findViewById(R.id.tv_date)
        ibwsite = findViewById(R.id.ib_wsite)
        ibface = findViewById(R.id.ib_face)
        ibinsta = findViewById(R.id.ib_insta)
        ivpic = findViewById(R.id.iv_pic)
        srlrefresh = findViewById(R.id.srl_refresh)

        srlrefresh.setColorSchemeColors(ContextCompat.getColor(applicationContext, R.color.winered_1),
                        ContextCompat.getColor(applicationContext, R.color.winered_2))
        srlrefresh.setOnRefreshListener {
            reloadPOSTInfo()
        }

        // First load starts straight away. The retry button below only matters once the error
        // panel is visible.
        reloadPOSTInfo()

        val btretry = findViewById<Button>(R.id.bt_retry)
        btretry.setOnClickListener {
            reloadPOSTInfo()
        }
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The up arrow enabled in onCreate just closes this screen.
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }


    private fun reloadPOSTInfo(){

        // Hide any earlier error so a retry shows only the spinner.
        llerror.visibility = View.GONE

        srlrefresh.isRefreshing = true
        val postInfoTask = GeoAsyncTask(applicationContext, object : GGAsyncTaskListener_v2{
            override fun onFinishedTask(result: GGAsyncTaskResult?) {

                srlrefresh.isRefreshing = false

                // A null result matches neither status check, so it falls through to the error
                // panel at the end.
                if(result?.status== GGAsyncTaskResult.RESPONSE_STATUS.ERROR_NO_CONECTION){
                    llerror.visibility = View.VISIBLE
                    return
                }
                if(result?.status== GGAsyncTaskResult.RESPONSE_STATUS.SUCCESS){
                    // Drop the buttons from the previous load before adding new ones, otherwise
                    // each refresh would duplicate them.
                    llliks.removeAllViews()

                    // The cast depends on the request asking for RETURN_JSONOBJECT.
                    val rslt = (result?.data as JSONObject)

                    tvtitle.text = rslt.getString("t")
                    tvbody.text = rslt.getString("b")


                    // Joins the optional start and end values. "A" and "B" give "A - B", only "B"
                    // gives "B" with no separator, and neither gives an empty string.
                    var stext = ""
                    if(!rslt.isNull("dhs")){
                        stext += rslt.getString("dhs")
                    }
                    if(!rslt.isNull("dhe")){
                        if(stext.length>0){stext+=" - "}
                        stext += rslt.getString("dhe")
                    }
                    tvdate.text = stext

                    if(!rslt.isNull("lws")){
                        var tlws = rslt.getString("lws")
                        ibwsite.visibility = View.VISIBLE
                        ibwsite.setOnClickListener {


                            if (!tlws.startsWith("http://")) {
                                if (!tlws.startsWith("https://")) {
                                    tlws = "http://" + tlws
                                }
                            }


                            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(tlws))
                            startActivity(browserIntent)
                        }
                    }
                    else{
                        // Hiding the button when the key is null keeps a button from an earlier
                        // load from staying visible.
                        ibwsite.visibility = View.GONE
                    }

                    if(!rslt.isNull("lfb")){
                        var tlfb = rslt.getString("lfb")
                        ibface.visibility = View.VISIBLE
                        ibface.setOnClickListener {

                            if (!tlfb.startsWith("http://")) {
                                if (!tlfb.startsWith("https://")) {
                                    tlfb = "http://" + tlfb
                                }
                            }

                            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(tlfb))
                            startActivity(browserIntent)
                        }
                    }
                    else{
                        ibface.visibility = View.GONE
                    }

                    if(!rslt.isNull("lig")){
                        var tlig = rslt.getString("lig")
                        ibinsta.visibility = View.VISIBLE
                        ibinsta.setOnClickListener {

                            if (!tlig.startsWith("http://")) {
                                if (!tlig.startsWith("https://")) {
                                    tlig = "http://" + tlig
                                }
                            }

                            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(tlig))
                            startActivity(browserIntent)
                        }
                    }
                    else{
                        ibinsta.visibility = View.GONE
                    }

                    // Unlike the nullable keys above, "eas" is read without a null check. An empty
                    // array adds no buttons, because 0..-1 is an empty range.
                    val linkArray = rslt.getJSONArray("eas")
                    val n = linkArray.length()
                    for(i in 0..(n-1)){
                        val link = linkArray.getJSONObject(i)

                        // Each loop pass has its own tU, so every button's closure rewrites and
                        // opens only its own URL.
                        var tU = link.getString("u")
                        val tT = link.getString("t")
                        createDetailItem(tT, {
                            if(!tU.startsWith("http://")){
                                if(!tU.startsWith("https://")){
                                    tU="http://"+tU
                                }
                            }

                            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(tU))
                            startActivity(browserIntent)
                        })

                    }


                    // Clears the image so a picture from a previous load does not remain when the
                    // post has none.
                    if(rslt.isNull("th")){
                        ivpic.setImageDrawable(null)
                    }
                    else{
                        // The "th" value goes through getPICURL to build the address that Picasso
                        // loads.
                        Picasso.get().load(GeoAsyncTask.getPICURL(rslt.getString("th"))).into(ivpic)
                    }

                    return
                }

                // Reached for a null result or for any status other than the two handled above.
                llerror.visibility = View.VISIBLE

            }

            // Progress messages from the task are ignored.
            override fun updateMessage(msg: String) {}

        })


        // For pID 42 the path is "appdata/42/wlpost/?format=json&l=" followed by the current
        // language code.
        postInfoTask.axecuteAsync(GeoAsyncTask.actionpost, "appdata/"+pID+"/wlpost/?format=json&l="+MyUtils.getLangCode(this), "", GeoAsyncTask.RETURN_JSONOBJECT)
    }


    /**
     * Inflates with llliks as the parent but without attaching, so the button gets the container's
     * layout params before addView. A null pclickfunc leaves the button without a click listener.
     */
    private fun createDetailItem(txtval : String, pclickfunc : (()->Unit)?){
        val richTextItem = LayoutInflater.from(this).inflate(R.layout.include_actionbutton_item, llliks, false) as Button
        richTextItem.text = txtval

        if(pclickfunc!=null) {
            richTextItem.setOnClickListener {
                pclickfunc.invoke()
            }
        }

        // Buttons are appended in call order, so they follow the order of the "eas" array.
        llliks.addView(richTextItem)
    }


}
