/*
 * Callback for GGAsyncTaskResult outcomes and progress text, invoked on the UI thread.
 */
package pt.cytafen.core.ggutils.server;

public interface GGAsyncTaskListener_v2 {

    abstract void onFinishedTask(final GGAsyncTaskResult result);
    abstract void updateMessage(final String message);

}
