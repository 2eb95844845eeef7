/*
 * Runs SipHome's static initInBackground on its own thread, so the work does not block the thread
 * that starts it.
 */
package com.meltaria.voip.ui;

final class HomeInitThread extends Thread {
final SipHome home;
    HomeInitThread(SipHome home) {
        super();
        this.home = home;
        return;
    }
    
    public final void run() {
        SipHome.initInBackground();
        return;
    }
}
