/*
 * Immutable holder for a purchase token, created only through PurchaseParamsBuilder, whose build
 * step checks the token before copying it in.
 */
package app.billing;

public final class PurchaseParams {

  private String purchaseToken;

  private PurchaseParams() {}

  public static PurchaseParamsBuilder newBuilder() {
    return new PurchaseParamsBuilder();
  }

  public String getPurchaseToken() {
    return purchaseToken;
  }

  public static final class PurchaseParamsBuilder {

    private String purchaseToken;

    private PurchaseParamsBuilder() {}

    /**
     * Only null is rejected with IllegalArgumentException, so every built instance returns a
     * non-null token from getPurchaseToken.
     */
    public PurchaseParams build() {
      if (purchaseToken == null) {
        throw new IllegalArgumentException("Purchase token must be set");
      }

      PurchaseParams params = new PurchaseParams();
      params.purchaseToken = purchaseToken;
      return params;
    }

    public PurchaseParamsBuilder setPurchaseToken(String value) {
      purchaseToken = value;
      return this;
    }

  }

}
