/*
 * Builds an ObjectRule tree from a sequence of calls in which operands always come before their
 * operator. Each quoted attribute/value comparison is pushed onto a stack as a leaf
 * ComponentMatch. addNot and addBinaryExpression pop their operands and push the combined rule.
 * completeExpression then requires exactly one rule to be left, and stores it for getExpression.
 */
package com.sun.caroline.tools.parser;

import com.sun.caroline.platform.HttpVirtualServiceConfiguration.ObjectRule;
import com.sun.caroline.platform.HttpVirtualServiceConfiguration.ObjectRule.ComponentMatch;
import com.sun.caroline.platform.HttpVirtualServiceConfiguration.ObjectRule.URIComponent;

import java.text.MessageFormat;
import java.util.Stack;

public class ObjectRuleBuilder
{
    /**
     * Holds partly reduced subexpressions; the top is the most recently built operand.
     */
    private final Stack<ObjectRule> stack = new Stack<ObjectRule>();
    /**
     * Stays null until completeExpression succeeds.
     */
    private       ObjectRule finalRule = null;

    // The value must be enclosed in double quotes
    public void addSubExpression(String attribute, String value)
    {

        // An empty value fails in charAt(0) with StringIndexOutOfBoundsException before any check.
        if (!('"' == value.charAt(0))
            || !('"' == value.charAt(value.length() - 1)))
        {
            throw new IllegalArgumentException(value);
        }
        else
        {
            attribute = attribute.trim();
            // Strips only the outer quotes, with no unescaping: "\"/img\"" becomes /img.
            value = value.substring(1, value.length() - 1);

            ObjectRule newRule = null;
            
            if ("URI".equalsIgnoreCase(attribute))
            {
                 newRule = 
                     new ComponentMatch(URIComponent.URI, value);
            }
            else if ("HOST".equalsIgnoreCase(attribute))
            {
                newRule = 
                    new ComponentMatch(URIComponent.HOST, value);
            }
            else if ("PATH".equalsIgnoreCase(attribute))
            {
                newRule = 
                    new ComponentMatch(URIComponent.PATH, value);
            }
            else if ("LAST_SEGMENT".equalsIgnoreCase(attribute))
            {
                // The grammar word LAST_SEGMENT maps to the FINAL_SEGMENT component.
                newRule = 
                    new ComponentMatch(URIComponent.FINAL_SEGMENT, value);
            }
            else if ("QUERY".equalsIgnoreCase(attribute))
            {
                newRule = 
                    new ComponentMatch(URIComponent.QUERY, value);
            }
            else
            {
                throw new IllegalArgumentException(
                    MessageFormat.format("unknown object: {0}", attribute));
            }
            
            assert newRule != null;
            stack.push(newRule);
        }
    }

    public void addNot()
    {
        // Needs one operand already pushed; an empty stack throws EmptyStackException.
        final ObjectRule rhs = stack.pop();
        final ObjectRule newRule = rhs.not();
        stack.push(newRule);
    }
    
    public void addBinaryExpression(String op)
    {
        // Trim it down if necessary
        op = op.trim();

        // The right operand was pushed last, so it pops first; for A AND B this pops B, then A,
        // and builds A.and(B), keeping the operand order.
        final ObjectRule rhs     = stack.pop();
        final ObjectRule lhs     = stack.pop();
        ObjectRule newRule = null;

        if ("AND".equalsIgnoreCase(op))
        {
            newRule = lhs.and(rhs);
        }
        else if ("OR".equalsIgnoreCase(op))
        {
            newRule = lhs.or(rhs);
        }
        else
        {
            // Both operands have already been popped, so the stack is two rules shorter after this
            // throws.
            throw new IllegalArgumentException(
                MessageFormat.format("unknown operation: {0}", op));
        }

        assert newRule != null;
        stack.push(newRule);
    }

    public void completeExpression()
    {
        // A size of zero means nothing was pushed; more than one means operands were left without
        // an operator.
        if (stack.size() != 1)
        {
            throw new IllegalStateException("reduction not complete");
        }
        // Empties the stack, so a second call throws IllegalStateException.
        finalRule = stack.pop();        
    }

    public ObjectRule getExpression()
    {
        return finalRule;
    }
}
