/*
 * Decides per position and key whether to accept an item, and handles events.
 */
package app.callback;

public interface FilterListener {
    boolean accept(int position, String key, int index);


    boolean onEvent(int order, String key, boolean position, Object item, int index);
}
