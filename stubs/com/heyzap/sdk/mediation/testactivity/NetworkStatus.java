/* Plain stand-in for the Heyzap ad SDK, not the real SDK. */
package com.heyzap.sdk.mediation.testactivity;

/** A network's name and the status the server reports for it (0 unknown .. 3 error). */
public class NetworkStatus {
    private final String name;
    private int remoteStatus;

    public NetworkStatus(String name) {
        this.name = name;
    }

    public String getName() { return name; }

    public void setRemoteStatus(int status) { remoteStatus = status; }
}
