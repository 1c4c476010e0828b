package game.fight;

import javax.microedition.lcdui.Graphics;

import app.util.ComponentList;

/**
 * Manages a collection of {@link game.fight.Widget} objects for a screen,
 * handling batch drawing, animation ticking, and insertion / removal.
 */
public final class ComponentManager {

    private ComponentList items;

    public ComponentManager() {
        items = new ComponentList();
    }

    /** Draws every widget managed by this element. */
    public final void paint(Graphics g) {
        for (int i = 0; i < items.size(); i++) {
            ((Widget) items.get(i)).paint(g);
        }
    }

    /** Ticks every managed widget whose kind is 64 or higher. */
    public final void update(int elapsedTime) {
        // Only widgets whose kind is 64 or higher are ticked, and each of these must implement
        // Updatable or the cast throws.
        for (int i = 0; i < items.size(); i++) {
            if (((Widget) items.get(i)).getKind() >= 64) {
                ((Updatable) items.get(i)).update(elapsedTime);
            }
        }
    }

    /** Adds a widget to the manager. */
    public final void add(Widget widget) {
        // Widgets are painted and ticked in insertion order, so the widget added last is drawn on
        // top.
        items.add(widget);
    }

    /** Removes a widget from the manager. */
    public final void remove(Widget widget) {
        items.remove(widget);
    }

    /** Moves a managed widget to the end of the list, so it is drawn on top of the others. */
    public final void layout(Widget widget) {
        items.remove(widget);
        items.add(widget);
    }

    /** Removes all managed widgets. */
    public final void clear() {
        items.clear();
    }
}
