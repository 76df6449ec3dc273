package unnamed;

public final class IntHashMap {
    private int count;
    public HashNode[] buckets;
    private int threshold;

    public IntHashMap(int i) {
        int max = Math.max(1, i);
        this.buckets = new HashNode[max];
        this.threshold = (max * 3) >> 2;
    }

    public final Object get(int i) {
        HashNode[] hashNodeArr = this.buckets;
        HashNode hashNode = hashNodeArr[(Integer.MAX_VALUE & i) % hashNodeArr.length];
        while (true) {
            HashNode hashNode2 = hashNode;
            if (hashNode2 == null) {
                return null;
            }
            if (hashNode2.key == i) {
                return hashNode2.value;
            }
            hashNode = hashNode2.next;
        }
    }

    public final Object put(int i, Object obj) {
        while (true) {
            HashNode[] hashNodeArr = this.buckets;
            int i2 = (i & Integer.MAX_VALUE) % hashNodeArr.length;
            HashNode hashNode = hashNodeArr[i2];
            while (hashNode != null) {
                if (hashNode.key != i) {
                    hashNode = hashNode.next;
                } else {
                    Object obj2 = hashNode.value;
                    hashNode.value = obj;
                    return obj2;
                }
            }
            if (this.count < this.threshold) {
                HashNode hashNode2 = new HashNode();
                hashNode2.key = i;
                hashNode2.value = obj;
                hashNode2.next = hashNodeArr[i2];
                hashNodeArr[i2] = hashNode2;
                this.count++;
                return null;
            }
            int length = this.buckets.length;
            HashNode[] hashNodeArr2 = this.buckets;
            int i3 = (length * 2) + 1;
            hashNodeArr = new HashNode[i3];
            this.threshold = (i3 * 3) >> 2;
            this.buckets = hashNodeArr;
            int i4 = length;
            while (true) {
                int i5 = i4;
                int i6 = i5 - 1;
                if (i5 > 0) {
                    HashNode hashNode3 = hashNodeArr2[i6];
                    while (true) {
                        HashNode hashNode4 = hashNode3;
                        if (hashNode4 == null) {
                            break;
                        }
                        HashNode hashNode5 = hashNode4.next;
                        int i7 = (hashNode4.key & Integer.MAX_VALUE) % i3;
                        hashNode4.next = hashNodeArr[i7];
                        hashNodeArr[i7] = hashNode4;
                        hashNode3 = hashNode5;
                    }
                    i4 = i6;
                } else {
                    break;
                }
            }
        }
    }

    public final synchronized Object remove(int i) {
        HashNode[] hashNodeArr = this.buckets;
        int i2 = (Integer.MAX_VALUE & i) % hashNodeArr.length;
        HashNode hashNode = hashNodeArr[i2];
        HashNode hashNode2 = null;
        while (hashNode != null) {
            if (hashNode.key == i) {
                if (hashNode2 != null) {
                    hashNode2.next = hashNode.next;
                } else {
                    hashNodeArr[i2] = hashNode.next;
                }
                this.count--;
                return hashNode.value;
            }
            HashNode hashNode3 = hashNode.next;
            hashNode2 = hashNode;
            hashNode = hashNode3;
        }
        return null;
    }
}
