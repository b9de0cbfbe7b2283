/*
 * Immutable pairing of a BillingResult with a raw List of purchases; the list reference is kept as
 * passed, not copied.
 */
package app.billing;

import java.util.List;

public final class PurchasesResult {
  private final com.android.billingclient.api.BillingResult billingResult;
  private final List purchases;

  public PurchasesResult(com.android.billingclient.api.BillingResult r, List p) {
    purchases = p;
    billingResult = r;
  }

  public final com.android.billingclient.api.BillingResult getBillingResult() {return billingResult;}
  public final List getPurchases() {return purchases;}

}
