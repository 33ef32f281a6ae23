// Stand-in for asmack's org.jivesoftware.smack.SmackAndroid (asmack is not available; Smack 3.2.1
// lacks it): Smack 3.2.1 reads its configuration and providers from its own jar, so there is
// nothing to set up; the receipt providers are registered by DeliveryReceiptManager.
package org.jivesoftware.smack;

import android.content.Context;

public class SmackAndroid {

	public static void init(Context context) {
	}
}
