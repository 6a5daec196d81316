package app.recognition;

import java.util.Map;

/**
 * AsyncTaskBase is the base class for those tasks which whole operation is asynchronous.
 * The intention is to use a common interface for any methods that use some kind of long
 * background operation, independently of the implementation.
 */
public abstract class AsyncTaskBase {
    /**
     * Package-private so subclasses in this package can assign it and report through it.
     */
    TaskCallback listener;

    /**
     * Optionally, set the primary stage.
     *
     * @param primaryStage User-defined stage that corresponds to our needs.
     */
    protected void setStage(int primaryStage) {
        // nothing to do by default
    }

    /**
     * A public interface in charge of delivering the expected result to a callback
     */
    public static interface TaskCallback {
        /**
         * Called when the task has successfully finished.
         *
         * @param resultMap A map that stores an arbitrary number of data items.
         */
        public void onResult(final Map<String, Object> resultMap);

        /**
         * In case there was a failure, the corresponding error will be reported here.
         *
         * @param code An error code that indicates the reason of the error.
         */
        public void onFailure(int code);
    }

    /**
     * Optional parameters passed to a task.
     */
    public static class TaskParams {
        /**
         * Both fields are zero unless the caller sets them.
         */
        public long offset;
        public int count;
    }
}
