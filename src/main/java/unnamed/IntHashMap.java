/*
 * Maps int keys to objects with separate chaining over an array of HashNode buckets. A key picks
 * its bucket from its value with the sign bit masked, modulo the table length. put replaces an
 * existing value or inserts at the head of a chain. Once the count reaches three quarters of the
 * table length, put first grows the table to 2n+1 buckets and retries. remove unlinks nodes and
 * never shrinks the table.
 */
package unnamed;

public final class IntHashMap {
    private int count;
    public HashNode[] buckets;
    private int threshold;

    public IntHashMap(int capacity) {
        int max = Math.max(1, capacity);
        this.buckets = new HashNode[max];
        // Example: a capacity of 1 gives threshold 0, so the first put grows the table to 3
        // buckets with threshold 2.
        this.threshold = (max * 3) >> 2;
    }

    public final Object get(int key) {
        HashNode[] table = this.buckets;
        // Masking the sign bit keeps the index non-negative for negative keys. A null result means
        // either a missing key or a stored null.
        HashNode node = table[(Integer.MAX_VALUE & key) % table.length];
        while (true) {
            HashNode current = node;
            if (current == null) {
                return null;
            }
            if (current.key == key) {
                return current.value;
            }
            node = current.next;
        }
    }

    public final Object put(int key, Object value) {
        while (true) {
            HashNode[] table = this.buckets;
            int index = (key & Integer.MAX_VALUE) % table.length;
            HashNode node = table[index];
            while (node != null) {
                // An existing key has its value replaced and the old value returned, and the count
                // stays the same.
                if (node.key != key) {
                    node = node.next;
                } else {
                    Object previous = node.value;
                    node.value = value;
                    return previous;
                }
            }
            if (this.count < this.threshold) {
                HashNode added = new HashNode();
                added.key = key;
                added.value = value;
                added.next = table[index];
                table[index] = added;
                this.count++;
                return null;
            }
            // The table is full: it grows to 2n+1 buckets and the existing nodes are relinked,
            // then the outer loop retries the insert in the new table.
            int oldLength = this.buckets.length;
            HashNode[] oldTable = this.buckets;
            int newLength = (oldLength * 2) + 1;
            table = new HashNode[newLength];
            this.threshold = (newLength * 3) >> 2;
            this.buckets = table;
            int bucketsLeft = oldLength;
            while (true) {
                int bucketsBefore = bucketsLeft;
                int bucket = bucketsBefore - 1;
                if (bucketsBefore > 0) {
                    HashNode chain = oldTable[bucket];
                    while (true) {
                        HashNode moved = chain;
                        if (moved == null) {
                            break;
                        }
                        HashNode next = moved.next;
                        int newIndex = (moved.key & Integer.MAX_VALUE) % newLength;
                        // Nodes are pushed onto the front of their new bucket, so the order within
                        // a chain is not kept.
                        moved.next = table[newIndex];
                        table[newIndex] = moved;
                        chain = next;
                    }
                    bucketsLeft = bucket;
                } else {
                    break;
                }
            }
        }
    }

    /**
     * Unlinks the node from its chain, fixing the bucket head when the node comes first, and
     * returns its value; returns null when the key is absent.
     */
    public final synchronized Object remove(int key) {
        HashNode[] table = this.buckets;
        int index = (Integer.MAX_VALUE & key) % table.length;
        HashNode node = table[index];
        HashNode previous = null;
        while (node != null) {
            if (node.key == key) {
                if (previous != null) {
                    previous.next = node.next;
                } else {
                    table[index] = node.next;
                }
                this.count--;
                return node.value;
            }
            HashNode next = node.next;
            previous = node;
            node = next;
        }
        return null;
    }
}
