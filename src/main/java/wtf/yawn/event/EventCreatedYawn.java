/*
 * Event reporting whether creating a yawn succeeded, carrying the server's response when it did.
 */
package wtf.yawn.event;

import wtf.yawn.api.retro.ResponseCreateYawn;

public class EventCreatedYawn {
    public ResponseCreateYawn responseCreateYawn;
    public boolean success;

    public EventCreatedYawn(boolean success, ResponseCreateYawn responseCreateYawn) {
        this.success = success;
        this.responseCreateYawn = responseCreateYawn;
    }

    /**
     * Leaves responseCreateYawn null, so check success before reading it.
     */
    public EventCreatedYawn(boolean success) {
        this.success = success;
    }
}
