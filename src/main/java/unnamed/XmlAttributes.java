/*
 * Stores attributes in eight array slots each, with the key in slot 1 and the value in slot 3, and
 * finds values by key with a linear scan.
 */
package unnamed;

public final class XmlAttributes {
    public String[] entries;
    private char size;

    public XmlAttributes() {
        this.entries = new String[64];
    }

    /**
     * Growing allocates size * 8 new slots and drops the old contents; it never shrinks, so the
     * first 64 slots hold 8 attributes.
     */
    public final void setSize(char size) {
        if (size > (char)(this.entries.length >> 3)) {
            this.entries = new String[size << 3];
        }

        this.size = size;
    }

    private String getKeyAt(int index) {
        return index >= 0 && index < this.size ? this.entries[(index << 3) + 1] : null;
    }

    /**
     * Each of the first size key slots must be non-null for equals to be called.
     */
    private int indexOfKey(String key) {
        char count = this.size;

        for(char index = 0; index < count; ++index) {
            if (this.getKeyAt(index).equals(key)) {
                return index;
            }
        }

        return -1;
    }

    /**
     * Null when no key among the first size entries matches.
     */
    public final String getValue(String key) {
        int index;
        return (index = this.indexOfKey(key)) >= 0 ? this.entries[(index << 3) + 3] : null;
    }
}
