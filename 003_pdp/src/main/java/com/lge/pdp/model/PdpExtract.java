package com.lge.pdp.model;

/**
 * One extracted value of a page, stored as a row of MIG_PDP_EXTRACT.
 */
public class PdpExtract {
    private String page;
    private String comp;
    private String attr;
    private String val;
    private String compOrder;
    private String repliOrder;
    private String locale;
    private String type;
    private String seq;

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getComp() {
        return comp;
    }

    public void setComp(String comp) {
        this.comp = comp;
    }

    public String getAttr() {
        return attr;
    }

    public void setAttr(String attr) {
        this.attr = attr;
    }

    public String getVal() {
        return val;
    }

    public void setVal(String val) {
        this.val = val;
    }

    public String getCompOrder() {
        return compOrder;
    }

    public void setCompOrder(String compOrder) {
        this.compOrder = compOrder;
    }

    public String getRepliOrder() {
        return repliOrder;
    }

    public void setRepliOrder(String repliOrder) {
        this.repliOrder = repliOrder;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSeq() {
        return seq;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }

    /**
     * Prints the row's values on one line.
     */
    public void printString() {
        System.out.println("page=" + page + ", comp=" + comp + ", attr=" + attr + ", val=" + val
                + ", compOrder=" + compOrder + ", repliOrder=" + repliOrder + ", locale=" + locale
                + ", type=" + type + ", seq=" + seq);
    }
}
