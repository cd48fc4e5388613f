package com.sun.caroline.util;

/**
 * A dialog that a thread other than the event dispatch thread can wait on: waitForInput() blocks
 * until the dialog calls done().
 */
class WaitingDialog extends javax.swing.JDialog {
    /**
     * Set only under the monitor in done() and read only under it in waitForInput(), so a waiter
     * always sees the change.
     */
    private boolean done = false;

    public WaitingDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
    }

    /**
     * Blocks until done() has been called.
     */
    public synchronized void waitForInput() throws InterruptedException {
        // Checked in a loop because wait() can return without done() having run.
        while (!done) {
            wait();
        }
    }

    /**
     * Marks the input as complete and wakes the waiting threads.
     */
    protected synchronized void done() {
        done = true;
        // notifyAll, since more than one thread may be waiting.
        notifyAll();
    }
}
