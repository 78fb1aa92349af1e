package arz.comone.base;

import java.util.ArrayList;
import java.util.List;

/**
 * What a BaseFragment declares in initRes(): its layout, its title, the ids of the views whose
 * clicks go to its onClick(View), and how its tab looks in the main screen (name, icon, whether
 * the icon is the large one without a name).
 */
public class FragmentResInfo {

    /** Layout resource id. */
    private int fragmentView;

    /** String resource id of the title; 0 keeps the layout's text. */
    private int titleNameResId;

    /** String resource id of the tab name. */
    private int tabName;

    /** Drawable resource id of the tab icon. */
    private int image;

    /** The tab shows only a large icon, without its name. */
    private boolean largeIcon;

    private final List<Integer> buttonIDList = new ArrayList<>();

    public int getFragmentView() {
        return fragmentView;
    }

    public void setFragmentView(int fragmentView) {
        this.fragmentView = fragmentView;
    }

    public int getTitleNameResId() {
        return titleNameResId;
    }

    public void setTitleNameResId(int titleNameResId) {
        this.titleNameResId = titleNameResId;
    }

    public int getTabName() {
        return tabName;
    }

    public void setTabName(int tabName) {
        this.tabName = tabName;
    }

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public boolean isLargeIcon() {
        return largeIcon;
    }

    public void setLargeIcon(boolean largeIcon) {
        this.largeIcon = largeIcon;
    }

    /**
     * The list itself: add ids to it.
     */
    public List<Integer> getButtonIDList() {
        return buttonIDList;
    }
}
