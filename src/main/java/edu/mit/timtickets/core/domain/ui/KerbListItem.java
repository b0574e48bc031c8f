/*
 * Pairs a kerbName string with a selected flag, both mutable.
 */
package edu.mit.timtickets.core.domain.ui;

public class KerbListItem {
    private String kerbName;
    /**
     * This is a boxed Boolean, so it can be null, and unboxing a null into a boolean throws
     * NullPointerException.
     */
    private Boolean selected;

    public KerbListItem(String kerbName, Boolean selected) {
        this.kerbName = kerbName;
        this.selected = selected;
    }

    public String getKerbName() {
        return kerbName;
    }

    public void setKerbName(String kerbName) {
        this.kerbName = kerbName;
    }

    public Boolean getSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }
}
