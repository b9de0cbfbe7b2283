/*
 * Thread subclass whose run only calls Thread's own run, plus a quit flag.
 */
package com.misalix.spinner.p2p;

public class AgentWorker extends Thread{
    boolean quit;
    @Override
    public void run() {
        super.run();
    }
}
