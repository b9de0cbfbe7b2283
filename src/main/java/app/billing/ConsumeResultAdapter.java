/*
 * Adapts a generic result consumer to ConsumeResponseListener, pairing each received result with
 * the stored params' token.
 */
package app.billing;

public final class ConsumeResultAdapter implements util.ResultConsumer {
    public final ConsumeResponseListener listener;
    public final ConsumeParams params;

    public ConsumeResultAdapter(ConsumeResponseListener listener, ConsumeParams params) {
      this.listener = listener;
      this.params = params;
    }

    /**
     * A result that is not a BillingResult throws ClassCastException.
     */
    public final void accept(Object result) {
      listener.onConsumeResponse((com.android.billingclient.api.BillingResult)result, params.getConsumeToken());
    }

}
