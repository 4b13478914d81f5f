package wtf.yawn.event;

/**
 * An event signalling a problem with a permission
 */
public class EventPermissionProblem {
}
