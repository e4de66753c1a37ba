package my.dordalin;

import java.io.File;

/**
 * This interface contains all text parts used in the program
 * within a machine and in the machine arrangement. This makes
 * changes later much more reliable and transparent.
 * All text is exported as interface with public constants.
 *
 */
public interface TEXT {

	
	
	//----- State CLState

	/** File name suffixes for the generated machine files. */
	final public static String MACHINE_INCLUDES   	= "_Includes.h";
	/**
	 * These are appended to the machine name. For a machine "Ping" they give "Ping_Variables.h",
	 * "Ping_VarRefs.mm", "Ping.h" and "Ping.mm".
	 */
	final public static String MACHINE_VARIABLES  	= "_Variables.h";
	final public static String MACHINE_VARREFS   	= "_VarRefs.mm";
	final public static String MACHINE_H        	= ".h";
	final public static String MACHINE_MM    		= ".mm";
	/**
	 * These share their text with the machine suffixes but are kept separate, so state file names
	 * can change without touching machine file names.
	 */
	final public static String STATE_INCLUDES   	= "_Includes.h";
	final public static String STATE_VARIABLES  	= "_Variables.h";
	final public static String STATE_VARREFS   	= "_VarRefs.mm";
	final public static String STATE_H        		= ".h";
	final public static String STATE_H_IFDEF 		= "_h";
	final public static String STATE_MM     		= ".mm";
	final public static String STATE_ONENTRY  		= "_OnEntry.mm";
	final public static String STATE_ONEXIT   		= "_OnExit.mm";
	final public static String STATE_INTERNAL 		= "_Internal.mm";
	
	
	final public static String TRANSITION_FILE 		= "_Transition_";
	final public static String TRANSITION_FILE_EXTENSION    = ".expr";
	/**
	 * These start with the platform separator, so they are appended straight to a directory path,
	 * giving for example "Ping.machine/States" on Unix-like systems.
	 */
	final public static String STATES_FILENAME      	= File.separator + "States";
	final public static String LAYOUT_FILENAME      	= File.separator + "Layout.plist";
	final public static String MACHINE_DIRECTORIES	   	= "IncludePath"; 
	/**
	 * Prefix, name and IFNDEF_POST together form an include guard. For "Ping" that gives "#ifndef
	 * __clfsm__Ping__" and "#define __clfsm__Ping__".
	 */
	final public static String IFNDEF_PREFIX        	= "#ifndef __clfsm__";
	final public static String DEF_PREFIX           	= "#define __clfsm__";
	final public static String IFNDEF_POST          	= "__";
	final public static String ENDIF_PREFIX         	= "#endif // defined(__gufsm__";
	final public static String ENDIF_POSTFIX        	= "__)";
	
	/** Start of a comment */
	final public static String COMMENT = "//";
	
	final public static String INCLUDE_CLMachine = "#include \"CLMachine.h\"";
	final public static String INCLUDE_CLState = "#include \"CLState.h\"";
	final public static String INCLUDE_CLAction = "#include \"CLAction.h\"";
	final public static String INCLUDE_CLTransition = "#include \"CLTransition.h\"";
	
	/** extern c declaration */
	final public static String EXTERN_C = "extern \"C\"";
	
	
	/** A namespace FSM declaration */
	final public static String NAMESPACE_FSM = "namespace FSM";
	
	/** A namespace CLM declaration */
	final public static String NAMESPACE_CLM = "namespace CLM";
	
	
	
  	/**
  	 * Namespace lines carry no brace. OPEN_CURLY and CLOSED_CURLY are written as separate lines.
  	 */
  	final public static String NAMESPACE_STATE = "namespace State";
	final public static String OPEN_CURLY = "{";
	final public static String CLOSED_CURLY = "}";
  	final public static String STATE_PREFIX = "State_";
  	final public static String STATE_VARIABLE_PREFIX = "_states";
  	final public static String CLASS_CLState = "class CLState;";
  	
  	/**
  	 * This extension includes its leading period. ARRANGEMENT_MODEL_EXTENSION does not, which
  	 * matches the bare suffix test in the meta-model file filter.
  	 */
  	final public static String MACHINE_DIRECTORY_EXTENSION = ".machine";
  	
  	final public static String ARRANGEMENT_MODEL_EXTENSION = "xmi";
  	
}
