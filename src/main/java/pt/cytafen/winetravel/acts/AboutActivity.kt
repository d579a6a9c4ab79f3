/*
 * Fills the about screen from the app name string and the build's version name, wires the licences
 * button to start GGOSLicensesActivity, and turns the action bar's up arrow into a plain finish.
 * The up arrow works only because onCreate enables it, which lets onOptionsItemSelected receive
 * android.R.id.home.
 */
package pt.cytafen.winetravel.acts

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import pt.cytafen.core.ggutils.GGOSLicensesActivity
import pt.cytafen.winetravel.BuildConfig
import pt.cytafen.winetravel.R

/**
 * Shows the app's name and version, and opens the open-source licences list.
 */
class AboutActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        findViewById<TextView>(R.id.tv_appname).text = getString(R.string.app_name)
        findViewById<TextView>(R.id.tv_version).text = BuildConfig.VERSION_NAME
        findViewById<Button>(R.id.bt_licenses).setOnClickListener {
            startActivity(Intent(applicationContext, GGOSLicensesActivity::class.java))
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Up closes this screen and returns to whatever lies below it on the back stack; every
        // other item goes to the default handling.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
