package arz.comone.dep4shark;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import arz.comone.base.HttpMessage;
import arz.comone.base.ListRowAdapter;
import arz.comone.base.ListViewResInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A tab page around one list of E, with pull-to-refresh (the fragment form of
 * arz.comone.base.ListActivity).
 * <p>
 * Besides fragmentRes, initRes() sets in listViewRes the id of the list view, the layout of one
 * row and, optionally, the id of the SwipeRefreshLayout around the list. Each row is inflated from
 * the row layout and filled by getListItemView; the rows are dataList. Loading starts with
 * loadSendList() at the end of onCreate (once per fragment, not per view). Pulling down calls
 * OnPullToRefresh (by default loadSendList); OnRefreshComplete stops the refresh animation. An
 * answer sent through sendMessage arrives in loadFinish, which by default replaces dataList by
 * loadListRecv(message obj).
 */
public abstract class ListFragment<E> extends HttpFragment implements ListRowAdapter.Owner<E> {

    protected ListViewResInfo listViewRes = new ListViewResInfo();

    protected List<E> dataList = new ArrayList<>();

    protected final ListRowAdapter<E> adapter = new ListRowAdapter<>(dataList, listViewRes, this);

    private SwipeRefreshLayout swipeRefreshLayout;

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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadSendList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        adapter.attachTo(rootView);
        if (listViewRes.getSwipeRefreshView() != 0) {
            View refresh = rootView.findViewById(listViewRes.getSwipeRefreshView());
            if (refresh instanceof SwipeRefreshLayout) {
                swipeRefreshLayout = (SwipeRefreshLayout) refresh;
                swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        OnPullToRefresh();
                    }
                });
            }
        }
        return rootView;
    }

    /** The user pulled the list down; by default loads it again. */
    protected void OnPullToRefresh() {
        loadSendList();
    }

    /** Stops the pull-to-refresh animation. */
    public void OnRefreshComplete() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void handle(HttpMessage message) {
        loadFinish(message);
    }

    /** A loading answer: by default the rows of loadListRecv(message obj) replace dataList. */
    public void loadFinish(HttpMessage message) {
        List<E> list = loadListRecv(message.getMessage().obj);
        dataList.clear();
        if (list != null) {
            dataList.addAll(list);
        }
        repaint();
        OnRefreshComplete();
    }

    public List<E> getDataList() {
        return dataList;
    }

    public BaseAdapter getAdapter() {
        return adapter;
    }

    /** 刷新列表（dataList 改变之后） */
    public void repaint() {
        adapter.notifyDataSetChanged();
    }
}
