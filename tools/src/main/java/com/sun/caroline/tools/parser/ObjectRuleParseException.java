/*
 * Checked exception that carries the generated parser's ParseException as its cause.
 */
package com.sun.caroline.tools.parser;

import com.sun.caroline.tools.parser.generated.ParseException;

public class ObjectRuleParseException extends Exception
{
    ObjectRuleParseException(final ParseException ex)
    {
        super(ex);
    }
}
