/*
 * Base activity that, on API 23 and newer, asks for fine location permission at creation and then
 * calls the subclass hook onFinishRequPermissions: at once when permission is already held or on
 * older versions, otherwise from onRequestPermissionsResult after the user answers. The hook runs
 * whether or not permission was granted, so it cannot tell the outcome from the call alone.
 */
package pt.cytafen.core.gggoogmaps;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import pt.cytafen.core.ggutils.GGLogger;

public abstract class GGGoogReqPermActivity extends AppCompatActivity {

    /**
     * Ties the request to its result; results with other codes go to the superclass.
     */
    private final int REQUEST_CODE_ASK_FOR_PERMISSIONS = 6546;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // In the already-granted and pre-23 paths the hook runs before super.onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            GGLogger.log_i(this.getClass().getName(), "Request user permissons");
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, REQUEST_CODE_ASK_FOR_PERMISSIONS);
            } else {
                GGLogger.log_i(this.getClass().getName(), "All permissions granted");
                onFinishRequPermissions();
            }

        } else {
            GGLogger.log_i(this.getClass().getName(), "Not necessary requet user permissions");
            onFinishRequPermissions();
        }

         super.onCreate(savedInstanceState);
    }


    protected abstract void onFinishRequPermissions();

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_FOR_PERMISSIONS:
                // An empty grantResults array means the request was interrupted, and it is logged
                // like a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    GGLogger.log_i(this.getClass().getName(), "Permission granted");
                } else {
                    GGLogger.log_i(this.getClass().getName(), "No permisson granted");
                }
                onFinishRequPermissions();
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
}
