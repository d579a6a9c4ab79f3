/*
 * Acts as the entry screen: after a 500 ms delay it runs the sync action and then moves on to
 * ExploreActivity. When the sync reports an error with error code 3, it opens SelectLangActivity
 * instead and waits for its result.
 */
package pt.cytafen.winetravel.acts

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import pt.cytafen.core.ggutils.server.GGAsyncTaskListener_v2
import pt.cytafen.core.ggutils.server.GGAsyncTaskResult
import pt.cytafen.winetravel.R
import pt.cytafen.winetravel.server.GeoAsyncTask

class StartActivity : AppCompatActivity()
{
    companion object
    {
        const val extra_forcesync = "extra_sync"
    }

    /**
     * Registered in onCreate, before the activity starts, as the result API requires; it is
     * launched only from the sync callback.
     */
    private lateinit var registForResult : ActivityResultLauncher<Intent>

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start)

        //registers
        registForResult = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if(result.resultCode == RESULT_OK) startActivity(Intent(applicationContext, StartActivity::class.java))
            // Runs on every result. RESULT_OK first starts a fresh StartActivity so the sync is
            // repeated, and this instance always closes.
            finish()
        }

        //short delay before syncing
        val delay: Long = 500
        Handler(Looper.getMainLooper()).postDelayed({ syncandgo() },delay)
    }

    private fun syncandgo()
    {
        GeoAsyncTask(this, object : GGAsyncTaskListener_v2 {
            override fun updateMessage(msg: String?) {}
            override fun onFinishedTask(result: GGAsyncTaskResult?)
            {
                if( result?.status == GGAsyncTaskResult.RESPONSE_STATUS.ERROR && result?.errorCode == 3 )
                {
                    registForResult.launch(Intent(applicationContext, SelectLangActivity::class.java))
                    return
                }

                // A null result or any other outcome, whether success or another error, falls
                // through to ExploreActivity.
                startActivity(Intent(applicationContext, ExploreActivity::class.java))
                finish()
            }
        }).axecuteAsync(GeoAsyncTask.actionsync)
    }
}
