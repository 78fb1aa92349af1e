/*
 * Binds a list of FacePersonSetBean entries to grid cells. Each person's cell shows their nickname
 * and first face image, with delete and edit controls. The entry flagged isLastOne becomes an add
 * tile with a placeholder image and no name or controls. setDataSource replaces the list and
 * refreshes the grid, and getView reuses cells through a ViewHolder kept in the view tag. Clicks
 * go to the OnFaceItemClickListener given at construction; if it is null, clicks do nothing.
 */
package arz.comone.ui.smart;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import arz.comone.AppComOne;
import arz.comone.beans.FacePersonSetBean;
import arz.comone.utils.Llog;
import arz.comone.utils.ValidatorUtil;

import cn.fuego.uush.R;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class FaceGridAdapter extends BaseAdapter {
    private Context context;
    private OnFaceItemClickListener listener;
    /**
     * The adapter's own copy of the displayed entries. Only setDataSource refills it, so getCount
     * and getItem reflect the last setDataSource call.
     */
    private List<FacePersonSetBean> personData = new ArrayList<>();

    /**
     * @param context
     * @param listener 点击回调
     */
    public FaceGridAdapter(Context context, OnFaceItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Caches a cell's child views in the cell's tag so that recycled cells skip findViewById.
     */
    private class ViewHolder {
        TextView faceNickName;
        ImageView faceHeadIcon;
        RelativeLayout faceDeleteBtn;
        ImageView faceEditBtn;
        RelativeLayout faceEditRLayoutBtn;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FacePersonSetBean personSetBean = personData.get(position);
        ViewHolder viewHolder;
        // A null convertView means no recycled cell is available, so a new one is inflated and its
        // children are looked up once; otherwise the holder stored in the tag is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.smart_face_members_item, null);
            viewHolder = new ViewHolder();
            viewHolder.faceNickName = (TextView) convertView.findViewById(R.id.item_tv_face_nick_name);
            viewHolder.faceHeadIcon = (ImageView) convertView.findViewById(R.id.item_iv_face_head_icon);
            viewHolder.faceDeleteBtn = (RelativeLayout) convertView.findViewById(R.id.item_r_layout_btn_face_delete);
            viewHolder.faceEditBtn = (ImageView) convertView.findViewById(R.id.item_iv_btn_face_edit);
            viewHolder.faceEditRLayoutBtn = (RelativeLayout) convertView.findViewById(R.id.item_r_layout_btn_face_edit);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A recycled cell may have shown either kind of entry, so both branches set the text and
        // all three control visibilities explicitly.
        if (personSetBean.isLastOne()) {
            viewHolder.faceNickName.setText("");
            viewHolder.faceDeleteBtn.setVisibility(View.INVISIBLE);
            viewHolder.faceEditBtn.setVisibility(View.INVISIBLE);
            viewHolder.faceEditRLayoutBtn.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.faceNickName.setText(personSetBean.getPerson().getPerson_nick_name());
            viewHolder.faceDeleteBtn.setVisibility(View.VISIBLE);
            viewHolder.faceEditBtn.setVisibility(View.VISIBLE);
            viewHolder.faceEditRLayoutBtn.setVisibility(View.VISIBLE);
        }
        Llog.debug("人脸信息：" + personSetBean.toString());
        // The add tile and a person with a null or empty face_set both get the add drawable.
        // Otherwise the first face's URL is loaded; for example, a face_set of two faces shows the
        // first one's image.
        Glide.with(AppComOne.getInstance()).load(personSetBean.isLastOne() ? R.drawable.bg_btn_face_add : (personSetBean.getFace_set() == null || personSetBean.getFace_set().isEmpty()) ? R.drawable.bg_btn_face_add : personSetBean.getFace_set().get(0).getFace_url()).centerCrop()
                .dontAnimate()
                .into(viewHolder.faceHeadIcon);
        // Listeners are set again on every bind so that a recycled cell never calls back with the
        // entry it showed before. The delete control is visible only for entries that are not the
        // add tile.
        viewHolder.faceDeleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFaceDeleteClick(personSetBean);
                }

            }
        });
        // Tapping the image only acts on the add tile; a person's image ignores taps.
        viewHolder.faceHeadIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && personSetBean.isLastOne()) {
                    listener.onAddFaceClick();
                }
            }
        });
        // Edit is forwarded only for real people, which guards the add tile even though its edit
        // control is hidden.
        viewHolder.faceEditRLayoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!personSetBean.isLastOne()) {
                    if (listener != null) {
                        listener.onFaceEditClick(personSetBean);
                    }
                }

            }
        });
        return convertView;
    }

    @Override
    public int getCount() {
        return personData.size();
    }

    @Override
    public Object getItem(int position) {
        return personData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so ids do not stay stable across setDataSource calls.
        return position;
    }

    public void setDataSource(List<FacePersonSetBean> dataSource) {
        // Clearing first means a null dataSource leaves the grid empty instead of keeping the old
        // entries.
        if (!ValidatorUtil.isEmpty(personData)) {
            personData.clear();
        }
        if (dataSource != null) {
            personData.addAll(dataSource);
        }
        notifyDataSetChanged();
    }

    public interface OnFaceItemClickListener {
        /**
         * 点击'+'
         */
        void onAddFaceClick();

        /**
         * 点击 delete Button
         *
         * @param personSetBean 点击人脸
         */
        void onFaceDeleteClick(FacePersonSetBean personSetBean);

        /**
         * 点击 edit Button
         *
         * @param personSetBean 点击人脸
         */
        void onFaceEditClick(FacePersonSetBean personSetBean);
    }
}
