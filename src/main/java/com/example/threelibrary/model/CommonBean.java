package com.example.threelibrary.model;

/**
 * A SuperBean with the visitor counters of a space; also the text carrier posted with event 10015,
 * which the read-aloud handler takes as a SuperBean.
 */
public class CommonBean extends SuperBean {
    private String visitor_total;
    private String visitor_totay_today;

    public String getVisitor_total() {
        return visitor_total;
    }

    public void setVisitor_total(String visitor_total) {
        this.visitor_total = visitor_total;
    }

    public String getVisitor_totay_today() {
        return visitor_totay_today;
    }

    public void setVisitor_totay_today(String visitor_totay_today) {
        this.visitor_totay_today = visitor_totay_today;
    }
}
