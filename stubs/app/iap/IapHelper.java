// Stand-in for the billing SDK's purchase helper. There is no store here: every purchase answers
// unpaid, so Product.onPurchased is never called.
package app.iap;

import android.app.Activity;
import android.util.Log;

public class IapHelper {
    private final Product[] products;

    public IapHelper(String publicKey, Product[] products) {
        this.products = products;
    }

    public void setup(Activity activity) {
    }

    public void purchase(Product product) {
        Log.i("IapHelper", "purchase " + product.getProductId() + ": unpaid");
    }

    public void resume() {
    }

    public void dispose() {
    }
}
