package my.dordalin;

/**
 * Type of an array of variables (e.g., sensors 
 * and effectors) and source where this variable is linked.
 */
public
enum VariableRole {

	/** Variable represents a sensor (sensors.passive or sensor.active) */
    SENSOR,
    
    /** Variable represents an effectors */
    EFFECTOR,
    
    /** Variable represents an entry on a whiteboard */
    WHITEBOARD,
    
    /** Variable is only in the local state machine */
    LOCAL_IN_MACHINE,
};
