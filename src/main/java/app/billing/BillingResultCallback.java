/*
 * Callback that receives a single BillingResult when an operation finishes.
 */
package app.billing;

public interface BillingResultCallback {
  void onResult(com.android.billingclient.api.BillingResult billingResult);
}
