/*
 * Checks ValidateUtils.isMobile on eleven-digit numbers that start with 1 and have 3 or 9 as the
 * second digit. These pass, while numbers that break the length, the first or second digit, or
 * that contain a plus sign, letters or spaces are rejected.
 */
package com.telririx.lib.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The mobile rule that the address and binding screens check before sending a number. */
public class ValidateUtilsTest {

    @Test
    public void acceptsOnlyElevenDigitMainlandMobiles() {
        assertTrue(ValidateUtils.isMobile("13812345678"));
        assertTrue(ValidateUtils.isMobile("19912345678"));

        // Only 2 is tried as the second digit here, while 3 and 9 pass above.
        assertFalse("second digit 0-2", ValidateUtils.isMobile("12812345678"));
        assertFalse("not starting with 1", ValidateUtils.isMobile("23812345678"));
        assertFalse("ten digits", ValidateUtils.isMobile("1381234567"));
        assertFalse("twelve digits", ValidateUtils.isMobile("138123456789"));
        assertFalse("country code", ValidateUtils.isMobile("+8613812345678"));
        assertFalse("letters", ValidateUtils.isMobile("1381234567a"));
        assertFalse("spaces", ValidateUtils.isMobile("138 1234 5678"));
    }
}
