package pt.cytafen.core.ggutils.server;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import pt.cytafen.core.ggutils.GGLogger;

/**
 * Runs backgroundTask off the main thread and delivers its result on the main thread through the
 * listener.
 */
public abstract class GGAsyncExecutor {

    /**
     * A single worker thread, so calls to axecuteAsync on one instance run one after another in
     * submission order.
     */
    final private Executor executor = Executors.newSingleThreadExecutor();
    final private Handler handler = new Handler(Looper.getMainLooper());
    final protected GGAsyncTaskListener_v2 _callbackResult;


    /**
     * Constuctor
     *
     * @param callback_result
     */
    public GGAsyncExecutor(GGAsyncTaskListener_v2 callback_result) {
        _callbackResult = callback_result;
    }


    /**
     * Execute request in background and callback result when done.
     *
     * @param params
     */
    public void axecuteAsync(final String... params) {

        // If backgroundTask throws, the exception is only logged and the listener is never called,
        // so callers get no result at all.
        executor.execute(() -> {

            try {

                final GGAsyncTaskResult result = backgroundTask(params);

                // Posted to the main looper so onFinishedTask can touch UI objects.
                handler.post(() -> _callbackResult.onFinishedTask(result));

            } catch (Exception ex) {
                GGLogger.log_exception(this.getClass(), ex);
            }

        });
    }


    /**
     * Background task (executed in background)
     * Implement this method to do the request in background
     *
     * @param params
     * @return
     */
    protected abstract GGAsyncTaskResult backgroundTask(final String... params);
}
