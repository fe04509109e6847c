/*
 * Receives the name of the menu entry acted on, after the menu has closed.
 */
package game.menu;

public interface MenuButtonListener {
    void menuButtonAction(String name);
}
