/*
 * Holds a reason's text and an extra string fixed at construction, plus a selected flag, the only
 * field that can change afterwards.
 */
package model;

/**
 * One feedback reason with its checkbox state.
 */
public class FeedbackReason {
    private boolean selected;
    private String reason;
    private String extra;

    public FeedbackReason(boolean selected, String reason, String extra) {
        this.selected = selected;
        this.reason = reason;
        this.extra = extra;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getReason() {
        return reason;
    }
}
