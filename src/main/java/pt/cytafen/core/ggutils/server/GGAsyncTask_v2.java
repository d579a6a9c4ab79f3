/*
 * Variant of GGAsyncTask whose background step returns a GGAsyncTaskResult instead of a bare
 * string and reports to a GGAsyncTaskListener_v2. The lifecycle is the same: onPreExecute can open
 * a modal progress dialog, progress strings go to both dialog and listener, and the listener
 * receives the result before the dialog is dismissed.
 */
package pt.cytafen.core.ggutils.server;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import pt.cytafen.core.ggutils.R;

@Deprecated
public class GGAsyncTask_v2 extends AsyncTask<String, String, GGAsyncTaskResult> {

    private ProgressDialog _pd;
    private Context _ctx;
    private GGAsyncTaskListener_v2 listener;
    /**
     * Unlike GGAsyncTask, the dialog stays off unless the three-argument constructor asks for it.
     */
    private boolean showProgress = false;


    public GGAsyncTask_v2(final GGAsyncTaskListener_v2 listener, final Context context) {
        _ctx = context;
        this.listener = listener;
    }

    public GGAsyncTask_v2(final GGAsyncTaskListener_v2 listener, final Context context, final boolean showProgress) {
        _ctx = context;
        this.listener = listener;
        this.showProgress = showProgress;
    }


    @Override
    protected GGAsyncTaskResult doInBackground(String... params) {

        //Do something on your own...
        return  GGAsyncTaskResult.newErrorResponse(0, "Method 'doInBackground' is not implemented!!");
    }


    @Override
    protected void onPreExecute () {
        super.onPreExecute();

        if(showProgress){

            _pd = new ProgressDialog(_ctx);
            _pd.setMessage(_ctx.getString(R.string.wainting));
            _pd.show();
            _pd.setCanceledOnTouchOutside(false);
            _pd.setCancelable(false);
        }

    }


    @Override
    protected void onPostExecute(GGAsyncTaskResult result) {

        if(listener!=null)
            listener.onFinishedTask(result);

        if(_pd!=null){
            _pd.setMessage("");
            _pd.dismiss();
        }

    }


    @Override
    protected void onProgressUpdate(String... text) {
        // Reads text[0], so each publishProgress call must pass at least one string.
        if(_pd!=null)
            _pd.setMessage(text[0]);

        if(listener!=null)
            listener.updateMessage(text[0]);

        super.onProgressUpdate(text);

    }


    protected Context getContext() {
        return _ctx;
    }


}
