/*
 * Declares a runner that executes a value-producing Task and returns its result.
 */
package task;

public interface TaskRunner
{
    <T> T execute(Task<T> updateTask);

    interface Task<T>
    {
        T get();
    }
}
