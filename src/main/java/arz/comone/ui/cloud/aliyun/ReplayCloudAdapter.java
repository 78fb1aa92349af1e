/*
 * A RecyclerView adapter that lists cloud replay videos, each shown as a cover image and a time,
 * followed by one trailing load-more footer row. The footer is present while the list is non-empty
 * and isNoMoreData is false. Binding the footer calls onLoadMore, and the caller is expected to
 * return the next page through appendCloudVideos. Tapping a cover stores selectIndex, reports the
 * pick and rebinds every row so the highlight border moves. isFishDevice decides which preview
 * view receives the cover for every row.
 */
package arz.comone.ui.cloud.aliyun;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import arz.comone.AppComOne;
import arz.comone.utils.DateUtil;
import arz.comone.utils.Llog;

import cn.fuego.uush.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 阿里云的回看视频列表的 适配器
 */
public class ReplayCloudAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * 提供视频打包文件（M3U8地址）信息 + 视频封面信息
     */
    private List<AliyunM3u8Obj> cloudDatas = new ArrayList<>();
    private Context context;
    private LayoutInflater layoutInflater;

    public ReplayCloudAdapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Applies to all rows; setting it does not notify, so visible rows keep their old layout until
     * they are rebound.
     */
    private boolean isFishDevice = false;

    // flag
    private int selectIndex = -1;
    /**
     * When true, getItemCount leaves out the footer; cleanDatas resets it.
     */
    private boolean isNoMoreData = false;

    // 视频列表滑动到底部，自动加载更多
    private OnLoadMoreListener onLoadMoreListener;
    private OnRecordVideoPickListener onRecordVideoPickListener;

    /**
     * Called every time the footer row is bound, including rebinds caused by notifyDataSetChanged,
     * so it can fire more than once for the same page.
     */
    interface OnLoadMoreListener {
        public void onLoadMore();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * pos is the adapter position read at click time.
     */
    interface OnRecordVideoPickListener {
        public void onRecordVideoPick(View view, AliyunM3u8Obj recordVideoInfo, int pos);
    }

    public void setOnRecordVideoPickListener(OnRecordVideoPickListener onRecordVideoPickListener) {
        this.onRecordVideoPickListener = onRecordVideoPickListener;
    }

    public void setFishDevice(boolean isFishDevice) {
        this.isFishDevice = isFishDevice;
    }

    /**
     * Returns the live list; changes made through it are not announced to the RecyclerView.
     */
    public List<AliyunM3u8Obj> getDatas() {
        return cloudDatas;
    }

    /**
     * When true, the footer disappears and the whole list is redrawn.
     */
    public void setNoMoreDate(boolean noMoreDate) {
        this.isNoMoreData = noMoreDate;
        // 没有更多数据了，隐藏加载“进度条”
        Llog.debug("没有更多数据了，隐藏加载进度条");
        notifyDataSetChanged();
    }

    public void remove(AliyunM3u8Obj aliyunM3u8Obj) {
        // The index must be taken before removing, because afterwards the object is no longer in
        // the list.
        int index = cloudDatas.indexOf(aliyunM3u8Obj);
        cloudDatas.remove(aliyunM3u8Obj);
        // Removing the only video left also takes away the load-more footer, a second row gone.
        if (cloudDatas.isEmpty()) {
            notifyDataSetChanged();
        } else {
            notifyItemRemoved(index);
        }
    }

    /**
     * Resetting the flag lets the footer come back once videos are appended again.
     */
    public void cleanDatas() {
        isNoMoreData = false;
        cloudDatas.clear();
        notifyDataSetChanged();
    }

    /**
     * Appended rows go after the existing ones, and the footer moves past the new last row unless
     * isNoMoreData is set.
     */
    public void appendCloudVideos(List<AliyunM3u8Obj> aliyunM3u8Objs) {
        cloudDatas.addAll(aliyunM3u8Objs);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The layout id doubles as the view type, so onCreateViewHolder can inflate it directly;
        // with 3 videos, positions 0 to 2 are videos and position 3 is the footer.
        return position == cloudDatas.size() ? R.layout.replay_cloud_recycleview_load_more_h_layout : R.layout.replay_cloud_video_item;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(viewType, parent, false);
        // The view type doubles as the layout resource id.
        return viewType == R.layout.replay_cloud_recycleview_load_more_h_layout ? new LoadMoreHolder(view) : new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ItemViewHolder) {
            // Item holders only sit at positions below cloudDatas.size(), so this get stays in
            // range.
            final AliyunM3u8Obj videoInfo = cloudDatas.get(position);
            final long eventTimeSec = videoInfo.getTimestamp();
            // The timestamp is in seconds and is scaled to milliseconds, then formatted in UTC;
            // for example 3661 becomes 3,661,000 ms, shown as 01:01:01.
            String eventTime = DateUtil.mills2StringUTC((eventTimeSec * 1000), "HH:mm:ss");
            ((ItemViewHolder) holder).replayCloudTimestampTV.setVisibility(View.GONE);
            ((ItemViewHolder) holder).replayCloudTimeTV.setText(eventTime);
            ((ItemViewHolder) holder).replayCloudPreviewIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 记录当前选中的位置. The row's position is read now, since a removal moves the rows
                    // after it without binding them again.
                    selectIndex = holder.getAdapterPosition();
                    if (onRecordVideoPickListener != null) {
                        onRecordVideoPickListener.onRecordVideoPick(((ItemViewHolder) holder).replayCloudPreviewIV, videoInfo, selectIndex);
                    }
                    // A full rebind clears the border from the previously selected row and draws
                    // it on the new one.
                    notifyDataSetChanged();
                }
            });
            // 选中的项显示选中边框，其余恢复普通样式
            if (position == selectIndex) {
                ((ItemViewHolder) holder).replayCloudPreviewIV.setBackgroundResource(R.color.cloud_video_border_selector);
            } else {
                ((ItemViewHolder) holder).replayCloudPreviewIV.setBackgroundResource(R.color.cloud_video_border_normal);
            }
            // For fish devices the rectangular view gets a 4:3 background drawable and the cover
            // goes to the circular fish view instead.
            if (isFishDevice) {
                // 显示鱼眼机预览图布局
                ((ItemViewHolder) holder).replayCloudFishRLayout.setVisibility(View.VISIBLE);
                // 普通视频预览图是长方形的，而鱼眼机是4-3比例，所以预览图要另外设计了
                ((ItemViewHolder) holder).replayCloudPreviewIV.setImageResource(R.drawable.camera_list_preview_bg_fish_4p3);
            } else {
                // 隐藏鱼眼机预览图布局
                ((ItemViewHolder) holder).replayCloudFishRLayout.setVisibility(View.GONE);
            }
            // 加载视频封面
            String url = videoInfo.getCoverUrl();
            // The application context ties the load to the app rather than to an activity; the
            // placeholder shows until the bitmap arrives.
            Glide.with(AppComOne.getInstance()).load(url).asBitmap().dontAnimate().diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .placeholder(R.drawable.camera_list_no_pic_normal)
                    .into(isFishDevice ? ((ItemViewHolder) holder).replayCloudFishPreviewIV : ((ItemViewHolder) holder).replayCloudPreviewIV);
        } else if (holder instanceof LoadMoreHolder) {
            // Showing the footer is what requests the next page.
            if (onLoadMoreListener != null) {
                onLoadMoreListener.onLoadMore();
            }
        }
    }

    @Override
    public int getItemCount() {
        // Example: 5 videos with more to load gives 6 rows; once isNoMoreData is set, or the list
        // is empty, there is no footer, so an empty list never triggers a load.
        if (isNoMoreData || cloudDatas.size() <= 0) {
            return cloudDatas.size();
        } else {
            return cloudDatas.size() + 1;
        }
    }

    /**
     * Holds the views of one video row, looked up once when the holder is created.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        // 时间戳（时、分）
        TextView replayCloudTimeTV;
        // 时间戳（时间戳）
        TextView replayCloudTimestampTV;
        // 普通摄像机的预览视图
        ImageView replayCloudPreviewIV;
        // 4-3比例的预览布局
        View replayCloudFishRLayout;
        // 4-3比例的预览视图（鱼眼机）
        CircleImageView replayCloudFishPreviewIV;
        // 标记删除选中的视图
        View flagDelView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            replayCloudTimeTV = (TextView) itemView.findViewById(R.id.replay_item_cloud_video_time_tv);
            replayCloudTimestampTV = (TextView) itemView.findViewById(R.id.replay_item_cloud_video_timestamp_tv);
            replayCloudPreviewIV = (ImageView) itemView.findViewById(R.id.replay_item_cloud_video_preview_iv);
            replayCloudFishRLayout = itemView.findViewById(R.id.replay_item_cloud_video_fish_preview_square_rlayout);
            replayCloudFishPreviewIV = (CircleImageView) itemView.findViewById(R.id.replay_item_cloud_video_fish_preview_iv);
            flagDelView = itemView.findViewById(R.id.replay_item_cloud_video_del_flag_view);
        }
    }

    /**
     * The footer row carries no bound data; its binding only calls the load-more listener.
     */
    class LoadMoreHolder extends RecyclerView.ViewHolder {

        public LoadMoreHolder(View itemView) {
            super(itemView);
        }
    }
}
