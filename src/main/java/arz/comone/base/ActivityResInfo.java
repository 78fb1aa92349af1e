package arz.comone.base;

import java.util.ArrayList;
import java.util.List;

/**
 * What a screen built on BaseActivtiy/BaseCompatActivity declares in initRes(): its layout, its
 * title and the ids of the views whose clicks go to its onClick(View).
 */
public class ActivityResInfo {

    /** Layout resource id; 0 when the screen sets its content view itself. */
    private int avtivityView;

    /** Title shown in the title bar; null keeps the layout's text. */
    private String name;

    private final List<Integer> buttonIDList = new ArrayList<>();

    public int getAvtivityView() {
        return avtivityView;
    }

    public void setAvtivityView(int avtivityView) {
        this.avtivityView = avtivityView;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The list itself: add ids to it.
     */
    public List<Integer> getButtonIDList() {
        return buttonIDList;
    }
}
