// Stand-in for the Play Billing library's result type (used by the app/billing listeners).
package com.android.billingclient.api;

public class BillingResult {
}
