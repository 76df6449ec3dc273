package unnamed;

/**
 * Declares no methods; implementing it only tags a type.
 */
interface Marker
{
}
