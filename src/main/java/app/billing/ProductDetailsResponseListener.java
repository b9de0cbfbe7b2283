/*
 * Callback receiving a BillingResult together with a g_2 value.
 */
package app.billing;

public interface ProductDetailsResponseListener {
  void onDetailsResponse(
      com.android.billingclient.api.BillingResult billingResult,
      com.android.billingclient.api.g_2 productDetailsList);
}
