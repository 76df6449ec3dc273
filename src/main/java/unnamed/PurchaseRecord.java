package unnamed;

/**
 * One tracker event: its name and whether it is sent only once per run.
 */
public final class PurchaseRecord {
    public final String name;
    public final boolean oneTimeOnly;

    public PurchaseRecord(String name, boolean oneTimeOnly) {
        this.name = name;
        this.oneTimeOnly = oneTimeOnly;
    }
}
