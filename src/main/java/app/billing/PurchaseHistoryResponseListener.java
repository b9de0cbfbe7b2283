/*
 * Callback receiving a BillingResult together with an untyped List of records.
 */
package app.billing;

import java.util.List;

public interface PurchaseHistoryResponseListener {
  void onHistoryResponse(
      com.android.billingclient.api.BillingResult billingResult, List purchaseHistoryRecords);
}
