/*
 * States a ScaledImage records for its bitmap's lifecycle.
 */
package unnamed;

enum LoadState
{
	enNeverLoaded, enCleared, enLoading, enLoaded
}
