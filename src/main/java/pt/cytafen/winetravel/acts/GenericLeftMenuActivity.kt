/*
 * Wraps each subclass screen inside a shared navigation drawer and wires the drawer buttons to
 * other screens. onCreate calls the subclass's initLayout. The setContentView(Int) override builds
 * the drawer shell around the given layout and creates the toggle. That toggle is kept in step by
 * onPostCreate, onConfigurationChanged and onOptionsItemSelected, so setContentView(Int) must run
 * before them.
 */
package pt.cytafen.winetravel.acts

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.MenuItem
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.drawerlayout.widget.DrawerLayout
import pt.cytafen.core.ggstyles.NavDrawerButton
import pt.cytafen.winetravel.R

abstract class GenericLeftMenuActivity : AppCompatActivity()
{
    /**
     * Lateinit and set only in setContentView(Int), so any access before that call throws.
     */
    private lateinit var mDrawerLayout: DrawerLayout
    private lateinit var mDrawerToggle: ActionBarDrawerToggle

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        initLayout()
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun setContentView(layoutResID: Int) {

        mDrawerLayout = layoutInflater.inflate(R.layout.activity_genericleftmenu, null) as DrawerLayout
        val flcontent = mDrawerLayout.findViewById<ViewGroup>(R.id.content_frame)
        // Inflated straight into content_frame, so the subclass's views sit inside the drawer and
        // stay reachable through findViewById.
        layoutInflater.inflate(layoutResID, flcontent, true)
        super.setContentView(mDrawerLayout)

        mDrawerToggle = ActionBarDrawerToggle(this, mDrawerLayout, R.string.app_name, R.string.app_name)
        mDrawerLayout.addDrawerListener(mDrawerToggle)

        //menu actions
        val launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if(result.resultCode == RESULT_OK)
            {
                // On RESULT_OK from SelectLangActivity, this restarts at StartActivity with the
                // force-sync extra and closes this screen; any other result changes nothing.
                val intent = Intent(applicationContext, StartActivity::class.java)
                intent.putExtra(StartActivity.extra_forcesync, true)
                startActivity(intent)
                finish()
            }
        }
        mDrawerLayout.findViewById<NavDrawerButton>(R.id.menubtn_sellang).setOnClickListener {
            launcher.launch(Intent(applicationContext, SelectLangActivity::class.java))
        }
        mDrawerLayout.findViewById<NavDrawerButton>(R.id.menubtn_map).setOnClickListener {
            startActivity(Intent(applicationContext, WineCellarsMapActivity::class.java))
            // Map and explore replace this screen, while about opens on top of it, so back returns
            // here.
            finish()
        }
        mDrawerLayout.findViewById<NavDrawerButton>(R.id.menubtn_explore).setOnClickListener {
            startActivity(Intent(applicationContext, ExploreActivity::class.java))
            finish()
        }
        mDrawerLayout.findViewById<NavDrawerButton>(R.id.menubtn_about).setOnClickListener {
            startActivity(Intent(applicationContext, AboutActivity::class.java))
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        mDrawerToggle.syncState()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        mDrawerToggle.onConfigurationChanged(newConfig)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Lets the toggle open or close the drawer on a home tap; its return value is ignored and
        // super still handles the item.
        mDrawerToggle.onOptionsItemSelected(item)

        return super.onOptionsItemSelected(item)
    }

    abstract fun initLayout()

}
