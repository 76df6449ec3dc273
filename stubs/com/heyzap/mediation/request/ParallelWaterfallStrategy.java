/* Plain stand-in for the Heyzap ad SDK, not the real SDK. */
package com.heyzap.mediation.request;

public class ParallelWaterfallStrategy {
}
