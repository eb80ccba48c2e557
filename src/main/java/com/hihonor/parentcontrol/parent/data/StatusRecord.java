/*
 * Pairs a label with an enabled flag that starts false and changes only through setEnabled; the
 * constructor keeps only the label.
 */
package com.hihonor.parentcontrol.parent.data;

public class StatusRecord {
    private String label;

    private boolean enabled = false;

    public StatusRecord(String label, String sn) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
