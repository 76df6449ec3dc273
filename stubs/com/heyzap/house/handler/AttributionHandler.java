/* Plain stand-in for the Heyzap ad SDK, not the real SDK. */
package com.heyzap.house.handler;

public class AttributionHandler {
}
