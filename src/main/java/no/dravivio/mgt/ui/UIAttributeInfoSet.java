package no.dravivio.mgt.ui;

import java.util.HashMap;
import java.util.Map;

/**
 * The UI descriptions of the attributes of a class, by attribute name.
 */
public class UIAttributeInfoSet {

    private final Map<String, UIAttributeInfo> infos = new HashMap<String, UIAttributeInfo>();

    /**
     * With no infos the set is empty.
     */
    public UIAttributeInfoSet(UIAttributeInfo... infos) {
        for (UIAttributeInfo info : infos) {
            // When two infos share a name, the later one replaces the earlier.
            this.infos.put(info.getName(), info);
        }
    }

    /**
     * @return the description of the attribute, or null
     */
    public UIAttributeInfo getAttributeInfo(String name) {
        return infos.get(name);
    }
}
