package com.talnetix.base.security;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * Keys that are malformed or not issued for this product are refused, whether read as a licence
 * or checked against a hardware key; none of them throws.
 */
public class LicenseKeyRejectionTest {

	private static final String HARDWARE_KEY = "CFJR AAWW FAAA";

	@Test
	public void malformedAndForeignKeysAreRejected() {
		String[] keys = {
			null,
			"", // the key of fresh licence settings
			"12345",
			"1234567890123456789012345", // one digit too many
			"ABCD-EFGH-IJKL-MNOP-QRST",
			"1234 5678 9012 3456 7890",
			License.NULL_LICENSE,
			// well formed, but not made by the licence generator
			"111111111111111111111111",
			"123456789012345678901234",
			"987654321098765432109876",
		};
		for (String key : keys) {
			License license = new License(key);
			assertFalse(key, license.isValid());
			assertFalse(key, license.isValidForHardware(HARDWARE_KEY));
		}
	}
}
