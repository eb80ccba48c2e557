/* Stand-in for the account SDK class HnAccountConstants (not served by any registry). Only the obfuscated nested
 * class a_2 is used (QrCodeLoginTask): result codes of the pre-login-code call. The values are the stand-in's own,
 * chosen apart from the codes QrCodeLoginTask tests first (0, 1, 2, 8, 18, 666). */
package com.hihonor.cloudservice.core.constants;

public final class HnAccountConstants {
    private HnAccountConstants() {
    }

    public static final class a_2 {
        /** parameter error */
        public static final int a = 19;
        /** the account app needs to show its UI */
        public static final int b = 20;
        /** account under risk control */
        public static final int c = 21;
        /** no value for the QR code: it timed out */
        public static final int d = 22;

        private a_2() {
        }
    }
}
