/*
 * Immutable holder for the token of a purchase to consume, built through ConsumeParamsBuilder,
 * whose build step refuses a missing token.
 */
package app.billing;

public final class ConsumeParams {

  private String consumeToken;

  private ConsumeParams() {}

  public static ConsumeParamsBuilder newBuilder() {
    return new ConsumeParamsBuilder();
  }

  public String getConsumeToken() {
    return consumeToken;
  }

  public static final class ConsumeParamsBuilder {

    private String consumeToken;

    private ConsumeParamsBuilder() {}

    /**
     * Only null is rejected, so every built instance carries a non-null token.
     */
    public ConsumeParams build() {
      if (consumeToken == null) {
        throw new IllegalArgumentException("Purchase token must be set");
      }

      ConsumeParams params = new ConsumeParams();
      params.consumeToken = consumeToken;
      return params;
    }

    public ConsumeParamsBuilder setConsumeToken(String value) {
      consumeToken = value;
      return this;
    }

  }

}
