/*
 * Serializable value for one selectable interface language: its code, its own name, a flag
 * drawable and whether it is ticked in the list.
 */
package arz.comone.ui.user;

import java.io.Serializable;

/**
 * 一种可选的界面语言
 */
public class LanguageBean implements Serializable {

    /**
     * Explicit version id for Java serialization.
     */
    private static final long serialVersionUID = 1L;

    /** ISO 639-1 code, e.g. "zh". */
    private String code;
    /** Name of the language in that language, e.g. "English". */
    private String name;
    /** Drawable id of its flag. */
    private int flagID;
    /** Ticked in the language list. */
    private boolean selected;

    /**
     * Every field stays at its default (null, 0, false) until set.
     */
    public LanguageBean() {
    }

    /**
     * selected stays false; a caller ticks one entry with setSelected.
     */
    public LanguageBean(String code, String name, int flagID) {
        this.code = code;
        this.name = name;
        this.flagID = flagID;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getFlagID() {
        return flagID;
    }

    public void setFlagID(int flagID) {
        this.flagID = flagID;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        // flagID is left out of the text.
        return "LanguageBean{code='" + code + "', name='" + name + "', selected=" + selected + "}";
    }
}
