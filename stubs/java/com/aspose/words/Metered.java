/*
 * Stand-in for the commercial Aspose metered-licence class (com.aspose.words), which no public
 * registry serves. Setting a metered key always refuses, and so nothing is ever consumed.
 */
package com.aspose.words;

public class Metered {

	public void setMeteredKey(String publicKey, String privateKey) {
		throw new IllegalStateException("Metered key refused: this is a stand-in for the licensing of com.aspose.words");
	}

	public static double getConsumptionQuantity() {
		return 0;
	}
}
