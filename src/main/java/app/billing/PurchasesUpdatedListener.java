/*
 * Callback receiving a BillingResult together with an untyped List of purchases.
 */
package app.billing;

import java.util.List;

/** Listener for purchase updates. */
public interface PurchasesUpdatedListener {
  void onPurchasesUpdated(com.android.billingclient.api.BillingResult billingResult, List purchases);
}
