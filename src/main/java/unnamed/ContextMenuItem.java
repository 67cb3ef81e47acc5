/*
 * Holds the fixed set of long-press entries for a message. Each factory pairs an action string
 * with the string resource for its label. Whoever handles a choice must match these exact action
 * strings. Some differ from their label names, such as "Coll" for collect and "CopyMore" for more.
 */
package unnamed;

import com.ralreno.oncon.R;

/**
 * One entry of a message's long-press menu: the action string the menu hands back and its label.
 */
public class ContextMenuItem {
    /**
     * The key that the menu's handler compares against. Keep each value in step with the code that
     * reads the chosen action.
     */
    public final String action;
    public final int labelRes;

    public ContextMenuItem(String action, int labelRes) {
        this.action = action;
        this.labelRes = labelRes;
    }

    public static ContextMenuItem copyItem() {
        return new ContextMenuItem("Copy", R.string.menu_copy);
    }

    public static ContextMenuItem deleteItem() {
        return new ContextMenuItem("Delete", R.string.delete);
    }

    public static ContextMenuItem collectItem() {
        return new ContextMenuItem("Coll", R.string.menu_collect);
    }

    public static ContextMenuItem transmitItem() {
        return new ContextMenuItem("Transmit", R.string.menu_transmit);
    }

    public static ContextMenuItem repealItem() {
        return new ContextMenuItem("Repeal", R.string.menu_repeal);
    }

    public static ContextMenuItem translateItem() {
        return new ContextMenuItem("Translation", R.string.menu_translate);
    }

    public static ContextMenuItem toTextItem() {
        return new ContextMenuItem("Totxt", R.string.menu_to_text);
    }

    public static ContextMenuItem moreItem() {
        return new ContextMenuItem("CopyMore", R.string.menu_more);
    }
}
