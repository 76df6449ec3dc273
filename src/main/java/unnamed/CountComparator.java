/*
 * Orders objects by their integer value in the owner's counts map, largest first, so a sort puts
 * the highest counts at the front.
 */
package unnamed;

import java.util.Comparator;

final class CountComparator implements Comparator {
   final IdentityHelper owner;

   private CountComparator(IdentityHelper owner) {
      this.owner = owner;
   }

   // The byte argument is ignored.
   CountComparator(IdentityHelper owner, byte ignored) {
      this(owner);
   }

   @Override
   public final int compare(Object first, Object second) {
      // Both arguments must be keys in counts. Example: with a=5 and b=3, compare(a, b) finds 5 <
      // 3 false and 5 == 3 false, so it returns -1 and a sorts before b.
      return this.owner.counts.get(first).intValue() < this.owner.counts.get(second).intValue()?1:(this.owner.counts.get(first).intValue() == this.owner.counts.get(second).intValue()?0:-1);
   }
}
