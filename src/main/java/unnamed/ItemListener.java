package unnamed;

/**
 * Told when the selected row of an ItemList changes its value or is toggled.
 */
public abstract interface ItemListener {
    /**
     * Receives the row whose value changed, not the whole list.
     */
    public abstract void onSelectionChanged(ListItem item);
}
