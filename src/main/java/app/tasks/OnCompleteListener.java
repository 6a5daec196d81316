/*
 * Public callback invoked with a task once it has finished, whether it succeeded or failed.
 */
package app.tasks;

public interface OnCompleteListener<ResultT> {
    void onComplete(Task<ResultT> task);
}
