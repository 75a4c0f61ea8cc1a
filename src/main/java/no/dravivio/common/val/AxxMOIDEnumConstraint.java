/*
 * Keeps an ordered enumeration as three parallel lists plus two rendering flags. addValue appends
 * to all three together, so one index reads the key, value and description of the same entry.
 */
package no.dravivio.common.val;

import java.util.ArrayList;
import java.util.List;

/**
 * An enumeration of values, mostly MOIDs, each with a key and a description, in the order added.
 */
public class AxxMOIDEnumConstraint extends AxxValueConstraint {

    /**
     * Only addValue adds to these lists, which keeps the three the same length.
     */
    private final List<String> keys = new ArrayList<String>();
    private final List<Object> values = new ArrayList<Object>();
    private final List<String> descriptions = new ArrayList<String>();
    private boolean renderMoidIcon;
    private boolean renderMoidOid;

    public AxxMOIDEnumConstraint(String constraintId) {
        super(constraintId);
    }

    public void setRenderMoidIcon(boolean renderMoidIcon) {
        this.renderMoidIcon = renderMoidIcon;
    }

    public boolean isRenderMoidIcon() {
        return renderMoidIcon;
    }

    public void setRenderMoidOid(boolean renderMoidOid) {
        this.renderMoidOid = renderMoidOid;
    }

    public boolean isRenderMoidOid() {
        return renderMoidOid;
    }

    /**
     * Adds an entry after those added before.
     */
    public void addValue(String key, Object value, String description) {
        // Duplicate keys become separate entries; nothing checks or replaces them.
        keys.add(key);
        values.add(value);
        descriptions.add(description);
    }

    public int size() {
        return keys.size();
    }

    public String getKey(int index) {
        // Valid indexes run from 0 to size()-1; any other throws IndexOutOfBoundsException from
        // the list.
        return keys.get(index);
    }

    public Object getValue(int index) {
        return values.get(index);
    }

    public String getDescription(int index) {
        return descriptions.get(index);
    }
}
