package my.dordalin;

/**
 * This simple container class holds the names of LLFSM-related results for
 * a state machine, i.e., the long-long file and the short file name. By
 * storing the names in this class only, we guarantess consistency.
 *
 */

public class LlfsmFiles
{
	/**
	 * This class stores the names, directory paths to the long-long file name 	
	 * and the short machine name.
	 * 
	 * @param machine_name_s  Machine name without path and extension name
	 * @param extension      Extension to use with file, including the leading
	 *                       period (.).
	 */
	public LlfsmFiles(String machine_name_s, String extension)
	{
		//Create the full file name for the long-long state
		//machine first
		machineNameExt = machine_name_s + extension;
		
		//Now remember the short name, that is, the name without
		//path and extension.
		machineNamePlain = machine_name_s;
	}
	
	/**
	 * The constructor never sets the directory name, so it stays null until this is called. It and
	 * machineNamePlain are package-private, so classes in this package may read or change them
	 * directly.
	 */
	public void set_machineDirName(String machineDirName) {
		this.machineDirName = machineDirName;
	}

	/**
	 * Return the long-long file name for the machine with extension
	 * @return Long-long state machine file name.
	 */
	String get_machineNameExt() { return machineNameExt; }
	
	/**
     * Return the short machine name without extension.
     * @return The just short name without extension,
     */
	String get_machineNamePlain() { return machineNamePlain; }
	
	
	/** Long-long file name of the machine, with extension */
	private String machineNameExt;
	
	/** Short file name of the machine, without path and extension */
	String machineNamePlain;
	
	/** Machine Directory Name */
	String machineDirName;
}
