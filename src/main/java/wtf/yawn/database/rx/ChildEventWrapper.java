package wtf.yawn.database.rx;

import com.google.firebase.database.DataSnapshot;

/**
 * One child event of a Firebase query: the child's snapshot, the name of the child before it and
 * what happened to it.
 */
public class ChildEventWrapper {
    public enum EventType { ADDED, CHANGED, REMOVED, MOVED }

    public DataSnapshot dataSnapshot;
    public String previousChildName;
    public EventType eventType;

    public ChildEventWrapper(DataSnapshot dataSnapshot, String previousChildName, EventType eventType) {
        this.dataSnapshot = dataSnapshot;
        this.previousChildName = previousChildName;
        this.eventType = eventType;
    }

    public ChildEventWrapper(DataSnapshot dataSnapshot, EventType eventType) {
        this(dataSnapshot, null, eventType);
    }
}
