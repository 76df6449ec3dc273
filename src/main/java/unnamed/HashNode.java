/*
 * Bucket chain link for IntHashMap: int key, value, next node.
 */
package unnamed;

public final class HashNode {
    public int key;
    Object value;
    public HashNode next;

    HashNode() {
    }
}
