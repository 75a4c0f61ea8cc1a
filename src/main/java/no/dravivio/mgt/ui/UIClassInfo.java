package no.dravivio.mgt.ui;

/**
 * How an MBean class is shown to users.
 */
public class UIClassInfo {

    private final UIAttributeInfoSet attributes;

    public UIClassInfo(UIAttributeInfoSet attributes) {
        // The set is kept as given, not copied.
        this.attributes = attributes;
    }

    public UIAttributeInfoSet getAttributes() {
        return attributes;
    }
}
