package app.web;

import android.util.Log;

import java.net.HttpURLConnection;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import client.HttpClientImpl;
import http.HttpClient;
import http.HttpResponse;
import http.RequestBody;
import http.RequestListener;

class UrlFetchTask implements Runnable
{
    final static String TAG = "a2.d";

    private String scheme = null;
    private String host = null;
    private String path = null;
    private RequestBody dataSource = null;
    private int timeoutMs;
    private Map headers = null;
    /**
     * Starts as THM_OK and changes only on the null-response path.
     */
    private TaskCallback.Status status = TaskCallback.Status.THM_OK;

    public UrlFetchTask(String scheme, String host, String path, RequestBody dataSource, int timeoutMs, Map headers, TaskCallback cb)
    {
	this.scheme = scheme;
	this.host=host;  
	this.path=path;
	this.timeoutMs = timeoutMs;
	this.dataSource = dataSource;
	this.headers = headers;
	this.callback = cb;
	status = TaskCallback.Status.THM_OK;
	resultHolder = new RequestState();
    }

    private TaskCallback callback = null;

    RequestState resultHolder = null;

    @Override
    public void run()
    {
	HttpClient client;

	client = new HttpClientImpl(scheme + "://" + host, resultHolder);
	client.setConnectTimeout(timeoutMs);
	client.setReadTimeout(timeoutMs);
	client.setListener(new RequestListener()
	{

	    @Override
	    public boolean isAbortRequested()
	    {
		return false;
	    }

	    @Override
	    public void onResponse(HttpResponse response)
	    {
	    }

	    @Override
	    public void onConnection(HttpURLConnection conn, Object context)
	    {
	    }
	});

	if (headers != null)
	{
	    for (Iterator iterator = headers.entrySet().iterator(); iterator.hasNext();)
	    {
		Entry<String, String> entry = (Entry<String, String>) iterator.next();

		client.addHeader(entry.getKey(), entry.getValue());
	    }
	}

	HttpResponse response;

	response = client.execute(path, dataSource);
	if (response == null)
	{
	    status = resultHolder.status;
	    Log.w(TAG, "failed to retrieve from " + host);
	    if (callback != null)
	    {
		callback.setStatus(status);
		callback.onComplete();
	    }
	} else
	{
	    response.consume();

	    if (response.getStatusCode() != 200)
	    {
		Log.w(TAG,
			"error (" + response.getStatusCode() + ") status on request to " + scheme + "://" + host);
	    }
	}
    }
}
