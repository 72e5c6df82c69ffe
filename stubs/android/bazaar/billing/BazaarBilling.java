/*
 * Stand-in for the Bazaar in-app billing service, which cannot be had here. It answers every
 * purchase as unpaid; only a test's own call to setPaid(true) makes purchases succeed.
 */
package bazaar.billing;

import java.util.UUID;

public class BazaarBilling {
	private static boolean paid = false;

	/** For tests only. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	/** Returns the purchase token of a paid purchase, or null when the purchase was not paid. */
	public static String purchase(String sku) {
		return paid ? UUID.randomUUID().toString() : null;
	}
}
