package app.billing;

/** Listener for the consume purchase result. */
public interface ConsumeResponseListener {
  /**
   * Through ConsumeResultAdapter, purchaseToken is the consume token from the ConsumeParams.
   */
  void onConsumeResponse(com.android.billingclient.api.BillingResult billingResult, String purchaseToken);
}
