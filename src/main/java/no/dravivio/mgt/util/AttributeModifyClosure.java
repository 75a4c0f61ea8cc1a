/*
 * Moves or copies one named attribute within an AttributeList as a commons-collections Closure, so
 * one configured instance can be applied to many lists in turn.
 */
package no.dravivio.mgt.util;

import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;

import org.apache.commons.collections.Closure;

public class AttributeModifyClosure implements Closure 
{
    private String attSource;
    private String attDest;
    private boolean copy = false;

    public AttributeModifyClosure(String attSource, String attDest) {
        this(attSource, attDest, false);
    }

    public AttributeModifyClosure(String attSource, 
                                  String attDest, 
                                  boolean copy) {
        this.attSource = attSource;
        this.attDest = attDest;
        this.copy = copy;
    }
    
    public void execute(Object arg) {
        if(attSource != null && arg != null) {
            AttributeList lst = (AttributeList)arg;
            Attribute att;

            if(copy)
                att = lst.getAttribute(attSource);
            else
                att = lst.removeAttribute(attSource);
            
            // If attDest is null and copy is false, the source attribute is only deleted; a null
            // attSource or argument leaves the list untouched.
            if(att != null && attDest != null) {
                lst.add(attDest, att.getValue());
            }
        }
    }
}
