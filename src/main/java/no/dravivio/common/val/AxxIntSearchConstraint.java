/*
 * Carries the settings of a search as plain mutable fields beside the inherited integer ranges.
 * Nothing here runs the search or checks the settings: isValid still tests only the ranges that
 * parseIntegerConstraint added, and whoever builds the constraint fills in the fields that its
 * readers use.
 */
package no.dravivio.common.val;

/**
 * An integer constraint whose values are looked up by a search command, with the settings of
 * that search.
 */
public class AxxIntSearchConstraint extends AxxIntConstraint {

    /**
     * Each String setting below starts null and keeps whatever its setter is given, with no
     * trimming or check.
     */
    private String command;
    private String searchAttribute;
    private String convertMethod;
    private String className;
    private String oid;
    private String nullLabel;
    private String additionalAttrs;
    /**
     * Stays 0 when setBkIndex is never called, and any int, negative included, is stored as given.
     */
    private int bkIndex;

    public AxxIntSearchConstraint(String constraintId) {
        super(constraintId);
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getCommand() {
        return command;
    }

    public void setSearchAttribute(String searchAttribute) {
        this.searchAttribute = searchAttribute;
    }

    public String getSearchAttribute() {
        return searchAttribute;
    }

    public void setConvertMethod(String convertMethod) {
        this.convertMethod = convertMethod;
    }

    public String getConvertMethod() {
        return convertMethod;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getClassName() {
        return className;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getOid() {
        return oid;
    }

    public void setNullLabel(String nullLabel) {
        this.nullLabel = nullLabel;
    }

    public String getNullLabel() {
        return nullLabel;
    }

    public void setAdditionalAttrs(String additionalAttrs) {
        this.additionalAttrs = additionalAttrs;
    }

    public String getAdditionalAttrs() {
        return additionalAttrs;
    }

    public void setBkIndex(int bkIndex) {
        this.bkIndex = bkIndex;
    }

    public int getBkIndex() {
        return bkIndex;
    }
}
