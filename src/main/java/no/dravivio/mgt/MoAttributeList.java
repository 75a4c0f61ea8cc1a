/*
 * Binds a MOID to its attribute list. getValue delegates to AttributeList.getValue, which needs a
 * non-null list and returns null both for a missing name and for an attribute whose value is null.
 */
package no.dravivio.mgt;

import java.io.Serializable;

/**
 * The attributes of one managed object.
 */
public class MoAttributeList implements Serializable {

    private final MOID moid;
    private final AttributeList attributeList;

    public MoAttributeList(MOID moid, AttributeList attributeList) {
        this.moid = moid;
        this.attributeList = attributeList;
    }

    public MOID getMOID() {
        return moid;
    }

    public AttributeList getAttributeList() {
        return attributeList;
    }

    public Object getValue(String name) {
        return attributeList.getValue(name);
    }
}
