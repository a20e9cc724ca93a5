/*
 * Applies Aspose PDF or Words licensing from files in the application's config directory. For each
 * product, a metered-key properties file takes precedence. A .lic license file is applied only
 * when that properties file is absent. When neither file exists, nothing is set and no error is
 * raised.
 */
package com.rb.util.text.impl;

import com.aspose.pdf.License;
import com.aspose.pdf.Metered;
import com.rb.util.core.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Properties;

public class AsposeUtil {

	public static void initializePDF() throws Exception {
		final File asposeKeyFile = new File(FileUtil.getConfigDir(), "Aspose.Pdf.properties");
		if (asposeKeyFile.exists()) {
			getAsposePDFMeteredUsage(asposeKeyFile);
		} else {
			final File licenseFile = new File(FileUtil.getConfigDir(), "Aspose.Pdf.lic");
			if (licenseFile.exists()) {
				final License license = new License();
				license.setLicense(licenseFile.getAbsolutePath());
			}
		}
	}

	/**
	 * Reads "publicKey" and "privateKey" from the given properties file, registers them as the
	 * metered key, and returns the consumption quantity Aspose reports. initializePDF discards
	 * that result.
	 */
	public static BigDecimal getAsposePDFMeteredUsage(final File asposeKeyFile) throws IOException {
		final Properties props = new Properties();
		props.load(new FileInputStream(asposeKeyFile));
		final Metered metered = new Metered();
		metered.setMeteredKey(props.getProperty("publicKey"), props.getProperty("privateKey"));
		return Metered.getConsumptionQuantity();
	}

	public static void initializeWord() throws Exception {
		final File asposeKeyFile = new File(FileUtil.getConfigDir(), "Aspose.Words.properties");
		if (asposeKeyFile.exists()) {
			getAsposeWordMeteredUsage(asposeKeyFile);
		} else {
			final File licenseFile = new File(FileUtil.getConfigDir(), "Aspose.Words.lic");
			if (licenseFile.exists()) {
				final com.aspose.words.License license = new com.aspose.words.License();
				license.setLicense(licenseFile.getAbsolutePath());
			}
		}
		// Prints whether Words reports itself licensed after the steps above, whichever branch
		// ran.
		final com.aspose.words.License license = new com.aspose.words.License();
		System.out.println("Aspose Words licensed: " + license.isLicensed());
	}

	/**
	 * Same as the PDF variant but for Words, and it returns a double; initializeWord ignores the
	 * value.
	 */
	public static double getAsposeWordMeteredUsage(final File asposeKeyFile) throws IOException {
		final Properties props = new Properties();
		props.load(new FileInputStream(asposeKeyFile));
		final com.aspose.words.Metered metered = new com.aspose.words.Metered();
		metered.setMeteredKey(props.getProperty("publicKey"), props.getProperty("privateKey"));
		return com.aspose.words.Metered.getConsumptionQuantity();
	}
}
