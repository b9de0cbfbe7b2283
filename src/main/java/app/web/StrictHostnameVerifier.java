/*
 * Delegates hostname checks to the platform default verifier and, when it rejects a host, records
 * the failure in the shared RequestState.
 */
package app.web;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class StrictHostnameVerifier implements HostnameVerifier
{
    private RequestState responseState = null;

    public StrictHostnameVerifier(RequestState state)
    {
	responseState = state;
    }

    @Override
    public boolean verify(String hostname, SSLSession session)
    {
	HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
	// This class only ever sets the flag to true, never back to false, so one rejection stays
	// visible in the state.
	if (!hv.verify(hostname, session))
	{
	    // remember the failed verification for the request
	    responseState.verificationFailed = true;
	    return false;
	}
	return true;
    }
}
