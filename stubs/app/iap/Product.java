// Stand-in for the billing SDK's product: an id, and the hook called once it is paid for.
package app.iap;

import app.billing.BillingResult;

public class Product {
    private final String productId;

    public Product(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }

    public void onPurchased(BillingResult result) {
    }
}
