/*
 * Stand-in for the commercial Aspose metered-licence class (com.aspose.pdf), which no public
 * registry serves. Setting a metered key always refuses, and so nothing is ever consumed.
 */
package com.aspose.pdf;

public class Metered {

	public void setMeteredKey(String publicKey, String privateKey) {
		throw new IllegalStateException("Metered key refused: this is a stand-in for the licensing of com.aspose.pdf");
	}

	public static java.math.BigDecimal getConsumptionQuantity() {
		return java.math.BigDecimal.ZERO;
	}
}
