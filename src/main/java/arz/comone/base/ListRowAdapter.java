package arz.comone.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import arz.comone.utils.Llog;

import java.util.List;

/**
 * The adapter of the list screens (ListActivity, dep4shark.ListFragment): one row per element of
 * the screen's list, inflated from the row layout in its ListViewResInfo (read on each use, so
 * initRes may set it later) unless recycled, and filled by the screen's getListItemView.
 */
public class ListRowAdapter<E> extends BaseAdapter {

    /** The screen that fills the rows. */
    public interface Owner<E> {
        /** Fills one row (inflated from the row layout, or recycled) and returns the row to show. */
        View getListItemView(View view, E item);
    }

    private final List<E> rows;
    private final ListViewResInfo listViewRes;
    private final Owner<E> owner;

    /** Shows rows, the list itself (the owner changes it, then calls notifyDataSetChanged). */
    public ListRowAdapter(List<E> rows, ListViewResInfo listViewRes, Owner<E> owner) {
        this.rows = rows;
        this.listViewRes = listViewRes;
        this.owner = owner;
    }

    /**
     * Shows the rows in the list view (AbsListView) declared in listViewRes, looked up under root;
     * logs an error when there is none.
     */
    public void attachTo(View root) {
        View listView = root.findViewById(listViewRes.getListView());
        if (listView instanceof AbsListView) {
            ((AbsListView) listView).setAdapter(this);
        } else {
            Llog.error(owner.getClass().getSimpleName() + " 没有列表控件, id:" + listViewRes.getListView());
        }
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(listViewRes.getListItemView(), parent, false);
        }
        return owner.getListItemView(view, rows.get(position));
    }
}
