/*
 * Swing file-chooser filter that shows directories, and files whose extension is one of ten
 * certificate or package types, compared ignoring case.
 */
package th.co.solvero.security.pki.Certification;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import th.co.solvero.security.pki.Utils;

public class CertFileFilter extends FileFilter {

	/* (non-Javadoc)
	 * @see javax.swing.filechooser.FileFilter#accept(java.io.File)
	 */
	public boolean accept(File f) {
		// Directories always pass so the user can browse into them.
		if (f.isDirectory())
			return true;
		String extension = Utils.getExtension(f);
		if (extension != null) {
			if (extension.equalsIgnoreCase("cer") ||			
				extension.equalsIgnoreCase("der") ||
				extension.equalsIgnoreCase("ber") ||
				extension.equalsIgnoreCase("pem") ||
				extension.equalsIgnoreCase("p7c") ||
				extension.equalsIgnoreCase("p7b") ||
				extension.equalsIgnoreCase("p7") ||
				extension.equalsIgnoreCase("pfx") ||
				extension.equalsIgnoreCase("p12") ||
				extension.equalsIgnoreCase("crt")
				)
				return true;
			else
				return false;
		}

		// When getExtension yields null the file is rejected.
		return false;
	}

	/* (non-Javadoc)
	 * @see javax.swing.filechooser.FileFilter#getDescription()
	 */
	public String getDescription() {
		return "Certificate Package File type";
	}

}
