/*
 * Empty Marker implementation with no state or behaviour of its own.
 */
package unnamed;

final class DefaultMarker implements Marker
{
}
