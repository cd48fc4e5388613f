/*
 * Resolves the grid URL, customer ID and password needed to reach a grid, then obtains a Grid
 * through GridFactory. The private constructor reads the .caroline properties file from the user's
 * home directory and lets -gridURL and -gridCustomerID on the command line override it. Every
 * other argument is kept for the caller. When a CallbackHandler is present, any value still null
 * is asked for through JAAS callbacks, shown either as Swing dialogs or on the console, and
 * findGrid uses the same handler to offer a retry and a fresh prompt after a failed attempt.
 * Without a handler only parsing is possible and findGrid gets a single try.
 */
package com.sun.caroline.util;

import com.sun.caroline.platform.Grid;
import com.sun.caroline.platform.GridFactory;
import com.sun.caroline.platform.ProcessRegistration;

import java.awt.EventQueue;
import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.ConfirmationCallback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextInputCallback;
import javax.security.auth.callback.TextOutputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.swing.JFrame;

/**
 * GridFinder is a utility class that finds a grid that a user
 * has credentials to access.  GridFinder reads the
 * {@code &quot;.caroline&quot;} property file from the
 * user's home directory in order to obtain the user's Customer ID,
 * password and the default URL of the grid to which they belong.  The following
 * properties are recognized:
 * <dl>
 * <dt>gridURL</dt>
 * <dd>The default URL of the grid to which the user belongs.</dd>
 * <dt>customerID</dt>
 * <dd>The user's customer ID</dd>
 * <dt>password</dt>
 * <dd>The user's password.</dd>
 * </dl>
 * GridFinder also recognizes the following comand line options and
 * will immediately remove them from the command line that is passed
 * to the client application.
 * <dl>
 * <dt><code>-gridURL <em>url</em></code></dt>
 * <dd>The URL of the grid to which to connect.</dd>
 * <dt><code>-gridCustomerID <em>custid</em></code></dt>
 * <dd>The customer ID to be used for authenticating with the grid.</dd>
 * </dl> 
 */
public class GridFinder {
    /**
     * Both options are consumed together with the argument that follows them, so neither ever
     * appears in strippedArgv.
     */
    private static final String GRID_URL_OPTION = "-gridURL";
    private static final String CUSTOMER_ID_OPTION = "-gridCustomerID";
    /**
     * Used when neither the properties file nor the command line gives a non-blank URL, and
     * offered as the suggested text in prompt when gridURL is null.
     */
    private static final String DEFAULT_GRID_URL =
            "https://grid.projectcaroline.net";

    /**
     * Command-line arguments minus the two grid options and their values; set once in the
     * constructor.
     */
    private final String[] strippedArgv;
    /**
     * Null only when the configured text failed to parse with a handler present, or the user
     * blanked it in a prompt; that null makes anyNull trigger prompting.
     */
    private URL gridURL;
    private String custid;
    /**
     * The password can come only from the properties file or a prompt, since no command-line
     * option sets it.
     */
    private String password;
    /**
     * Null for the single-argument constructor, which is the condition findGrid checks before
     * refusing retries.
     */
    private CallbackHandler handler;

    /**
     * Shows dialogs on the event dispatch thread while the calling thread blocks until the user
     * has answered.
     */
    private class SwingCallbackHandler implements CallbackHandler {
        
        /**
         * Runs on the event thread and chooses the dialog by array length, matching the two shapes
         * GridFinder builds: the four callbacks from prompt get a PromptDialog, and the single
         * ConfirmationCallback from handleBadURL or findGrid gets a RetryPDialog.
         */
        public class CreateDialog implements Runnable {

            /**
             * Written on the event thread and read on the caller's thread, so access goes through
             * this object's monitor.
             */
            private WaitingDialog dialog;
            private final Callback[] callbacks;
            /**
             * Owner frame for the dialog, disposed by teardown once input has been collected.
             */
            private JFrame window;

            private CreateDialog(Callback[] callbacks) {
                this.callbacks = callbacks;
            }

