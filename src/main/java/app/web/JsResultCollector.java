/*
 * Gathers string results from a WebView, through script evaluation callbacks or calls from
 * JavaScript, into the latest value and an ordered list, counting down a shared latch once per
 * value.
 */
package app.web;

import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

// Collects values delivered through ValueCallback.onReceiveValue() or the
// @JavascriptInterface getString() method.
public class JsResultCollector implements ValueCallback
    {
	public String value;

	private final String tag = JsResultCollector.class.getName();
	/**
	 * Can be replaced via setLatch; when null, values are still recorded but an error is logged.
	 */
	CountDownLatch latch = null;

	public ArrayList values = new ArrayList();

	private void recordValue(String s, String from)
	{
	    int count = 0;
	    if (latch != null)
	      count = (int) latch.getCount();
	    
	    value = s;
	    // Null is stored as an empty entry in values, while the value field keeps null.
	    if (s == null) {
		values.add("");
	    }
	    else {
		values.add(s);
	    }
	    
	    if (latch != null){
		latch.countDown(); // allow caller to proceed
      count = (int) latch.getCount();
	    }
	    else
		Log.e(tag, "in " + from + "() latch == null");
	}
	
	// strips the surrounding quotes from a JSON string result
	public void decodeValue(String s)
	{
		if (s != null)
		{
		    int len = s.length();
		    if (len == 2 && s.equals("\"\""))
		    {
			s = "";
		    }
		    else {
			// Drops the first and last character whenever the length exceeds one, so "\"abc\""
			// becomes "abc"; a one-character string is kept unchanged.
			if (len > 1)
			    s = s.substring(1, len - 1);
		      }
		}
		recordValue(s, "onReceiveValue");
	}



	JsResultCollector(CountDownLatch l)
	{

	    latch = l;

	}

	public void setLatch(CountDownLatch l)
	{
	    latch = l;
	}



	@JavascriptInterface
	public void getString(String s)
	{
	    recordValue(s, "getString");
	}


	@Override
	public void onReceiveValue(Object value)
	{
	    decodeValue((String) value);
	}
    };
