/*
 * Checks the trees that ObjectRuleParser builds from rule text. It covers nesting of or, and and
 * not, with and binding tighter than or and not applying to the next operand only. It also covers
 * words matched in any case, last_segment mapping to FINAL_SEGMENT, and parenthesised grouping. A
 * parsed rule's toString, with "URI_" removed, must parse back to the same text, and four
 * malformed inputs must each throw ObjectRuleParseException.
 */
package com.sun.caroline.tools.parser;

import static org.junit.Assert.*;

import com.sun.caroline.platform.HttpVirtualServiceConfiguration.ObjectRule;
import com.sun.caroline.platform.HttpVirtualServiceConfiguration.ObjectRule.ComponentMatch;
import com.sun.caroline.platform.HttpVirtualServiceConfiguration.ObjectRule.URIComponent;
import org.junit.Test;

public class ObjectRuleParserTest {

    @Test
    public void parsesARule() throws Exception {
        // The expected tree is Or(And(path, Not(query)), host); "HOST Matches" shows that words
        // are matched in any case.
        ObjectRule rule = ObjectRuleParser.parse(
            "path matches \"/shop/*\" and not (query matches \"debug=*\") or HOST Matches \"www.*\"");
        ObjectRule.Or or = (ObjectRule.Or) rule;
        ObjectRule[] alternatives = or.getObjectRules();
        ObjectRule[] both = ((ObjectRule.And) alternatives[0]).getObjectRules();
        ComponentMatch path = (ComponentMatch) both[0];
        assertEquals(URIComponent.PATH, path.getUriComponent());
        ComponentMatch query = (ComponentMatch) ((ObjectRule.Not) both[1]).getObjectRule();
        assertEquals(URIComponent.QUERY, query.getUriComponent());
        assertEquals(URIComponent.HOST, ((ComponentMatch) alternatives[1]).getUriComponent());
        // With every "URI_" removed, the rule's toString text must parse back to a rule that
        // prints the same text.
        assertEquals(rule.toString(), ObjectRuleParser.parse(rule.toString().replace("URI_", "")).toString());

        // a missing value, an unknown word, an unterminated value and a single-quoted one
        for (String wrong : new String[] {"uri matches", "cookie matches \"x\"", "uri matches \"/a",
                                          "uri matches '/a'"}) {
            try {
                ObjectRuleParser.parse(wrong);
                fail(wrong);
            } catch (ObjectRuleParseException expected) {
            }
        }
    }

    @Test
    public void andBindsTighterThanOr() throws Exception {
        String a = "uri matches \"/a\"", b = "host matches \"b\"", c = "last_segment matches \"c\"";
        // This parses as a or (b and c), so the top node is Or.
        assertTrue(ObjectRuleParser.parse(a + " or " + b + " and " + c) instanceof ObjectRule.Or);
        ObjectRule grouped = ObjectRuleParser.parse("(" + a + " or " + b + ") and " + c);
        ObjectRule[] operands = ((ObjectRule.And) grouped).getObjectRules();
        assertTrue(operands[0] instanceof ObjectRule.Or);
        // The word last_segment maps to FINAL_SEGMENT.
        assertEquals(URIComponent.FINAL_SEGMENT, ((ComponentMatch) operands[1]).getUriComponent());
        // not applies to the next operand only
        assertTrue(ObjectRuleParser.parse("not " + a + " and " + b) instanceof ObjectRule.And);
    }
}
