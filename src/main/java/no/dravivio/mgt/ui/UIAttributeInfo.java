/*
 * Pairs an attribute's name with its user label; UIAttributeInfoSet keys each by that name, a
 * later duplicate replacing the earlier.
 */
package no.dravivio.mgt.ui;

/**
 * How an attribute is shown to users.
 */
public class UIAttributeInfo {

    private final String name;
    private final String userLabel;

    public UIAttributeInfo(String name, String userLabel) {
        this.name = name;
        this.userLabel = userLabel;
    }

    public String getName() {
        return name;
    }

    public String getUserLabel() {
        return userLabel;
    }
}
