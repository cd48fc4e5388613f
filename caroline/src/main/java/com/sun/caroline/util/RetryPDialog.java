/*
 * Builds a Swing dialog from a JAAS ConfirmationCallback and hands the user's choice back through
 * WaitingDialog. The choice is written to the callback and done() is called when the window
 * closes. A thread blocked in waitForInput therefore resumes only after the index has been set.
 */
package com.sun.caroline.util;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.ConfirmationCallback;

/**
 * Dialog for the one-callback array of GridFinder: it shows the ConfirmationCallback's message
 * with one button per option, and sets the chosen option's index on the callback when the window
 * closes. Closing the window without a choice selects the last option (cancel).
 */
class RetryPDialog extends WaitingDialog {
    private final ConfirmationCallback confirmation;
    private int selected;

    public RetryPDialog(java.awt.Frame parent, boolean modal, Callback[] callbacks) {
        super(parent, modal);
        confirmation = (ConfirmationCallback) callbacks[0];
        String[] options = confirmation.getOptions();
        // Preset to the last index so that closing the window without clicking a button still
        // leaves a valid choice; with three options it is 2.
        selected = options.length - 1;

        setTitle(confirmation.getMessageType() == ConfirmationCallback.INFORMATION
                 ? "Information" : "Warning");
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setLocationByPlatform(true);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosed(java.awt.event.WindowEvent evt) {
                // The index is stored on the callback before done(), so a thread woken in
                // waitForInput reads the final choice.
                confirmation.setSelectedIndex(selected);
                done();
            }
        });

        getContentPane().setLayout(new java.awt.BorderLayout(10, 10));
        javax.swing.JLabel message = new javax.swing.JLabel(confirmation.getPrompt());
        message.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 0, 10));
        getContentPane().add(message, java.awt.BorderLayout.CENTER);

        javax.swing.JPanel buttons = new javax.swing.JPanel();
        for (int i = 0; i < options.length; i++) {
            final int index = i;
            javax.swing.JButton button = new javax.swing.JButton(options[i]);
            button.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    // The index is stored before dispose, because disposing leads to windowClosed,
                    // which reads selected.
                    selected = index;
                    dispose();
                }
            });
            buttons.add(button);
            // The default option is compared with the loop index, so it is treated as a position
            // in the options array; pressing Enter then clicks that button.
            if (i == confirmation.getDefaultOption()) {
                getRootPane().setDefaultButton(button);
            }
        }
        getContentPane().add(buttons, java.awt.BorderLayout.SOUTH);
        pack();
    }
}
