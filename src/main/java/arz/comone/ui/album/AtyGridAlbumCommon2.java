/*
 * Shows the media records of one album category in a sticky-header grid. Users can open an item in
 * a player, or switch to an edit mode to select and delete items. jump starts the screen with an
 * AlbumIndexBean, which initRes reads to pick the title. Each onResume calls reload, which empties
 * albumJsonList and runs GetDataTask. That task queries loadDb off the UI thread, then fills the
 * shared list and hands it to the adapter, or finishes the screen when nothing was found. Deletion
 * goes onClick, showConfirmDialog, dealDelete, and ends with another reload.
 */
package arz.comone.ui.album;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import arz.comone.AppComOne;
import arz.comone.base.BaseActivtiy;
import arz.comone.beans.AlbumIndexBean;
import arz.comone.beans.AlbumJson;
import arz.comone.constant.AlbumTypeEnum;
import arz.comone.dao.DDbUtils;
import arz.comone.ui.dialog.DialogUUCommon;
import arz.comone.utils.FileUtil;
import arz.comone.utils.Llog;
import arz.comone.utils.ValidatorUtil;
import arz.comone.widget.CheckBoxPro;

import cn.fuego.uush.R;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;

/**
 * 相册列表界面，按相册类型展示数据。
 * 对外提供跳转的接口
 */

public class AtyGridAlbumCommon2 extends BaseActivtiy implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, AlbumGridAdapter.NumChangeCallback {
    /**
     * 监视智拍，分页大小
     */
    private int startPageNum = 1;
    /**
     * Both paging fields are only set here and reset to 1; loadDb always fetches every matching
     * row at once.
     */
    private int defaultPageSize = 20;
    /**
     * 传递过来的参数
     */
    private AlbumIndexBean albumIndexBean;
    /**
     * 相册类型，不同类型，对应的数据来源和跳转展示页面回不相同。
     */
    private int albumType;
    /**
     * 顶部删除按钮。或者两个变化状态的按钮
     */
    private Button deleteBtn;
    /**
     * Works in both directions: ticking it drives the adapter's selection, and onNumChanged sets
     * it back whenever the selected count changes.
     */
    private CheckBoxPro selectAllCB;
    private TextView selectCountTV;
    /**
     * Visible only while the adapter is in edit mode, as toggled by refreshEditUI.
     */
    private View selectAreaView;

    /**
     * 当前类型对应的数据源
     */
    private List<AlbumJson> albumJsonList;
    /**
     * Holds the edit flag and the selected records; its data source is the same albumJsonList
     * instance that the click handlers index into.
     */
    private AlbumGridAdapter albumGridAdapter;
    private StickyGridHeadersGridView stickyGridView;

    /**
     * 跳转过来的参数
     */
    private static final String SELECT_ITEM = "SELECT_ITEM";

