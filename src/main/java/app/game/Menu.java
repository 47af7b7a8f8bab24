package app.game;

/**
 * Cursor stays within 0 to capacity-1 and never wraps.
 */
final class Menu {
    // Number of rows and total entry slots
    public int rows;
    public int capacity;
    // Text displayed per entry
    public String[] items;
    // Currently highlighted entry
    public int cursor;

    Menu(int rows, int capacity) {
        this.cursor = 0;
        this.rows = rows;
        this.capacity = capacity;
        this.items = new String[capacity];
    }

    // Stores a label in the given slot
    final void setItem(String label, int slot) {
        // Slot must be within 0 to capacity-1, otherwise the array access throws.
        this.items[slot] = label;
    }

    // Selects the next entry
    final void moveDown() {
        // Stops at the last slot; with capacity 0 the cursor stays at 0.
        if (this.cursor + 1 < this.capacity) {
            this.cursor++;
        }
    }

    // Selects the previous entry
    final void moveUp() {
        if (this.cursor > 0) {
            this.cursor--;
        }
    }
}
