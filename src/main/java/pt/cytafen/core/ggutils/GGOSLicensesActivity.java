/*
 * Lists open source credits read from the opensource_credits.json asset, a JSON array of objects
 * with a name "n" and an optional homepage "u". The asset is loaded in onCreate before the adapter
 * is attached, because the adapter reads _lics directly for its count and rows. Tapping a row
 * passes that object, serialized as a string, to GGOSLicenseDetailActivity; each row's homepage
 * button opens "u" in a viewer when present.
 */
package pt.cytafen.core.ggutils;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GGOSLicensesActivity extends AppCompatActivity {

    /**
     * Set by loadJSONFromAsset and never left null after it, because any failure stores an empty
     * array and the list then simply shows no rows.
     */
    private JSONArray _lics;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ggutils_activity_oslicenses);

        // Show the Up button in the action bar.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        this.loadJSONFromAsset();

        ListView listView = findViewById(R.id.lv_oslicenses);
        listView.setAdapter(new OSLicenseAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Adapter row i is element i of _lics, so the position picks the JSON object
                    // directly; it travels as a string and the detail screen parses it again.
                    startActivity(new Intent(getApplicationContext(), GGOSLicenseDetailActivity.class)
                            .putExtra(GGOSLicenseDetailActivity.EXTRA_JSON, GGOSLicensesActivity.this._lics.getJSONObject(position).toString()));
                } catch (JSONException e) {
                    GGLogger.log_exception(getClass(), e);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The Up button in the action bar goes back.
            this.onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void loadJSONFromAsset() {
        String json = null;
        try {
            InputStream is = this.getAssets().open("opensource_credits.json");

            // The buffer is sized from available() and filled by a single read call before the
            // stream is closed.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            // Decoded as UTF-8 and then parsed; an unreadable file or malformed JSON goes to the
            // catch below.
            json = new String(buffer, "UTF-8");
            this._lics = new JSONArray(json);

        } catch (IOException | JSONException ex) {
            GGLogger.log_exception(this.getClass(), ex);
            this._lics = new JSONArray();
        }
    }


    private class OSLicenseAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return _lics.length();
        }

        /**
         * Neither getItem nor getItemId is used by this screen; getView and the row click listener
         * index _lics by position instead.
         */
        @Override
        public Object getItem(int i) { return null; }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null)
                view = LayoutInflater.from(GGOSLicensesActivity.this.getBaseContext())
                        .inflate(R.layout.ggutils_adapter_oslicenses_item, viewGroup, false);

            try {
                final JSONObject item = _lics.getJSONObject(i);
                ((TextView) view.findViewById(R.id.tv_name)).setText(item.getString("n"));
                // A new listener is set on every bind, so a recycled row opens the homepage of the
                // item it now shows; item is final so the anonymous class can capture it.
                view.findViewById(R.id.bt_homepage).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if (!item.isNull("u"))
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(item.getString("u"))));
                        } catch (JSONException e) {
                            GGLogger.log_exception(this.getClass(), e);
                        }
                    }
                });

            } catch (JSONException ex) {
                GGLogger.log_exception(this.getClass(), ex);
            }
            return view;
        }
    }

}
