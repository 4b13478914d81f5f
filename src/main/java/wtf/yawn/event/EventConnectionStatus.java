package wtf.yawn.event;

/**
 * An event carrying the current connection status
 */
public class EventConnectionStatus {
    public boolean isConnected;

    public EventConnectionStatus(boolean isConnected) {
        this.isConnected = isConnected;
    }
}
