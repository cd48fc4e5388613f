package com.sun.caroline.platform;

import java.util.regex.Pattern;

/**
 * A simple utility class to fully qualify and resolve resource names.<br>
 * <p>
 * Caroline resources are guaranteed to have unique names. The naming schema
 * is to append the customer ID and the customer supplied BASE name into a
 * single string.<br>
 * <p>
 * Ultimively, the Resource name is {Customer ID} ++ DELIM ++<br>
 * {Customer Supplied internal name}<br>
 * <ul><li>{Customer Supplied internal name} cannot contain the delimiter
 */

public class ResourceName {

    /**
     * The delimeter between the customer ID and the CS name.
     */

    public static String DELIMITER = "@:";

    // Private - used to split the tokens in a name
    private static String DELIMITER_PATTERN = DELIMITER;
    /**
     * The delimiter is compiled as a regular expression. It matches literally only because "@:"
     * contains no regex metacharacters.
     */
    private static Pattern delimiterPattern = 
	Pattern.compile(DELIMITER_PATTERN);

    /**
     * Ordinals must follow the order of the parts in a name: customer first (0), customer supplied
     * name second (1). parseElement indexes the split result with them.
     */
    private static enum NameElement {
        CUST, CSNAME};

    private ResourceName() {
    }

    /**
     * Construct the fully qualified Resource name.
     *
     * @param custID The customer ID
     * @param csName The customer supplied name
     * @return The Resource name
     * @throws IllegalArgumentException Thrown is custID or csName are null 
     * or empty, or if the resulting name is malformed
     */

    public static String constructName(String custID, String csName) {

	if (custID == null || custID.trim().equals("")) {
	    throw new IllegalArgumentException("Customer ID must be specified");
	}

	if (csName == null || csName.trim().equals("")) {
	    throw new IllegalArgumentException
				("Customer Supplied name cannot be NULL");
	}

	// Both parts are trimmed, so " cust " and " web " give "cust@:web".
	String ret = custID.trim() + DELIMITER + csName.trim();

	// Only the exception matters here. A customer supplied name that contains the delimiter gives
	// three parts and is rejected.
	isQualified(ret);

	return ret;
    }

    /**
     * Given the Resource name, return the customer ID portion.
     *
     * @param name The qualified name to parse
     * @return The Customer ID
     */

    public static String getCustomer(String name) {
	return parseElement(NameElement.CUST, name);
    }

    /**
     * Given the Resource name, return the Customer Supplied name portion.
     *
     * @param name The qualified name to parse
     * @return The Customer Supplied name
     */

    public static String getCSName(String name) {
	return parseElement(NameElement.CSNAME, name);
    }


    /**
     * Given the a potentiall fully qualified name, it trimes
     * the customer and CS name and returns the fully qualified name
     * in a consistent way.
     *
     * @param name the potientically fully qualified name to parse
     * @return The CustomerID@:CS name
     */

    public static String trim(String name) {
	// Like getCustomer, this throws IllegalArgumentException when the name is not qualified. A
	// bare name without the delimiter is not accepted.
	return getCustomer(name).trim() + DELIMITER + getCSName(name).trim();
    }

    /**
     * Returns true if the String supplied is fully qualified.
     *
     * @param name The potentially fully qualified name to parse
     * @return True if it is fully qualified, false otherwise
     * @throws IllegalArgumentException The supplied name is not qualified
     *   and not formed correctly
     */

    public static boolean isQualified(String name) {

	// split drops trailing empty strings, so "cust@:" yields one part and is reported as not
	// qualified.
	String[] items = delimiterPattern.split(name);

	switch (items.length) {
	case 1:
	    return false;
	case 2:
	    return true;
	default:
	    throw new IllegalArgumentException
				("Malformed Resource Name: " + name);
	}
    }

    private static String parseElement(NameElement ne, String name) {

	String[] items = delimiterPattern.split(name);

	if (!isQualified(name))
	    throw new IllegalArgumentException
				("Malformed Resource Name: " + name);

	// isQualified has ensured exactly two parts, so both ordinals are in range.
	return items[ne.ordinal()];

    }

    private static void dumpItems(String name, String[] s) {

	System.out.println("Name supplied is: " + name);

        for (int i = 0; i < s.length; i++) {
            System.out.println("    Element " + i + ": " + s[i]);
        }

    }
}
