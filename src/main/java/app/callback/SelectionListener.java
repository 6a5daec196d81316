/*
 * Notified with the position of the item that was selected.
 */
package app.callback;

public interface SelectionListener {
    void onSelected(int position);
}
