/*
 * Lets the user pick an app language from a list fetched from the server and reports the outcome
 * as the activity result. getlangsfromserver shows a loading panel and posts to appdata/langs/. On
 * success buildLangButtons fills the list; otherwise an error panel with a retry button appears.
 * Picking a language returns RESULT_OK and closing returns RESULT_CANCELED, which the calling
 * screens use to decide whether to restart.
 */
package pt.cytafen.winetravel.acts

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import org.json.JSONArray
import org.json.JSONException
import pt.cytafen.core.ggutils.GGLogger
import pt.cytafen.core.ggutils.server.GGAsyncTaskListener_v2
import pt.cytafen.core.ggutils.server.GGAsyncTaskResult
import pt.cytafen.winetravel.R
import pt.cytafen.winetravel.dto.MyUtils
import pt.cytafen.winetravel.server.GeoAsyncTask

class SelectLangActivity : AppCompatActivity()
{
    private var inflater: LayoutInflater? = null

    private var lllangs: LinearLayout? = null
    private var llerror: LinearLayout? = null
    private var llloading: LinearLayout? = null

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_selectlang)
        lllangs = findViewById(R.id.ll_langs)
        llerror = findViewById(R.id.ll_error)
        llloading = findViewById(R.id.ll_loading)

        //actions
        findViewById<View>(R.id.bt_retry).setOnClickListener { getlangsfromserver() }
        inflater = LayoutInflater.from(this)
        findViewById<View>(R.id.bt_close).setOnClickListener {
            setResult(RESULT_CANCELED)
            finish()
        }

        getlangsfromserver()
    }

    private fun getlangsfromserver()
    {
        // Retry can call this again, and the error panel stays visible until a load succeeds.
        llloading!!.visibility = View.VISIBLE
        GeoAsyncTask(this, object : GGAsyncTaskListener_v2 {
            override fun updateMessage(msg: String?) {}
            override fun onFinishedTask(result: GGAsyncTaskResult?)
            {
                llloading!!.visibility = View.GONE
                if (result?.status == GGAsyncTaskResult.RESPONSE_STATUS.SUCCESS) {
                    buildLangButtons(result.data as JSONArray)
                } else llerror!!.visibility = View.VISIBLE
            }
        }).axecuteAsync(GeoAsyncTask.actionpost, "appdata/langs/", "", GeoAsyncTask.RETURN_JSONARRAY)
    }

    private fun buildLangButtons(jsonlangs: JSONArray)
    {
        llerror!!.visibility = View.GONE
        // Cleared first so that a repeated successful load does not duplicate the buttons.
        lllangs!!.removeAllViews()
        val currlangcode = MyUtils.getLangCode(this)
        try {
            // Each element must be an object with an "l" label and a "c" code. A missing key
            // throws, is logged, and leaves only the buttons added before it.
            for (i in 0 until jsonlangs.length()) {
                val langobj = jsonlangs.getJSONObject(i)
                val langbt = inflater?.inflate(R.layout.include_langselect_item, lllangs, false) as? Button
                langbt?.text = langobj.getString("l")
                langbt?.tag = langobj.getString("c")
                // The button for the language already in use is disabled, so it cannot be picked
                // again.
                langbt?.isEnabled = currlangcode != langobj.getString("c")
                langbt?.setOnClickListener { v ->
                    MyUtils.updateLanguage(applicationContext, v.tag as String)
                    setResult(RESULT_OK)
                    finish()
                }
                lllangs!!.addView(langbt)
            }
        }
        catch ( e: JSONException ) { GGLogger.log_exception(SelectLangActivity::class.java, e) }
    }
}
