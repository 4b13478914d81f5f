/*
 * Constant string keys that name three configuration values; only their declarations appear here.
 */
package wtf.yawn.common;

public class FirebaseConfigValues {

    public static final String VAL_YAWNS_TIMESPAN_MAIN_MAP = "time_span_yawns_main_map";
    public static final String VAL_ACHIEVEMENTS_STATUS = "achievements_status";
    public static final String VAL_FRAGS_IN_MEMORY = "fragments_in_memory_num";

}
