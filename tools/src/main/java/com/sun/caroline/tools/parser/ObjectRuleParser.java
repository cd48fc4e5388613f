/*
 * Parses rule text into an ObjectRule: the string's bytes feed the generated parser, which is
 * given a fresh ObjectRuleBuilder before Input() runs; the builder's finished rule is returned,
 * and ParseException is rethrown wrapped.
 */
package com.sun.caroline.tools.parser;

import com.sun.caroline.platform.HttpVirtualServiceConfiguration.ObjectRule;
import com.sun.caroline.tools.parser.generated.ParseException;

import java.io.ByteArrayInputStream;

public class ObjectRuleParser
{
    
    public static ObjectRule parse(final String input)
        throws ObjectRuleParseException
    {
        // getBytes() encodes with the platform default charset.
        final ByteArrayInputStream bais =
            new ByteArrayInputStream(input.getBytes());
        final com.sun.caroline.tools.parser.generated.ObjectRuleParser parser =
            new com.sun.caroline.tools.parser.generated.ObjectRuleParser(bais);
        final ObjectRuleBuilder builder = new ObjectRuleBuilder();
        parser.setBuilder(builder);
        try
        {
            parser.Input();
        }
        catch (ParseException ex)
        {
            throw new ObjectRuleParseException(ex);
        }
        return builder.getExpression();
    }
}
