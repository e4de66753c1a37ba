package my.dordalin;

/**
 * Type which a variable holds
 * -----for now only integer or bool are allowed
 */
public
enum VariableType {
	
	/**
	 * Only these two variable types exist, so any switch over them must cover both.
	 */
	EMF_INTEGER,
	EMF_BOOLEAN,
}
