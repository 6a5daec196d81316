/*
 * Read side of an asynchronous result: callers register success, failure or completion listeners,
 * each adder returning a task so calls can chain, and query the outcome.
 */
package app.tasks;

import java.util.concurrent.Executor;

public abstract class Task<ResultT> {
    public abstract Task<ResultT> addOnCompleteListener(OnCompleteListener<ResultT> listener);

    public abstract Task<ResultT> addOnFailureListener(Executor executor, OnFailureListener failureListener);

    public abstract Task<ResultT> addOnSuccessListener(Executor executor, OnSuccessListener<? super ResultT> successListener);

    /**
     * Overload with no executor; TaskImpl delivers these callbacks on the main thread.
     */
    public abstract Task<ResultT> addOnSuccessListener(OnSuccessListener<? super ResultT> successListener);

    public abstract Exception getException();

    public abstract ResultT getResult();

    public abstract boolean isComplete();

    public abstract boolean isSuccessful();
}
