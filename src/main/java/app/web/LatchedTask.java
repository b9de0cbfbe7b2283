/*
 * Runs the callback's perform step and then counts down an optional latch, so a waiter resumes
 * only after perform returns.
 */
package app.web;

import java.util.concurrent.CountDownLatch;

public class LatchedTask implements Runnable
{
    TaskCallback callback = null;
    CountDownLatch latch = null;

    public LatchedTask(TaskCallback cb, CountDownLatch l)
    {
	callback = cb;
	latch = l;
    }

    public void run()
    {
	callback.perform();
	if (latch != null)
	    latch.countDown(); // allow caller to proceed
    }
}