            public void run() {
                // The lock makes the dialog assignment visible to getDialog on the thread that
                // called invokeAndWait.
                synchronized (this) {
                    window = new JFrame();
                    if (callbacks.length == 4) {
                        // The current password is passed so the dialog shows it pre-filled instead
                        // of empty.
                        dialog = new PromptDialog(window, false, callbacks,
                                getPassword());
                    } else if (callbacks.length == 1) {
                        dialog = new RetryPDialog(window, false, callbacks);
                    } else {
                        // Thrown inside invokeAndWait, so handle receives it wrapped in an
                        // InvocationTargetException.
                        throw new IllegalArgumentException(
                                "Unsupported callback array");
                    }
                }
                // Shown outside the lock; the dialog is non-modal, so this call returns and the
                // event thread keeps running.
                dialog.setVisible(true);
            }

            private synchronized WaitingDialog getDialog() {
                return dialog;
            }

            private synchronized void teardown() {
                // Disposal is queued to the event thread because Swing components must be touched
                // there.
                EventQueue.invokeLater(new Runnable() {

                    public void run() {
                        window.dispose();
                    }

                });

            }
        }

        public void handle(Callback[] callbacks)
                throws IOException, UnsupportedCallbackException {
            try {
                CreateDialog runnable = new CreateDialog(callbacks);

                // Blocks until run has completed on the event thread, so getDialog afterwards
                // returns the constructed dialog.
                EventQueue.invokeAndWait(runnable);

                // Waits on the dialog for the user's input before the owner frame is torn down.
                runnable.getDialog().waitForInput();
                runnable.teardown();

            } catch (InvocationTargetException ex) {
                // A failure inside run, such as an unsupported array length, surfaces here as an
                // error rather than a checked exception.
                throw new AssertionError(ex);
            } catch (InterruptedException ex) {
                // Interruption while waiting for the event thread is turned into an unchecked
                // exception.
                throw new RuntimeException(ex);
            }
        }

    }

    /**
     * A simple console CallbackHandler implementation.
     */
    public static class ConsoleCallbackHandler implements CallbackHandler {

        private BufferedReader reader;
        private PrintWriter writer;

        public ConsoleCallbackHandler() {
            this(System.in, System.out);
        }

        public ConsoleCallbackHandler(InputStream in, OutputStream out) {
            this(new BufferedReader(new InputStreamReader(in)),
                    new PrintWriter(out));
        }

        /**
         * Existing BufferedReader and PrintWriter instances are used as given; other readers and
         * writers are wrapped once.
         */
        public ConsoleCallbackHandler(Reader r, Writer w) {
            if (r instanceof BufferedReader) {
                reader = (BufferedReader) r;
            } else {
                reader = new BufferedReader(r);
            }
            if (w instanceof PrintWriter) {
                writer = (PrintWriter) w;
            } else {
                writer = new PrintWriter(w);
            }
        }

        public void handle(Callback[] callbacks)
                throws IOException, UnsupportedCallbackException {
            // Callbacks are answered in array order, so in prompt's array the heading prints
            // before the three questions; an unknown type stops processing at that element.
            for (Callback cb : callbacks) {
                if (cb instanceof ConfirmationCallback) {
                    prompt((ConfirmationCallback) cb);
                } else if (cb instanceof NameCallback) {
                    prompt((NameCallback) cb);
                } else if (cb instanceof PasswordCallback) {
                    prompt((PasswordCallback) cb);
                } else if (cb instanceof TextInputCallback) {
                    prompt((TextInputCallback) cb);
                } else if (cb instanceof TextOutputCallback) {
                    prompt((TextOutputCallback) cb);
                } else {
                    throw new UnsupportedCallbackException(cb);
                }
            }
        }

