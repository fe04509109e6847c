/*
 * Callback for what the player does on an alert: taps, a selection (with its index and value), or
 * a soft key with its game action.
 */
package game;

/**
 * Receives what the player does on an alert; the alert type tells one dialog from another.
 */
public interface AlertSoftKeyListener {
    void alertPointerPressed(int x, int y);

    void alertSelect(int type, int selectIndex, Object value);

    void alertSoftKeyAction(int alertType, int key, int action);
}
