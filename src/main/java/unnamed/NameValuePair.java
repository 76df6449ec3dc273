/*
 * Package-visible name and value strings, both starting as "" rather than null.
 */
package unnamed;

public final class NameValuePair {
	String name = "";
	String value = "";
}
