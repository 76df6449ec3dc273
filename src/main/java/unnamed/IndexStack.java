/*
 * A stack of sprites in a fixed-size array, where top is the index of the last item and is -1 when
 * the stack is empty, so size is top + 1.
 */
package unnamed;

public final class IndexStack {
    Sprite[] items;
    short top = -1;

    public IndexStack(int initialCapacity) {
        this.items = new Sprite[initialCapacity];
    }

    final void pushFront(int index, Sprite item) {
        ++this.top;
        this.items[this.top] = this.items[0];
        this.items[0] = item;
    }

    final void add(Sprite item) {
        ++this.top;
        this.items[this.top] = item;
    }

    final int size() {
        return this.top + 1;
    }
}
