/* Plain stand-in for the Tapjoy offer-wall SDK, not the real SDK. */
package com.tapjoy;

public class TJCVirtualGoodUtil {
    /** Downloads the files of one purchased virtual good. */
    public static class DownloadVirtualGoodTask {
    }
}
