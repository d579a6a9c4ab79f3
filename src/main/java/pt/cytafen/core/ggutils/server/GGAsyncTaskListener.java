/*
 * Receives the final result string and progress text from GGAsyncTask.
 */
package pt.cytafen.core.ggutils.server;

@Deprecated
public interface GGAsyncTaskListener {

    abstract void onFinishedTask(String result);
    abstract void updateMessage(String message);

}
