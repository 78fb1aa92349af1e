package arz.comone.base;

/**
 * What a list screen declares in initRes(): the id of its list view, the layout of one row, and,
 * for list fragments, the id of the pull-to-refresh container and the list type.
 */
public class ListViewResInfo {

    /** View id of the AbsListView (ListView, GridView) that shows the rows. */
    private int listView;

    /** Layout resource id of one row. */
    private int listItemView;

    /** View id of the pull-to-refresh container around the list; 0 when there is none. */
    private int swipeRefreshView;

    private int listType;

    public int getListView() {
        return listView;
    }

    public void setListView(int listView) {
        this.listView = listView;
    }

    public int getListItemView() {
        return listItemView;
    }

    public void setListItemView(int listItemView) {
        this.listItemView = listItemView;
    }

    public int getSwipeRefreshView() {
        return swipeRefreshView;
    }

    public void setSwipeRefreshView(int swipeRefreshView) {
        this.swipeRefreshView = swipeRefreshView;
    }

    public int getListType() {
        return listType;
    }

    public void setListType(int listType) {
        this.listType = listType;
    }
}