        /**
         * Prints the prompt and the options numbered from 1, then loops until the reply is blank
         * or a valid number. For options {retry, cancel} with default 0 the prompt reads "[1] ? ".
         * A blank line selects index 0 and "2" selects index 1, while "3" or "x" prints a message
         * and asks again.
         */
        private void prompt(ConfirmationCallback cb) throws IOException {
            String lead = "";
            int i = 0;
            // Warnings and errors get a leading marker; other message types print the prompt
            // plain.
            switch (cb.getMessageType()) {
                case ConfirmationCallback.WARNING:
                case ConfirmationCallback.ERROR:
                    lead = "!! ";
                    break;
                default:
                    break;
            }
            writer.printf("%s%s%n", lead, cb.getPrompt());
            String[] options = cb.getOptions();
            for (String option : options) {
                // Pre-increment numbers the list from 1; i is reused afterwards for the chosen
                // index.
                writer.printf("  [%d] %s%n", ++i, option);
            }
            while (true) {
                // Shows the default option in the same 1-based numbering as the list.
                writer.printf("[%d] ? ", cb.getDefaultOption() + 1);
                writer.flush();
                String response = reader.readLine();
                // End of input cannot be answered with the default, so it aborts with an
                // EOFException instead of looping forever.
                if (response == null) {
                    throw new EOFException("Console input ended");
                }
                response = response.trim();
                if ("".equals(response)) {
                    i = cb.getDefaultOption();
                    break;
                } else {
                    try {
                        // Converts the 1-based reply back to a 0-based index before the range
                        // check.
                        i = Integer.parseInt(response) - 1;
                    } catch (NumberFormatException ex) {
                        writer.printf("%s is not an integer%n", response);
                        continue;
                    }
                    if (i >= 0 && i < options.length) {
                        break;
                    } else {
                        writer.printf("Enter an integer between 1 and %d%n",
                                options.length);
                    }
                }
            }
            cb.setSelectedIndex(i);
        }

        /**
         * A blank reply takes the default name shown in brackets.
         */
        private void prompt(NameCallback cb) throws IOException {
            writer.printf("  %s%s: ", cb.getPrompt(),
                    formatDefaultValue(cb.getDefaultName()));
            writer.flush();

            String response = reader.readLine();
            cb.setName("".equals(response) ? cb.getDefaultName() : response);
        }

        /**
         * An empty line yields an empty array, which GridFinder.prompt treats as keeping the
         * existing password.
         */
        private void prompt(PasswordCallback cb) throws IOException {
            writer.printf("  %s: ", cb.getPrompt());
            writer.flush();

            String response = reader.readLine();
            if (response == null) {
                throw new EOFException("Console input ended");
            }
            cb.setPassword(response.toCharArray());
        }

        /**
         * A blank reply falls back to the default text, such as the grid URL offered by
         * GridFinder.prompt.
         */
        private void prompt(TextInputCallback cb) throws IOException {
            writer.printf("  %s%s: ", cb.getPrompt(),
                    formatDefaultValue(cb.getDefaultText()));
            writer.flush();

            String response = reader.readLine();
            cb.setText("".equals(response) ? cb.getDefaultText() : response);
        }

        /**
         * Output callbacks need no reply; flushing makes the heading appear before the next
         * question.
         */
        private void prompt(TextOutputCallback cb) {
            writer.println(cb.getMessage());
            writer.flush();
        }

        /**
         * Null yields nothing, while "abc" yields " [abc]" and gives prompts like "  Customer ID
         * [abc]: ".
         */
        private String formatDefaultValue(String defaultValue) {
            if (defaultValue == null) {
                return "";
            } else {
                return String.format(" [%s]", defaultValue);
            }
        }

    }

    /**
     * True when a connection value is still missing, which makes the handler constructor prompt.
     */
    private boolean anyNull() {
        return gridURL == null || custid == null || password == null;

    }

    /**
     * Returns the value after an option, or fails naming the option when it is the last argument.
     * For argv {"-gridURL"}, i is 1, which is past the end, so the message is "-gridURL missing
     * value".
     */
    private static String getValue(String[] argv, int i) {
        if (i >= argv.length) {
            throw new IllegalArgumentException(argv[i - 1]
                    + " missing value");
        }
        return argv[i];
    }

