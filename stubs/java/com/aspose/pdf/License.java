/*
 * Stand-in for the commercial Aspose licence class (com.aspose.pdf), which no public registry
 * serves. Like any licence stand-in it always refuses: no licence is ever applied.
 */
package com.aspose.pdf;

public class License {

	public void setLicense(String licenseFile) {
		throw new IllegalStateException("Licence refused: this is a stand-in for the licensing of com.aspose.pdf");
	}

	public boolean isLicensed() {
		return false;
	}
}
