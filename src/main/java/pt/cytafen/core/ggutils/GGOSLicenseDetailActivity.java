/*
 * Shows one open source license passed in as a JSON string extra: "n" becomes the title and "a" is
 * loaded into a WebView. A "u" that is present and not null is opened with an ACTION_VIEW intent
 * from the homepage menu item. The JSON is parsed once in onCreate and kept in a field for the
 * menu handler.
 */
package pt.cytafen.core.ggutils;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class GGOSLicenseDetailActivity extends AppCompatActivity {

    public static final String EXTRA_JSON = "extraj";
    private JSONObject obj;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ggutils_activity_oslicensedetail);

        // Show the Up button in the action bar.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);


        try {
            // If "n" or "a" is missing, the JSONException skips the remaining steps, leaving the
            // default title or an empty web view; obj is still kept whenever the parse itself
            // succeeded.
            this.obj = new JSONObject(this.getIntent().getStringExtra(EXTRA_JSON));
            this.setTitle(this.obj.getString("n"));
            WebView webView = findViewById(R.id.wv_text);
            webView.loadUrl(this.obj.getString("a"));

        } catch (JSONException e) {
            GGLogger.log_exception(this.getClass(), e);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_ggutils_oslicensedetail, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The Up button in the action bar goes back.
            this.onBackPressed();
            return true;
        }
        else if (id == R.id.menu_homepage)
        {
            try {
                // isNull is true for a missing key and for a JSON null alike, so no intent is
                // started in either case.
                if (!this.obj.isNull("u"))
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(this.obj.getString("u"))));

            } catch (JSONException e) {
                GGLogger.log_exception(this.getClass(), e);
            }

            // Returns true even when there is no homepage, so the item never falls through to the
            // superclass.
            return true;

        }

        return super.onOptionsItemSelected(item);
    }

}
