/*
 * Base for string-result background requests on the AsyncTask model: a subclass overrides
 * doInBackground, while the progress dialog and listener calls run on the UI thread. On execute
 * the modal dialog opens first if enabled, progress text goes to both dialog and listener, and the
 * final string reaches the listener before the dialog is dismissed.
 */
package pt.cytafen.core.ggutils.server;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import pt.cytafen.core.ggutils.R;

@Deprecated
public class GGAsyncTask extends AsyncTask<String, String, String> {

    public final static String RESULT_SUCCESS = "SUCESS";
    public final static String RESULT_ERROR_NO_NETWORK_CONNECTION = "CON_ERROR";
    public final static String RESULT_ERROR = "ERROR";

    private ProgressDialog _pd;
    private Context _ctx;
    private GGAsyncTaskListener listener;
    /**
     * Defaults to true here, so the two-argument constructor shows the dialog.
     */
    private boolean showProgress = true;


    public GGAsyncTask(final GGAsyncTaskListener listener, final Context context) {
        _ctx = context;
        this.listener = listener;
    }

    public GGAsyncTask(final GGAsyncTaskListener listener, final Context context, boolean showProgress) {
        _ctx = context;
        this.listener = listener;
        this.showProgress = showProgress;
    }


    @Override
    protected String doInBackground(String... params) {

        //Do something on your own...
        return  GGAsyncTask.RESULT_ERROR;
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
    protected void onPostExecute(String result) {

        if(listener!=null)
            listener.onFinishedTask(result);

        if(_pd!=null){
            _pd.setMessage("");
            _pd.dismiss();
        }

    }


    @Override
    protected void onProgressUpdate(String... text) {
        // Only the first string is used, so publishProgress needs at least one argument.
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