    /**
     * Whitespace-only strings count as empty, so "  " in the properties file is treated like an
     * absent value.
     */
    private static boolean nullOrEmpty(String s) {
        if (s == null) {
            return true;
        }
        if (s.trim().length() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Reads configuration in order of precedence: the properties file first, then the command-line
     * options, then the built-in default for a blank URL. noHandler selects strict behaviour, in
     * which read, security and URL errors propagate instead of being reported and left for
     * prompting.
     */
    private GridFinder(String[] argv, boolean noHandler)
            throws MalformedURLException, IOException {
        // Read the property file
        String gridURLString = null;
        File dotcarolinefile = new File(System.getProperty("user.home"),
                ".caroline");
        try {
            Properties dotcaroline = new Properties();

            // try-with-resources closes the stream even when load fails.
            try (InputStream is = new FileInputStream(dotcarolinefile)) {
                dotcaroline.load(is);
            }
            gridURLString = dotcaroline.getProperty("gridURL");
            custid = dotcaroline.getProperty("customerID");
            password = dotcaroline.getProperty("password");

        } catch (IOException e) {
            // With a handler, a missing file is expected and passes silently, while other read
            // errors are reported and the values stay null for prompting.
            if (noHandler) {
                throw e;
            } else if (!(e instanceof FileNotFoundException)) {
                System.err.println("Trouble reading " + dotcarolinefile
                        + ", " + e + ", continuing");
            }
        } catch (SecurityException e) {
            if (noHandler) {
                throw e;
            } else {
                System.err.println("Trouble reading " + dotcarolinefile
                        + ", " + e + ", continuing");
            }
        }

        //  Command line options override the values from the property file.
        List<String> stripped = new LinkedList<String>();
        if (argv != null) {
            // Options are matched exactly and consume the next element through ++i, so
            // {"-gridURL", "u", "app"} sets the URL text to "u" and leaves {"app"}.
            for (int i = 0; i < argv.length; i++) {
                if (argv[i].equals(GRID_URL_OPTION)) {
                    gridURLString = getValue(argv, ++i);
                } else if (argv[i].equals(CUSTOMER_ID_OPTION)) {
                    custid = getValue(argv, ++i);
                } else {
                    stripped.add(argv[i]);
                }
            }
        }
        strippedArgv = stripped.toArray(new String[stripped.size()]);

        // A blank URL falls back to the default before parsing.
        if (nullOrEmpty(gridURLString)) {
            gridURLString = DEFAULT_GRID_URL;
        }
        try {
            // With a handler, a parse failure leaves gridURL null, which anyNull later turns into
            // a prompt.
            gridURL = new URL(gridURLString);
        } catch (MalformedURLException e) {
            if (noHandler) {
                //  If we have no handler requested, throw
                //  MalformedURLException
                String msg;
                if (nullOrEmpty(gridURLString)) {
                    msg = "Must provide a grid URL";
                } else {
                    msg = "Bad grid URL : " + gridURLString;
                }
                // Rewraps the error with a message naming the bad text and keeps the parser's
                // exception as the cause.
                MalformedURLException wrapped =
                        new MalformedURLException(msg);
                wrapped.initCause(e);
                throw wrapped;
            }
        }

        // Blank values become null so that anyNull and the prompt defaults treat them as missing.
        if (nullOrEmpty(custid)) {
            custid = null;
        }

        if (nullOrEmpty(password)) {
            password = null;
        }
    }

    /**
     * Construct a GridFinder instance without an associated callbackhandler.
     * A GridFinder constructed with this constructor can only be used to
     * parse command line arguments and will throw an IllegalArgumentException
     * if findGrid is called with a trylimit > 0.
     *
     * @param argv          The command line arguments.
     *
     * @throws IOException
     */
    public GridFinder(String[] argv) throws IOException {
        this(argv, true);
    }

    /**
     * Construct a GridFinder instance with an associated CallbackHandler.
     *
     * The gridfinder will prompt the user for the grid contact information
     * if any of getGridURL(), getCustomerID() or getPassword() returns null.
     * If the passed CallbackHandler is null, then a swing dialog based
     * handler will be constructed and used.
     *
     * @param argv          The command line arguments.
     *
     * @throws IOException
     * @throws UnsupportedCallbackException
     */
    public GridFinder(String[] argv, CallbackHandler handler)
            throws IOException, UnsupportedCallbackException {
        // Runs the lenient parse first, so the handler is assigned only afterwards; prompting
        // happens last, once all other sources have been tried.
        this(argv, false);

        if (handler == null) {
            this.handler = new SwingCallbackHandler();
        } else {
            this.handler = handler;
        }

        if (anyNull()) {
            prompt();
        }
    }

    public URL getGridURL() {
        return gridURL;
    }

    public String getCustomerID() {
        return custid;
    }

    public String getPassword() {
        return password;
    }

    /**
     * @return The stripped command line arguments.
     */
    public String[] strippedArgv() {
        // Returns a copy so callers cannot alter the stored array.
        return strippedArgv.clone();
    }

    /**
     * Asks for all three values at once through the handler, pre-filling the known URL and
     * customer ID. The four callbacks are in the order in which PromptDialog reads them by index.
     * A bad URL leads to handleBadURL, which may call back into this method, so each retry nests
     * one call deeper.
     */
    private void prompt()  throws UnsupportedCallbackException, IOException {
        TextInputCallback gridURLCallback;
        if (getGridURL() == null) {
            gridURLCallback = new TextInputCallback("Grid URL", DEFAULT_GRID_URL);
        } else {
            gridURLCallback =
                    new TextInputCallback("Grid URL",
                    getGridURL().toExternalForm());
        }
        NameCallback customerIDCallback;
        if (nullOrEmpty(getCustomerID())) {
            customerIDCallback = new NameCallback("Customer ID");
        } else {
            customerIDCallback = new NameCallback("Customer ID", getCustomerID());
        }
        // Echo is off, and the Swing dialog uses this flag to set its display checkbox.
        PasswordCallback passwordCallback =
                new PasswordCallback("Password", false);

        handler.handle(new Callback[]{
            new TextOutputCallback(TextOutputCallback.INFORMATION,
            "Enter Grid Contact Information"),
            gridURLCallback,
            customerIDCallback,
            passwordCallback});

        // The customer ID is always replaced by the reply, unlike the password below.
        custid = customerIDCallback.getName();
        char[] np = passwordCallback.getPassword();
        // An empty reply keeps the previous password, so a password from the properties file
        // survives an Enter on the console or a cleared field.
        if (np != null && np.length != 0) {
            password = new String(np);
        }
        try {
            gridURL = new URL(gridURLCallback.getText());
        } catch (MalformedURLException e) {
            String urlString = gridURLCallback.getText();
            // A blank entry clears gridURL, while a non-blank bad entry leaves the previous URL in
            // place.
            if (nullOrEmpty(urlString)) {
                gridURL = null;
            }
            handleBadURL("grid", urlString, e);
        }

    }

    /**
     * Reports the bad URL with retry as default option 0. Choosing retry re-runs prompt, and any
     * other choice rethrows the original MalformedURLException to the caller.
     */
    private void handleBadURL(String field, String url,
            MalformedURLException e)
            throws IOException, UnsupportedCallbackException {
        ConfirmationCallback ccb;
        if (nullOrEmpty(url)) {
            ccb =
                    new ConfirmationCallback(field + " URL cannot be empty",
                    ConfirmationCallback.ERROR,
                    new String[]{"retry", "cancel"}, 0);
        } else {
            ccb =
                    new ConfirmationCallback("Bad " + field + " URL: "
                    + url + " : " + e.getMessage(),
                    ConfirmationCallback.ERROR,
                    new String[]{"retry", "cancel"}, 0);
        }
        handler.handle(new Callback[]{ccb});

        if (ccb.getSelectedIndex() != 0) {
            throw e;
        }

        prompt();
    }

    /**
     * Try to get a Grid instance utilizing the given information.
     * Retrying requires that this GridFinder has a CallbackHandler.
     *
     * This method will attempt to get a Grid instance, using the information
     * obtained (potentially from a user) until trylimit attempts have been
     * attempted.  If this limit is reached, or the user cancels, then the
     * exception is rethrown.
     *
     * @param trylimit      The number of times to attempt to find the grid
     *                      before failure is indicated.
     * @return The Grid instance.
     *
     * @throws IOException
     * @throws UnsupportedCallbackException
     */
    public Grid findGrid(int trylimit)
            throws IOException, UnsupportedCallbackException {

        // Without a handler only trylimit 0 is allowed, meaning one attempt and no retry dialog.
        if (handler == null && trylimit != 0) {
            throw new IllegalArgumentException(
                    "Retry not supported if there is no CallbackHandler");
        }
        // A negative limit with no handler trips the check above first.
        if (trylimit < 0) {
            throw new IllegalArgumentException(
                    "trylimit must be non-negative");
        }
        int tries = 0;
        // Each pass counts one attempt. With trylimit 3, failures on attempts 1 and 2 offer a
        // retry and a new prompt, and a failure on attempt 3 is rethrown at once; trylimit 0
        // behaves like 1 because tries is already 1 at the first check.
        do {
            tries++;

            Throwable t;
            try {
                // Only RemoteException and unchecked exceptions are retried; anything else thrown
                // here leaves the loop immediately.
                return GridFactory.getGrid(getGridURL(),
                        getCustomerID(),
                        getPassword());
            } catch (RemoteException e) {
                if (tries >= trylimit) {
                    throw e;
                }
                t = e;
            } catch (RuntimeException e) {
                if (tries >= trylimit) {
                    throw e;
                }
                t = e;
            }

            // Default option 0 is retry, so a blank console reply retries.
            ConfirmationCallback ccb =
                    new ConfirmationCallback("Attempt to get grid "
                    + "failed with: " + t.getMessage(),
                    ConfirmationCallback.WARNING,
                    new String[]{"retry", "cancel"}, 0);
            handler.handle(new Callback[]{ccb});

            // t can only be a RemoteException, which is an IOException, or a RuntimeException, so
            // cancelling rethrows the original failure through one of the first two branches.
            if (ccb.getSelectedIndex() != 0) {
                if (t instanceof IOException) {
                    throw (IOException) t;
                } else if (t instanceof RuntimeException) {
                    throw (RuntimeException) t;
                } else {
                    throw new AssertionError(t);
                }
            }

            // A retry asks for all contact details again before the next attempt.
            prompt();

        } while (true);
    }

    /**
     * Return a usage string.  This method returns the options that
     * are parsed by this class in the usual Java string form.
     *
     * @return      The application's options
     */
    public static String usage() {
        return "[" + GRID_URL_OPTION + " url] [" + CUSTOMER_ID_OPTION + " customerid ]";
    }

    /**
     * Manual driver. The caroline.use_console_handler system property selects the console handler
     * with two attempts; otherwise a null handler brings up Swing dialogs with three attempts and
     * lists the customer's process registrations.
     */
    public static void main(String[] argv) throws Throwable {
        if (System.getProperty("caroline.use_console_handler") != null) {
            System.out.println("testing console grid"
                    + " finder handler ...");

            try {
                GridFinder finder =
                        new GridFinder(argv, new ConsoleCallbackHandler());

                Grid grid;

                grid = finder.findGrid(2);

                System.out.println("found grid:");
                String format = "  %-12s: %s%n";
                System.out.printf(format, "customer id", grid.getCustomerId());
                System.out.printf(format, "grid url", grid.getGridURL());
            } catch (IOException ex) {
                System.err.println("io error: " + ex.getLocalizedMessage());
            } catch (UnsupportedCallbackException ex) {
                System.err.println("unsupported callback: "
                        + ex.getLocalizedMessage());
            }
        } else {
            try {
                System.out.println(usage());
                GridFinder finder = new GridFinder(argv, null);

                for (String s : finder.strippedArgv()) {
                    System.out.print(s + " ");
                }
                System.out.println();
                Grid grid = finder.findGrid(3);
                System.out.println("Grid URL: "
                        + finder.getGridURL()
                        + " Customer ID: "
                        + finder.getCustomerID()
                        + " Password: "
                        + (finder.getPassword() == null ? null : "********"));
                // The password is masked in the output and printed as null only when it is unset.
                Collection<ProcessRegistration> procs =
                        grid.findProcessRegistrations(null);
                System.out.println(grid.getCustomerId()
                        + " has " + procs.size() + " process registrations");

            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }


}
