/*
 * Internal callback the listener queue invokes with the finished task.
 */
package app.tasks;

interface CompletionListener<ResultT> {
    void onComplete(Task<ResultT> task);
}
