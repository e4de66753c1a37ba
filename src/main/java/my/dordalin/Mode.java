package my.dordalin;

/**
 * An enumeration type for modes of the GUI.
 *
 */
public
enum Mode { 
	/** Visual editing of the arrangement of smallest state machines. */
	CLFSM_MODE,
	
	/** Visual editing of the arrangement meta-model */
	META_MODEL_MODE,

};
