/*
 * Swing form that fills the grid URL, customer ID and password callbacks of the four-element array
 * built by GridFinder.prompt. The constructor lays out the form, copies each callback's prompt and
 * default into the labels and fields, and focuses the first blank field. Whether the dialog is
 * closed with OK or with the window control, it passes through one close handler, which writes the
 * field contents back into the callbacks and then calls done(). A checkbox switches the password
 * field between masked and plain display.
 */
package com.sun.caroline.util;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextInputCallback;
import javax.security.auth.callback.TextOutputCallback;

/**
 * Holds the callbacks themselves so that the close handler can write results into them after the
 * user finishes.
 */
class PromptDialog extends WaitingDialog {
    private final TextInputCallback gridURL;
    private final NameCallback customerID;
    private final PasswordCallback password;
    /**
     * The field's original mask character, captured so that hiding the password again restores it.
     */
    private final char echoChar;
    
    /** Creates new form PromptDialog */
    public PromptDialog(java.awt.Frame parent, boolean modal, Callback[] callbacks, String defaultPassword) {
        super(parent, modal);
        
        // Components must exist before the callbacks' prompts and defaults are copied into them.
        initComponents();
        
        // The casts assume the element order of GridFinder.prompt: output heading, URL, customer
        // ID, password; any other order fails with a ClassCastException.
        gridURL = (TextInputCallback) callbacks[1];
        customerID = (NameCallback) callbacks[2];
        password = (PasswordCallback) callbacks[3];
        
        // Set up the gui
        setTitle(((TextOutputCallback) callbacks[0]).getMessage());
        String gridURLText = gridURL.getDefaultText();
        gridURLLable.setText(gridURL.getPrompt());
        gridURLField.setText(gridURLText);
        
        String customerIDName = customerID.getDefaultName();
        customerIDLable.setText(customerID.getPrompt());
        customerIDField.setText(customerIDName);
        passwordLabel.setText(password.getPrompt());
        // The checkbox starts from the callback's echo flag, which GridFinder.prompt sets to
        // false, so the password starts masked.
        displayPasswordCheckBox.setSelected(password.isEchoOn());
        
        // Read before setPasswordMode, which may set the echo character to 0.
        echoChar = passwordField.getEchoChar();
        
        setPasswordMode();
        
        // A known password is pre-filled and is written back unchanged unless edited.
        if (defaultPassword != null) {
            passwordField.setText(defaultPassword);
        }
        
        // Set the focus to the first blank field
        if (gridURLText == null || gridURLText.length() == 0) {
            gridURLField.requestFocusInWindow();
        } else if (customerIDName == null || customerIDName.length() == 0) {
            customerIDField.requestFocusInWindow();
        } else {
            passwordField.requestFocusInWindow();
        }
        
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        gridURLLable = new javax.swing.JLabel();
        gridURLField = new javax.swing.JTextField();
        customerIDLable = new javax.swing.JLabel();
        customerIDField = new javax.swing.JTextField();
        passwordLabel = new javax.swing.JLabel();
        passwordField = new javax.swing.JPasswordField();
        displayPasswordCheckBox = new javax.swing.JCheckBox();
        okButton = new javax.swing.JButton();
        jPanel1 = new javax.swing.JPanel();

        // Each label starts a row, and a field with REMAINDER width ends it.
        getContentPane().setLayout(new java.awt.GridBagLayout());

        // Disposal fires windowClosed, which is the only place the entered values reach the
        // callbacks.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setLocationByPlatform(true);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosed(java.awt.event.WindowEvent evt) {
                formWindowClosed(evt);
            }
        });

        gridURLLable.setText("Grid URL:");
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 10);
        getContentPane().add(gridURLLable, gridBagConstraints);

        gridURLField.setPreferredSize(new java.awt.Dimension(300, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 10);
        getContentPane().add(gridURLField, gridBagConstraints);

        customerIDLable.setText("Customer ID:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 10);
        getContentPane().add(customerIDLable, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 10);
        getContentPane().add(customerIDField, gridBagConstraints);

        passwordLabel.setText("Password:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 10);
        getContentPane().add(passwordLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        // RELATIVE leaves the last cell of this row for the display checkbox.
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.RELATIVE;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 10);
        getContentPane().add(passwordField, gridBagConstraints);

        displayPasswordCheckBox.setText("Display Password");
        displayPasswordCheckBox.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        displayPasswordCheckBox.setMargin(new java.awt.Insets(0, 0, 0, 0));
        displayPasswordCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                displayPasswordCheckBoxActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.insets = new java.awt.Insets(10, 5, 0, 10);
        getContentPane().add(displayPasswordCheckBox, gridBagConstraints);

        okButton.setText("OK");
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 10, 0);
        getContentPane().add(okButton, gridBagConstraints);

        jPanel1.setLayout(null);

        // An empty panel with both weights absorbs extra space so the rows stay at the top when
        // the dialog is resized.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        getContentPane().add(jPanel1, gridBagConstraints);

        pack();
    }
    
    /**
     * Values are copied before done() so that complete callbacks are in place when it is called;
     * closing with the window control commits whatever has been typed, the same as OK.
     */
    private void formWindowClosed(java.awt.event.WindowEvent evt) {
        gridURL.setText(gridURLField.getText());
        customerID.setName(customerIDField.getText());
        password.setPassword(this.passwordField.getPassword());
        done();
    }
    
    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // Disposal triggers formWindowClosed, which commits the entries.
        dispose();
    }
    
    private void displayPasswordCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {
        setPasswordMode();
    }
    
    public static void main(String args[]) {
        java.awt.EventQueue.invokeLater(new Runnable() {
            
            public void run() {
            }
        });
    }
    
    
    /**
     * An echo character of 0 makes JPasswordField show the text plainly; otherwise the saved mask
     * is restored.
     */
    private void setPasswordMode() {
        if (displayPasswordCheckBox.isSelected()) {
            passwordField.setEchoChar((char) 0);
        } else {
            passwordField.setEchoChar(echoChar);
        }
    }
    
    // Variables declaration
    private javax.swing.JTextField customerIDField;
    private javax.swing.JLabel customerIDLable;
    private javax.swing.JCheckBox displayPasswordCheckBox;
    private javax.swing.JTextField gridURLField;
    private javax.swing.JLabel gridURLLable;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JButton okButton;
    private javax.swing.JPasswordField passwordField;
    private javax.swing.JLabel passwordLabel;
    // End of variables declaration
    
}
