package arz.comone.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Rows of the A-Z country list: the country name and "+code", with a letter header above the
 * first country of each letter. The list is expected sorted by letter. Rows are built in code.
 */
public class SortAdapter extends BaseAdapter {

    private static final int COLOR_HEADER_BG = 0xFFEEEEEE;
    private static final int COLOR_HEADER_TEXT = 0xFF888888;
    private static final int COLOR_NAME = 0xFF333333;
    private static final int COLOR_CODE = 0xFF888888;

    private Context mContext;
    private List<SortModel> list;

    public SortAdapter(Context context, List<SortModel> list) {
        this.mContext = context;
        this.list = list == null ? new ArrayList<SortModel>() : list;
    }

    /**
     * Shows a new list (already sorted) in place of the old one.
     */
    public void updateListView(List<SortModel> list) {
        this.list = list == null ? new ArrayList<SortModel>() : list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Section letter of a model: the upper-case first character of its sort letters when that is
     * A-Z or '@', otherwise '#' (the same grouping PinyinComparator sorts by).
     */
    public static char sectionOf(SortModel model) {
        String letters = model == null ? null : model.getSortLetters();
        if (letters == null || letters.length() == 0) {
            return '#';
        }
        char c = letters.toUpperCase(Locale.US).charAt(0);
        if ((c >= 'A' && c <= 'Z') || c == '@') {
            return c;
        }
        return '#';
    }

    /**
     * Letter (as a char code) of the row at position.
     */
    public int getSectionForPosition(int position) {
        return sectionOf(list.get(position));
    }

    /**
     * First row whose letter is the given one (compared in upper case), or -1 when no row has it.
     */
    public int getPositionForSection(int section) {
        char wanted = Character.toUpperCase((char) section);
        for (int i = 0; i < list.size(); i++) {
            if (sectionOf(list.get(i)) == wanted) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = createRow(viewHolder);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        SortModel model = list.get(position);
        // The header shows only on the first row of its letter.
        if (position == getPositionForSection(getSectionForPosition(position))) {
            viewHolder.letterTV.setVisibility(View.VISIBLE);
            viewHolder.letterTV.setText(String.valueOf(sectionOf(model)));
        } else {
            viewHolder.letterTV.setVisibility(View.GONE);
        }
        viewHolder.nameTV.setText(model.getName());
        viewHolder.codeTV.setText(model.getId() == null ? "" : "+" + model.getId());
        return convertView;
    }

    private View createRow(ViewHolder viewHolder) {
        float density = mContext.getResources().getDisplayMetrics().density;
        int padH = (int) (16 * density);
        int padV = (int) (12 * density);

        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);

        viewHolder.letterTV = new TextView(mContext);
        viewHolder.letterTV.setBackgroundColor(COLOR_HEADER_BG);
        viewHolder.letterTV.setTextColor(COLOR_HEADER_TEXT);
        viewHolder.letterTV.setPadding(padH, padV / 3, padH, padV / 3);
        root.addView(viewHolder.letterTV, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout line = new LinearLayout(mContext);
        line.setOrientation(LinearLayout.HORIZONTAL);
        line.setGravity(Gravity.CENTER_VERTICAL);
        line.setPadding(padH, padV, padH * 2, padV);
        line.setBackgroundColor(Color.WHITE);

        viewHolder.nameTV = new TextView(mContext);
        viewHolder.nameTV.setTextColor(COLOR_NAME);
        viewHolder.nameTV.setTextSize(16);
        line.addView(viewHolder.nameTV, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        viewHolder.codeTV = new TextView(mContext);
        viewHolder.codeTV.setTextColor(COLOR_CODE);
        viewHolder.codeTV.setTextSize(14);
        line.addView(viewHolder.codeTV, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        root.addView(line, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    private static class ViewHolder {
        TextView letterTV;
        TextView nameTV;
        TextView codeTV;
    }
}
