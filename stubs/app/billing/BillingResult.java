// Stand-in for the billing SDK's purchase result.
package app.billing;

public class BillingResult {
}
