/*
 * Cancels a Future with interruption if it has not finished by the time this runs, then runs an
 * optional follow-up Runnable.
 */
package app.billing;

import com.google.android.gms.internal.play_billing.zzc;

import java.util.concurrent.Future;

public final class TimeoutCancelTask implements Runnable {
  public final Future future;
  public final Runnable runnable;

  public TimeoutCancelTask(Future future, Runnable runnable) {
    this.future = future;
    this.runnable = runnable;
  }

  public final void run() {
    Future future = this.future;
    Runnable any = this.runnable;

    // A finished or already cancelled future is left alone and the follow-up is skipped.
    if (!future.isDone() && !future.isCancelled()) {
    	future.cancel(true);
        zzc.zzn("BillingClient", "Async task is taking too long, cancel it!");
        if (any != null) {
           any.run();
        }
     }
  }
}
