package app.web;

/**
 * Per-request state; StrictHostnameVerifier records a failed hostname check here.
 */
public class RequestState {
    public boolean verificationFailed;
}
