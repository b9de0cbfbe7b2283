package app.billing;

/** Listener to the connection established between app and the Google Play. */
public interface BillingClientStateListener {
  void onBillingSetupFinished(com.android.billingclient.api.BillingResult result);
  /**
   * Takes no argument, so a disconnect carries no result status.
   */
  void onBillingServiceDisconnected();
}
