/*
 * Package-private interface for types that report a count as an int.
 */
package unnamed;

interface Countable {

	int count();

}