    /**
     * The context is cast to Activity, so callers must pass an Activity. Request code 100 is the
     * value onActivityResult checks, and the bean travels as a Serializable extra that initRes
     * reads back.
     */
    public static void jump(Context context, AlbumIndexBean albumIndexBean) {
        Intent intent = new Intent();
        intent.setClass(context, AtyGridAlbumCommon2.class);
        intent.putExtra(SELECT_ITEM, albumIndexBean);
        ((Activity) context).startActivityForResult(intent, 100);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before onResume runs reload, because GetDataTask appends to this list rather
        // than replacing it.
        albumJsonList = new ArrayList<>();
        selectAreaView = findViewById(R.id.album_grid__select_info_area_l_layout);
        stickyGridView = (StickyGridHeadersGridView) findViewById(R.id.album_grid_items_grid_view);
        stickyGridView.setOnItemClickListener(this);
        stickyGridView.setOnItemLongClickListener(this);
        stickyGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case OnScrollListener.SCROLL_STATE_IDLE:
                        // For a grid of 20 items, idle with last visible position 19 counts as the
                        // end. Both branches only log; no further page is loaded.
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {
                            Llog.debug("GridView 滑动到最后了");
                        } else if (view.getFirstVisiblePosition() == 0) {
                            Llog.debug("GridView 滑动到最前了");
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        albumGridAdapter = new AlbumGridAdapter(this, this);
        stickyGridView.setAdapter(albumGridAdapter);

        deleteBtn = (Button) findViewById(R.id.album_grid_title_delete_btn);
        selectCountTV = (TextView) findViewById(R.id.album_grid_already_select_count_tv);
        selectAllCB = (CheckBoxPro) findViewById(R.id.album_grid_select_all_check_box);
        // Unchecking clears every selection, not just the last one.
        selectAllCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    albumGridAdapter.selectAll();
                } else {
                    albumGridAdapter.unSelectALL();
                }
            }
        });

    }

    /**
     * 选中数量发生改变，对应的回调
     *
     * @param selectedNUm 当前选中的数量
     */
    @Override
    public void onNumChanged(Integer selectedNUm) {
        // 更新全选按钮的状态
        if (selectedNUm == albumGridAdapter.getCount()) {
            // The Integer is unboxed and compared numerically with the adapter count. With 20
            // items, 20 selected ticks the box, while 19 unticks it only if it was ticked.
            Llog.debug("已经全选择了");
            selectAllCB.setCheckNoEvent(true);
        } else {
            if (selectAllCB.isChecked()) {
                Llog.debug("没有全选择");
                selectAllCB.setCheckNoEvent(false);
            }
        }
        // The template receives the selected count, so the label follows every selection change.
        String messageTemplate = getString(R.string.media_list_tip_del_select_count);
        String tip = String.format(messageTemplate, selectedNUm);
        selectCountTV.setText(tip);
    }

    @Override
    public void initRes() {
        // Sets the layout that the view lookups in onCreate rely on.
        activityRes.setAvtivityView(R.layout.media_list_aty);
        // The bean is only present when the screen was started through jump; without it the next
        // line fails on null.
        albumIndexBean = (AlbumIndexBean) getIntent().getSerializableExtra(SELECT_ITEM);

        albumType = albumIndexBean.getAlbumIndexType();
        // The title depends on the album type; a type with no branch here, such as cloud video,
        // leaves the name unset.
        if (AlbumTypeEnum.PIC.getIntValue() == albumType) {
            activityRes.setName(getString(R.string.media_file_type_pic_shot));
        } else if (AlbumTypeEnum.VIDEO.getIntValue() == albumType) {
            activityRes.setName(getString(R.string.media_file_type_video_shot));
        } else if (AlbumTypeEnum.BRINNO.getIntValue() == albumType) {
            activityRes.setName(getString(R.string.media_file_type_brinno));
        } else if (AlbumTypeEnum.FACE_DETECT_PIC.getIntValue() == albumType) {
            activityRes.setName(getString(R.string.media_file_type_stranger_pic));
        } else if (AlbumTypeEnum.WATCH_LOG.getIntValue() == albumType) {
            activityRes.setName(getString(R.string.media_file_type_watch_log));
        } else if (AlbumTypeEnum.ALARM_PIC_TYPE.getIntValue() == albumType) {
            activityRes.setName(getString(R.string.media_type_alarm_pic));
        } else if (AlbumTypeEnum.ALARM_VIDEO_TYPE.getIntValue() == albumType) {
            activityRes.setName(getString(R.string.media_file_type_alarm_video));
        }


        // These two IDs are exactly the cases handled in onClick.
        activityRes.getButtonIDList().add(R.id.album_grid_title_delete_btn);
        activityRes.getButtonIDList().add(R.id.album_grid_confirm_delete_img_btn);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches on every resume, so returning from a player or deleting elsewhere shows
        // current data.
        reload();
    }

    private void reload() {
        // Needed because onPostExecute uses addAll; without the clear, each resume would duplicate
        // every row.
        if (!ValidatorUtil.isEmpty(albumJsonList)) {
            albumJsonList.clear();
        }
        startPageNum = 1;
        // A new task is created each time because an AsyncTask instance can execute only once.
        GetDataTask getDataTask = new GetDataTask();
        getDataTask.execute();
    }

    public List<AlbumJson> loadDb(AlbumIndexBean albumIndexBean) {
        // Starts as an empty list so that a DbException still returns a non-null, empty result.
        List<AlbumJson> result = new ArrayList<>();
        // The single type goes into a list because the query uses an "in" condition.
        List<Integer> typeList = new ArrayList<>();
        typeList.add(albumIndexBean.getAlbumIndexType());
        Llog.debug("查询数据的索引条件：" + albumIndexBean.toString());
        try {
            // Rows must match the bean's user name, type and device id. The true flag asks for
            // descending eventTimeMills, newest first.
            result = AppComOne.getInstance().getDbManager().selector(AlbumJson.class).where("user_name", "=", albumIndexBean.getAlbumIndexUserName()).and("type", "in", typeList).and("device_id", "=", albumIndexBean.getAlbumIndexDeviceId()).orderBy("eventTimeMills", true).findAll();
        } catch (DbException e) {
            Llog.info("查询数据库异常： " + e);
        }
        return result;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The grid position is used directly as the list index.
        AlbumJson albumJson = albumJsonList.get(position);
        Llog.info("点击媒体item， albumJson： " + albumJson.toString() + "  ; GridView position : " + position);
        // In edit mode a tap does not open a player.
        if (albumGridAdapter.isEdit()) {
            Llog.debug("编辑状态");
        } else {
            // 跳转到对应的播放页面
            if (AlbumTypeEnum.WATCH_LOG.getIntValue() == albumType) {
                // 此Tab 没有点击事件。
            } else if (AlbumTypeEnum.VIDEO.getIntValue() == albumType || AlbumTypeEnum.CLOUD_VIDEO.getIntValue() == albumType || AlbumTypeEnum.ALARM_VIDEO_TYPE.getIntValue() == albumType) {
                // 视频数据，跳转到视频播放界面
                Llog.debug("视频数据，跳转至视频播放界面");
                // Cloud video, local video and alarm video all open the video player.
                LocalVideoPlayActivity.jump(this,albumJson);
            } else if (AlbumTypeEnum.PIC.getIntValue() == albumType || AlbumTypeEnum.ALARM_PIC_TYPE.getIntValue() == albumType || AlbumTypeEnum.FACE_DETECT_PIC.getIntValue() == albumType) {
                // 图片数据，跳转至图片播放界面。
                Llog.debug("图片类型");
                // Plain, alarm and face-detection pictures open the picture viewer.
                LocalMediaPlayActivity.jump(this,albumJson);
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        AlbumJson albumJson = albumJsonList.get(position);
        Llog.info("长按 事件： " + albumJson.toString());
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }

    /**
     * 跳转页面回来后的操作，在这里统一设置。
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100 combined with result code 101 is handled; any other result is
        // ignored here.
        if (requestCode == 100 && resultCode == 101) {
            // 需要重新加载。
            startPageNum = 1;
            loadDb(albumIndexBean);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // With an empty list, a tip is shown and edit mode is not entered.
            case R.id.album_grid_title_delete_btn:
                // 切换编辑模式，没有数据时给出提示。
                if (ValidatorUtil.isEmpty(albumJsonList)
                        ) {
                    showMessage(getString(R.string.media_list_delete_tip_no_data));
                    return;
                } else {
                    refreshEditUI();
                }
                break;
            // Deletion always goes through the confirmation dialog first.
            case R.id.album_grid_confirm_delete_img_btn:
                // 弹出确认删除的对话框。
                showConfirmDialog();
                break;
        }
    }

    /**
     * 切换列表的编辑状态，并刷新界面
     */
    private void refreshEditUI() {
        // Each call flips the mode. Entering edit mode turns the delete icon into a text cancel
        // button, and leaving restores the icon with empty text.
        albumGridAdapter.setEdit(!albumGridAdapter.isEdit());
        if (albumGridAdapter.isEdit()) {
            selectAreaView.setVisibility(View.VISIBLE);
            deleteBtn.setBackground(null);
            deleteBtn.setText(getString(R.string.btn_cancel));
        } else {
            selectAreaView.setVisibility(View.GONE);
            // 还原按钮的样式：
            deleteBtn.setBackgroundResource(R.drawable.icon_delete);
            deleteBtn.setText("");
        }
    }

    /**
     * 确定能否删除
     */
    private void showConfirmDialog() {
        // At least one selected record is required; otherwise only a tip is shown.
        if (albumGridAdapter.getSelList().size() <= 0) {
            showMessage(getString(R.string.media_list_delete_tip_select_none));
        } else {
            new DialogUUCommon(AtyGridAlbumCommon2.this).showWarning(
                    getString(R.string.media_list_tip_sure_to_delete)
                    , getString(R.string.confirm_sure_2_char),
                    new DialogUUCommon.OnDialogPickListener() {
                        @Override
                        public void onConfirm(View v) {
                            Llog.debug("确定删除");
                            // Nothing is deleted unless the user confirms; cancel does nothing.
                            dealDelete();
                        }

                        @Override
                        public void onCancel(View v) {
                        }
                    });
        }

    }

    /**
     * 处理删除事件：删除数据库数据，删除本地文件。然后刷新改变UI。
     */
    private void dealDelete() {
        // File paths are gathered before the rows are deleted, because they come from the records
        // themselves. Each record adds up to two paths, picture and video, and empty paths are
        // skipped. For 3 selected records, the index count is adjusted by -3. Rows are then
        // deleted, then the files, then the edit mode is toggled and the data refetched.
        List<AlbumJson> selList = albumGridAdapter.getSelList();
        // 1、遍历list 找出所有的文件路径。
        List<String> fileList = new ArrayList<>();
        for (AlbumJson album : selList) {
            if (!ValidatorUtil.isEmpty(album.getPicPath())) {
                fileList.add(album.getPicPath());
            }
            if (!ValidatorUtil.isEmpty(album.getVideoPath())) {
                fileList.add(album.getVideoPath());
            }
        }
        // 2、从索引的统计个数中删除
        DDbUtils.resetIndexCount(albumIndexBean, -selList.size());
        // 3、删除 selList 数据库表数据
        DDbUtils.deleteObj(selList);
        // 4、删除所有的文件。
        FileUtil.deleteFile(fileList);
        // 5、恢复到非编辑模式，并且刷新UI。
        refreshEditUI();
        // 重新加载数据进行展示。
        reload();
    }


    /**
     * The query runs on a background thread. onPostExecute runs on the UI thread, where the list
     * and adapter may be touched.
     */
    private class GetDataTask extends AsyncTask<Void, Void, List<AlbumJson>> {
        @Override
        protected List<AlbumJson> doInBackground(Void... arg0) {
            // Reads the bean set by initRes, so the task must only start after initRes has run.
            return loadDb(albumIndexBean);
        }

        @Override
        protected void onPostExecute(List<AlbumJson> result) {
            // Covers both a null and an empty result. If the last records were just deleted, the
            // reload finds none and the screen closes.
            if (result != null && result.size() > 0) {
                Llog.debug("有数据展示");
                // 赋值给界面展示对象
                albumJsonList.addAll(result);
                // 通知刷新
                albumGridAdapter.setDataSource(albumJsonList);
            } else {
                Llog.debug("没有数据展示");
                // 关闭界面，因为没有数据可以展示了。
                finish();
            }
            super.onPostExecute(result);
        }
    }
}
