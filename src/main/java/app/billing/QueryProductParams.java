/*
 * Immutable query settings, a product type and a suspended-subscriptions flag, assembled by
 * QueryProductParamsBuilder and checked in build before the private constructor copies them
 * through the builder's static accessors.
 */
package app.billing;

public final class QueryProductParams {

  private final String productType;
  private final boolean includeSuspended;

  private QueryProductParams(QueryProductParamsBuilder builder) {
	productType = QueryProductParamsBuilder.getProductType(builder);
	includeSuspended = QueryProductParamsBuilder.getIncludeSuspended(builder);
  }

  public final String getProductType() {
    return productType;
  }

  public boolean isIncludeSuspended() {
    return includeSuspended;
  }

  public static QueryProductParamsBuilder newBuilder() {
    return new QueryProductParamsBuilder();
  }

  public static class QueryProductParamsBuilder {
	  
    /**
     * Defaults to false, which build accepts for every product type.
     */
    private boolean includeSuspended = false;
    private String productType;
    
	private QueryProductParamsBuilder() {
	}

	/**
	 * Package-level static accessors let the outer class's constructor read the builder fields.
	 */
	static boolean getIncludeSuspended(QueryProductParamsBuilder b) {return b.includeSuspended;}
	static String getProductType(QueryProductParamsBuilder b) {return b.productType;}

    public QueryProductParamsBuilder setProductType(String productType) {
      this.productType = productType;
      return this;
    }

    public QueryProductParams build() {
      if (productType == null) {
        throw new IllegalArgumentException("Product type must be set");
      }
      // The flag is only allowed when the type equals "subs" exactly; with type "inapp" and the
      // flag true, build throws IllegalArgumentException.
      if (includeSuspended && !productType.equals("subs")) {
        throw new IllegalArgumentException(
            "includeSuspendedSubscriptions is only supported for subscription purchases");
      }
      return new QueryProductParams(this);
    }
  }
}
