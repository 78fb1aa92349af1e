package arz.comone.base;

import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen around one list of E.
 * <p>
 * Besides activityRes, initRes() sets in listViewRes the id of the list view (a ListView or
 * GridView in the layout) and the layout of one row. Each row is inflated from that layout and
 * filled by getListItemView. The rows are dataList: change it, then call repaint(). Loading
 * starts with loadSendList() at the end of onCreate; a screen that loads that way hands the
 * answer to loadListFinish, which takes the rows from loadListRecv.
 */
public abstract class ListActivity<E> extends BaseActivtiy implements ListRowAdapter.Owner<E> {

    protected ListViewResInfo listViewRes = new ListViewResInfo();

    protected List<E> dataList = new ArrayList<>();

    private ListRowAdapter<E> adapter;

    /**
     * Fills one row.
     *
     * @param view the row, inflated from listViewRes' row layout (or a recycled one)
     * @param item the row's element of dataList
     * @return the row to show
     */
    @Override
    public abstract View getListItemView(View view, E item);

    /** Starts loading the list. */
    public abstract void loadSendList();

    /** The rows in a loading answer; null for none. */
    public abstract List<E> loadListRecv(Object obj);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new ListRowAdapter<>(dataList, listViewRes, this);
        adapter.attachTo(getWindow().getDecorView());
        loadSendList();
    }

    /**
     * Replaces dataList by the rows of a loading answer and shows them.
     */
    protected void loadListFinish(Object obj) {
        List<E> list = loadListRecv(obj);
        dataList.clear();
        if (list != null) {
            dataList.addAll(list);
        }
        repaint();
    }

    /**
     * 刷新列表（dataList 改变之后）
     */
    public void repaint() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
