/*
 * Serializable record of a chat with mutable lock, selection, hidden and colour fields. Identity
 * rests on the name alone, so two items that differ only in those fields are equal and hash alike.
 */
package model;

import java.io.Serializable;

/**
 * One saved chat. Two items are equal when their names are equal, so a list's contains finds a
 * chat by name. colorIndex indexes the random_colors array (0..5).
 */
public class ChatItem implements Serializable {
    /**
     * Fixed so that saved items stay readable after compatible changes to the class.
     */
    private static final long serialVersionUID = 1L;

    private String name;
    private boolean locked;
    private boolean selected;
    private boolean hidden;
    private int colorIndex;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public int getColorIndex() {
        return colorIndex;
    }

    public void setColorIndex(int colorIndex) {
        this.colorIndex = colorIndex;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ChatItem)) {
            return false;
        }
        String otherName = ((ChatItem) o).name;
        // Null-safe: two items with null names are equal, and a null name never equals a non-null
        // one.
        return name == null ? otherName == null : name.equals(otherName);
    }

    @Override
    public int hashCode() {
        // Uses the same single field as equals, so equal items always hash alike; a null name
        // hashes to 0.
        return name == null ? 0 : name.hashCode();
    }

    @Override
    public String toString() {
        return "ChatItem{name=" + name + ", locked=" + locked + ", selected=" + selected
                + ", hidden=" + hidden + ", colorIndex=" + colorIndex + "}";
    }
}
