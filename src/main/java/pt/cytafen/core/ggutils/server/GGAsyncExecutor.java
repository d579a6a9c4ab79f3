package pt.cytafen.core.ggutils.server;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import pt.cytafen.core.ggutils.GGLogger;

/**
 * Runs backgroundTask off the main thread and delivers its result on the main thread through the
 * listener.
 */
public abstract class GGAsyncExecutor {

    /**
     * A single worker thread, so calls to axecuteAsync on one instance run one after another in
     * submission order. The thread ends after 60 s without work, so an instance that is done with
     * holds none.
     */
    final private ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
    final private Handler handler = new Handler(Looper.getMainLooper());
    final protected GGAsyncTaskListener_v2 _callbackResult;


    /**
     * Constuctor
     *
     * @param callback_result
     */
    public GGAsyncExecutor(GGAsyncTaskListener_v2 callback_result) {
        _callbackResult = callback_result;
        executor.allowCoreThreadTimeOut(true);
    }


    /**
     * Execute request in background and callback result when done.
     *
     * @param params
     */
    public void axecuteAsync(final String... params) {

        // If backgroundTask throws, the listener gets an error result with code 0 and the message.
        executor.execute(() -> {

            try {

                final GGAsyncTaskResult result = backgroundTask(params);

                // Posted to the main looper so onFinishedTask can touch UI objects.
                handler.post(() -> _callbackResult.onFinishedTask(result));

            } catch (Exception ex) {
                GGLogger.log_exception(this.getClass(), ex);
                handler.post(() -> _callbackResult.onFinishedTask(GGAsyncTaskResult.newErrorResponse(0, ex.getMessage())));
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
