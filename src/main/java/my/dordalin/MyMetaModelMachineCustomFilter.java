package my.dordalin;

import java.io.File;

/**
 * Own filter for specifying just model files in open-save-dialog.
 * @see javax.swing.filechooser.FileFilter
 *
 */
class MyMetaModelMachineCustomFilter extends javax.swing.filechooser.FileFilter {
	
	@Override
    	public boolean accept(File file) {
		// Directories are accepted so the dialog can navigate. The test is a bare suffix, so any
		// path ending in "xmi" matches.
		return file.isDirectory() || file.getAbsolutePath().endsWith("xmi");
	}
	
	@Override
	public String getDescription() {
		return "meta-model of arrangement of machines (*xmi)";
	}
}
