/*
 * Shows the logged-in user's album entries (pictures, videos, time-lapse files and other types)
 * from the local AlbumIndexBean table as a paged list, filtered by device, media type and date.
 * Filter picks, pull-to-refresh, onResume and the arrival of time-lapse info all call
 * reloadViaFilterFromDB, which resets paging and starts a GetDataTask; that task runs
 * loadIndexFromDB off the UI thread and fills the adapter in onPostExecute. Scrolling to the end
 * loads the next page. The filter fields, startPageNum, isFinished, loadTask and albumIndexList
 * are shared between the UI thread and the background query. On first view creation, getDeviceTAM
 * fetches time-lapse file info from the server, stores new entries and then triggers a reload.
 */
package arz.comone.ui.album;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import arz.comone.AppComOne;
import arz.comone.base.BaseFragment;
import arz.comone.beans.AlbumIndexBean;
import arz.comone.beans.GetGifFileBean;
import arz.comone.beans.GetGifFileListBean;
import arz.comone.beans.ViewDeviceJson;
import arz.comone.constant.AlbumTypeEnum;
import arz.comone.dao.DDbUtils;
import arz.comone.dao.sp.SharedPrefUtil;
import arz.comone.restful.IDeviceRestful;
import arz.comone.restful.RowsObjBean;
import arz.comone.restful.UURequest;
import arz.comone.restful.UUResponse;
import arz.comone.restful.UUService;
import arz.comone.utils.DateUtil;
import arz.comone.utils.Llog;
import arz.comone.utils.TipToast;
import arz.comone.utils.ValidatorUtil;
import arz.comone.utils.cache.AppCache;
import arz.comone.widget.PopWindowPickCalendar;

import cn.fuego.uush.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 媒体库-目录
 */
public class AlbumFragment extends BaseFragment {
    //全部设备
    public static final int FILTER_DEVICE = 0;
    //类型
    public static final int FILTER_TYPE = 2;


    /**
     * Selected type filter. ALL is widened in loadIndexFromDB to a fixed set of types; any other
     * value filters on that one type.
     */
    private int showType = AlbumTypeEnum.ALL.getIntValue();
    /**
     * Rows per page, used as both the query limit and the step of the offset.
     */
    private int defaultPageSize = 15; //默认每页数据条数
    /**
     * One-based page number that loadIndexFromDB turns into an offset; reset to 1 by
     * reloadViaFilterFromDB.
     */
    private int startPageNum = 1;//开始页面

    private RelativeLayout albumDefaultTipLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView albumListView;
    private AlbumIndexAdapter albumIndexAdapter;
    private List<AlbumIndexBean> albumIndexList;

    private TextView albumFilterDeviceNameTV;//筛选设备 名称文本

    private TextView albumFilterTypeNameTV;//筛选类型 名称文本

    private TextView albumFilterTimeStringTV;//筛选时间 文本

    private Button btnDelete;//删除按钮

    /**
     * Set when a page comes back empty, which stops scroll-triggered loads until
     * reloadViaFilterFromDB clears it.
     */
    private boolean isFinished = false;///是否已经加载完毕

    /**
     * Also serves as the identity check in onPostExecute, so only the newest task may write to the
     * list.
     */
    private GetDataTask loadTask;///正在加载的任务，加载完成后为 null

    /**
     * Read only in onPostExecute: while true, the empty-result tip is not shown.
     */
    private boolean flag;

    /**
     * "Show all" entry at index 0 of deviceList; only its display name is set here, and
     * loadIndexFromDB adds a device condition only when the selected device's id is non-null.
     */
    private ViewDeviceJson itemAllDevice;

    /**
     * Currently selected device filter, starting as itemAllDevice.
     */
    private ViewDeviceJson showDevice;


    /**
     * Kept across onCreateView calls so the setup below runs once per fragment instance.
     */
    private View rootView = null;


    /**
     * Fills fragmentRes with this tab's layout, icon, title and tab name, and registers the ids of
     * the delete button and the three filter buttons.
     */
    @Override
    public void initRes() {
        fragmentRes.setImage(R.drawable.main_container_item_tab_icon_family_zone);//未选中
        fragmentRes.setFragmentView(R.layout.main_tab_page_media_common);
        fragmentRes.setTitleNameResId(R.string.main_container_tab_name_family_zone_album);//顶部title
        fragmentRes.setTabName(R.string.main_container_tab_name_family_zone_album);//底部
        fragmentRes.getButtonIDList().add(R.id.album_delete_btn);//删除按钮
        fragmentRes.getButtonIDList().add(R.id.album_filter_by_device_l_layout_btn);
        fragmentRes.getButtonIDList().add(R.id.album_filter_by_type_l_layout_btn);
        fragmentRes.getButtonIDList().add(R.id.album_filter_by_time_l_layout_btn);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //防止多次初始化，已有视图时直接复用
        if (rootView == null) {
            // First creation inflates through the base class; every later call takes the else
            // branch and returns the same view.
            rootView = super.onCreateView(inflater, container, savedInstanceState);
        } else {

            // A view can have only one parent, and adding one that already has a parent throws
            // IllegalStateException, so it is detached first. The early return also keeps
            // deviceList and typeList from getting duplicate entries.
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }

            return rootView;
        }

        // Backing list handed to albumIndexAdapter in onPostExecute; page 1 replaces its contents
        // and later pages append.
        albumIndexList = new ArrayList<>();
        //初始布局
        albumDefaultTipLayout = (RelativeLayout) rootView.findViewById(R.id.album__default_tip_layout);
        btnDelete = (Button) rootView.findViewById(R.id.album_delete_btn);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.album_swipe_refresh_layout);
        // Pull-to-refresh reruns the current filters from page 1; the spinner is stopped in
        // onPostExecute.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Llog.debug("下拉刷新");
                reloadViaFilterFromDB();
            }
        });
        albumListView = (ListView) rootView.findViewById(R.id.album_list_view);

        albumIndexAdapter = new AlbumIndexAdapter(getActivity());
        albumListView.setAdapter(albumIndexAdapter);
        albumListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //滑到底部时加载下一页
                if (!isFinished && loadTask == null && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    // Incremented before the task starts because loadIndexFromDB reads
                    // startPageNum when it runs in the background.
                    startPageNum++;
                    loadTask = new GetDataTask();
                    loadTask.execute();
                }
            }
        });


        albumFilterDeviceNameTV = (TextView) rootView.findViewById(R.id.album_filter_device_name_text_view);
        albumFilterTypeNameTV = (TextView) rootView.findViewById(R.id.album_filter_type_name_text_view);
        albumFilterTimeStringTV = (TextView) rootView.findViewById(R.id.album_filter_time_string_text_view);

        //初始设备列表
        itemAllDevice = new ViewDeviceJson();
        itemAllDevice.setDevice_name(getString(R.string.media_file_filter_device_show_all));
        showDevice = itemAllDevice;///选中项
        // deviceList is also the adapter's data, so a clicked position indexes it directly.
        deviceList.add(showDevice);
        //加载列表
        String gsonStr = SharedPrefUtil.getCameraList(AppCache.getInstance().getUser().getUser_id());
        Llog.debug("本地存储的 设备列表  gsonStr ：" + gsonStr);
        Gson gson = new Gson();

        // Gson returns null for a null string, which the null check below covers.
        UUResponse<RowsObjBean<ViewDeviceJson>> localResponse = gson.fromJson(gsonStr, new TypeToken<UUResponse<RowsObjBean<ViewDeviceJson>>>() {
        }.getType());
        if (localResponse != null && localResponse.getObj() != null) {
            RowsObjBean<ViewDeviceJson> localDeviceList = localResponse.getObj();
            Llog.debug("媒体界面 加载设备列表 : " + localDeviceList.toString());
            if (!ValidatorUtil.isEmpty(localDeviceList.getRows())) {
                deviceList.addAll(localDeviceList.getRows());
                //初始化设备筛选Adapter
                albumFilterDeviceAdapter = new AlbumFilterDeviceAdapter(getActivity());
                albumFilterDeviceAdapter.setDeviceList(deviceList);
                albumFilterDeviceAdapter.setFilterDevice(showDevice);//设置默认显示文本
            }

        }


        //初始类型数据
        typeList.add(AlbumTypeEnum.ALL.getIntValue());
        typeList.add(AlbumTypeEnum.PIC.getIntValue());
        typeList.add(AlbumTypeEnum.VIDEO.getIntValue());
        typeList.add(AlbumTypeEnum.CLOUD_VIDEO.getIntValue());
        typeList.add(AlbumTypeEnum.FACE_DETECT_PIC.getIntValue());
        typeList.add(AlbumTypeEnum.VIDEO_MSG.getIntValue());
        typeList.add(AlbumTypeEnum.WATCH_LOG.getIntValue());
        typeList.add(AlbumTypeEnum.BRINNO.getIntValue());
        //初始化类型筛选Adapter
        albumFilterTypeAdapter = new AlbumFilterTypeAdapter(getActivity(), AlbumTypeEnum.ALL.getIntValue());
        albumFilterTypeAdapter.setData(typeList);
        //取回缩时拍信息
        getDeviceTAM();


        return rootView;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.album_filter_by_device_l_layout_btn:
                showFilterPopWindow(v, FILTER_DEVICE);
                break;
            case R.id.album_filter_by_time_l_layout_btn:
                showDatePickPopWin();
                break;
            case R.id.album_filter_by_type_l_layout_btn:
                showFilterPopWindow(v, FILTER_TYPE);
                break;
        }


    }


    //设备筛选栏目
    ListView filterListView;


    /**
     * 弹出筛选 PopWindow
     *
     * @param filter 0 按设备 ；   2 按类型
     */
    private void showFilterPopWindow(View view, int filter) {

        // A fresh content view and PopupWindow are built on each call; filterPopWin always points
        // at the latest one so the item listeners can dismiss it.
        View contentView = LayoutInflater.from(getActivity())
                .inflate(R.layout.media_album_filter_list_drop_window, null);


        filterListView = (ListView) contentView.findViewById(R.id.album_type_filter_list_view);
        switch (filter) {
            case FILTER_DEVICE://设备列表数据
                //只有"全部"一项时，没有设备可选
                if (deviceList.size() == 1 && deviceList.get(0).getDevice_name().equals(getString(R.string.media_file_filter_device_show_all))) {
                    Llog.waring("没有设备可选择");
                    TipToast.show(getActivity(), getString(R.string.media_file_filter_tip_no_device_to_use));
                    return;
                }
                if (deviceList.size() != 0) {
                    Llog.debug("==有设备可选择");

                    //载入设备列表
                    filterListView.setAdapter(albumFilterDeviceAdapter);
                    filterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Stores the chosen device, marks it in the adapter, reloads from page
                            // 1 and closes the popup.
                            showDevice = deviceList.get(position);
                            albumFilterDeviceAdapter.setFilterDevice(showDevice);
                            Llog.debug("选择的设备id：" + showDevice.toString());
                            reloadViaFilterFromDB();
                            filterPopWin.dismiss();
                        }
                    });
                }
                break;
            case FILTER_TYPE://类型列表数据

                //载入类型列表
                filterListView.setAdapter(albumFilterTypeAdapter);
                filterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Position maps to the type value through typeList, which must stay in the
                        // adapter's order.
                        showType = typeList.get(position);
                        albumFilterTypeAdapter.setFilterType(showType);
                        Llog.debug("选择的媒体类型：" + showType + " , " + AlbumTypeEnum.getEnumByInt(showType));
                        reloadViaFilterFromDB();
                        filterPopWin.dismiss();
                    }
                });
                break;
        }

        //计算窗口高度、宽度
        int windowHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        int windowWidth = windowHeight / 2;

        // Full width and wrap-content height; the final true makes the window focusable.
        filterPopWin = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        filterPopWin.setTouchable(true);
        filterPopWin.setOutsideTouchable(true);


        filterPopWin.update();
        filterPopWin.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_white));
        // 设置好参数之后再show
        filterPopWin.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // Anchored below the tapped filter button, 15 pixels lower.
        filterPopWin.showAsDropDown(view, 0, 15);

    }


    /**
     * 显示时间筛选界面
     */
    private void showDatePickPopWin() {
        // The picked string becomes filterDateStr and is compared for exact equality against
        // albumIndexDate, which getDeviceTAM writes as yyyy-MM-dd.
        new PopWindowPickCalendar(getActivity(), rootView.findViewById(R.id.filter_l_layout), new PopWindowPickCalendar.DatePickerListener() {
            @Override
            public void onPick(String dateStr) {
                filterDateStr = dateStr;
                reloadViaFilterFromDB();
            }
        }).showAsDropDown();


    }

    //筛选数据的Adapter
    AlbumFilterDeviceAdapter albumFilterDeviceAdapter;
    /**
     * Built in onCreateView with ALL as the initial selection.
     */
    AlbumFilterTypeAdapter albumFilterTypeAdapter;
    //设备列表显示
    List<ViewDeviceJson> deviceList = new ArrayList<>();
    //类型列表显示
    List<Integer> typeList = new ArrayList<>();
    //筛选弹出框
    PopupWindow filterPopWin;

    //重新加载 提示Handler
    private Handler gifReloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0x789) {
                Llog.debug("收到缩时拍信息， 刷新UI");
                reloadViaFilterFromDB();
            }
        }
    };

    /**
     * Null means no date condition in the query; the picker sets it.
     */
    private String filterDateStr = null;


    //重新，使用筛选的条件检索数据库，并显示到UI
    private void reloadViaFilterFromDB() {

        //清空索引加载列表
        if (!ValidatorUtil.isEmpty(albumIndexList)) {
            albumIndexList.clear();
        }
        if (isFinished) {
            isFinished = false;
        }
        // Must be set before execute because the background query reads it.
        startPageNum = 1;
        // The query runs in the background. The labels below update right away from the current
        // filter fields. A load still running is superseded and its result dropped.
        loadTask = new GetDataTask();
        loadTask.execute();
        // Labels show the filters just requested even while their query is still running.
        albumFilterDeviceNameTV.setText(showDevice.getDevice_name());

        if (TextUtils.isEmpty(filterDateStr)) {
            albumFilterTimeStringTV.setText(R.string.media_file_filter_time_show_all);
        } else {
            albumFilterTimeStringTV.setText(filterDateStr);
        }


        // Maps the type value to its label string; ALL gets the "show all" text.
        if (AlbumTypeEnum.ALL.getIntValue() == showType) {
            albumFilterTypeNameTV.setText(R.string.media_file_filter_type_show_all);
        } else if (AlbumTypeEnum.PIC.getIntValue() == showType) {
            albumFilterTypeNameTV.setText(R.string.media_file_type_pic_shot);
        } else if (AlbumTypeEnum.VIDEO.getIntValue() == showType) {
            albumFilterTypeNameTV.setText(R.string.media_file_type_video_shot);
        } else if (AlbumTypeEnum.BRINNO.getIntValue() == showType) {
            albumFilterTypeNameTV.setText(R.string.media_file_type_brinno);
        } else if (AlbumTypeEnum.VIDEO_MSG.getIntValue() == showType) {
            albumFilterTypeNameTV.setText(R.string.media_file_type_video_msg);
        } else if (AlbumTypeEnum.WATCH_LOG.getIntValue() == showType) {
            albumFilterTypeNameTV.setText(R.string.media_file_type_watch_log);
        } else if (AlbumTypeEnum.FACE_DETECT_PIC.getIntValue() == showType) {
            albumFilterTypeNameTV.setText(R.string.media_file_type_stranger_pic);
        }


    }

    /**
     * onCreateView starts no load, so this is the first query, and returning to the fragment
     * reruns it with the current filters to pick up database changes.
     */
    @Override
    public void onResume() {
        super.onResume();

        //绑定适配器和数据项
        reloadViaFilterFromDB();


    }


    /**
     * 获取设备缩时拍摄文件信息
     */
    private void getDeviceTAM() {
        UURequest uuRequest = new UURequest();
        UUService.getInstance().createService(IDeviceRestful.class).getTAMInfos(uuRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UUResponse<GetGifFileListBean>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(UUResponse<GetGifFileListBean> response) {
                        Llog.debug("从服务器获取缩时拍信息返回：" + response.toString());
                        // A nonzero error code is treated as failure and nothing is stored.
                        if (response.getErrorCode() != 0) {
                            Llog.debug("获取缩时拍信息事变");
                            return;
                        } else {//获取到数据。保存到数据库
                            GetGifFileListBean gifFileInfo = response.getObj();
                            if (gifFileInfo == null) {
                                Llog.debug("没有缩时拍信息");
                                return;
                            } else {
                                //GIF文件列表
                                final List<GetGifFileBean> gifFileList = gifFileInfo.getDevice_ids();
                                if (gifFileList != null && gifFileList.size() > 0) {
                                    //保存到数据表 albumIndex
                                    //开启线程
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            for (GetGifFileBean getGifFileBean : gifFileList) {
                                                Llog.debug("获取到缩时拍信息，元素数量：" + gifFileList.size() + " ;元素：" + getGifFileBean.toString());

                                                String userName = AppCache.getInstance().getUser().getUser_name();
                                                // The timestamp is scaled by 1000, e.g. 5 becomes
                                                // 5000 milliseconds. The 1000L literal keeps the
                                                // product in long arithmetic, so an int timestamp
                                                // past about 2,147,483 would not overflow.
                                                long mills = getGifFileBean.getTimestamp() * 1000L;
                                                String albumDateStr = DateUtil.mills2StringUTC(mills, "yyyy-MM-dd");
                                                String albumTimeStr = DateUtil.mills2StringUTC(mills, "HH:mm:ss");

                                                AlbumIndexBean albumIndexGif = new AlbumIndexBean();///相册索引实体对象
                                                albumIndexGif.setAlbumIndexDeviceId(getGifFileBean.getDevice_id());
                                                albumIndexGif.setAlbumIndexDeviceName(getGifFileBean.getDevice_name());
                                                albumIndexGif.setAlbumIndexIsReceived(false);
                                                albumIndexGif.setAlbumIndexUserName(userName);//必须指定该用户名称，因为检索的时候根据登录用户名称检索
                                                albumIndexGif.setEventTimeMills(mills);
                                                albumIndexGif.setAlbumIndexDate(albumDateStr);
                                                albumIndexGif.setAlbumIndexTime(albumTimeStr);
                                                // Stored as BRINNO, which is in the ALL set of
                                                // loadIndexFromDB and has its own type filter.
                                                albumIndexGif.setAlbumIndexType(AlbumTypeEnum.BRINNO.getIntValue());
                                                albumIndexGif.setAlbumIndexPath(getGifFileBean.getFullpath());
                                                Llog.debug("待取回缩时拍索引 媒体信息：" + albumIndexGif.toString());
                                                // Saved only when not stored yet (same user, device and time); the table
                                                // does not exist before the first save.
                                                long stored = 0;
                                                try {
                                                    // Counts rows with the same user, device, type and
                                                    // time. If the table is missing, SQLiteException
                                                    // leaves stored at 0 and the entry is saved.
                                                    stored = DatabaseUtils.queryNumEntries(AppComOne.getInstance().getDbManager().getDatabase(), "AlbumIndexBean",
                                                            "albumIndexUserName = ? AND albumIndexDeviceId = ? AND albumIndexType = ? AND eventTimeMills = ?",
                                                            new String[]{userName, getGifFileBean.getDevice_id(), String.valueOf(AlbumTypeEnum.BRINNO.getIntValue()), String.valueOf(mills)});
                                                } catch (SQLiteException e) {
                                                    Llog.debug("相册索引表还没建立：" + e);
                                                }
                                                if (stored == 0) {
                                                    DDbUtils.saveObj(albumIndexGif);
                                                }
                                            }
                                            // One message after the whole list, so the list
                                            // reloads once and not once per entry.
                                            gifReloadHandler.sendEmptyMessage(0x789);
                                        }
                                    }).start();


                                } else {
                                    Llog.debug("缩时拍文件信息列表为空");
                                }

                            }
                        }

                    }
                });
    }


    /**
     * 从数据库加载  符合当前某个筛选项的 索引条目列表数据(按设备名称倒序)
     *
     * @return 索引列表数据
     */
    public List<AlbumIndexBean> loadIndexFromDB() {
        List<AlbumIndexBean> albumIndexResultList = new ArrayList<>();
        //筛选的类型
        List<Integer> typeList = new ArrayList<>();
        // ALL covers five types; FACE_DETECT_PIC and VIDEO_MSG rows appear only when that type is
        // chosen on its own.
        if (AlbumTypeEnum.ALL.getIntValue() == showType) {
            typeList.add(AlbumTypeEnum.PIC.getIntValue());
            typeList.add(AlbumTypeEnum.VIDEO.getIntValue());
            typeList.add(AlbumTypeEnum.CLOUD_VIDEO.getIntValue());
            typeList.add(AlbumTypeEnum.BRINNO.getIntValue());
            typeList.add(AlbumTypeEnum.WATCH_LOG.getIntValue());
        } else {//必须要 类型
            typeList.add(showType);
        }
        // If the current user cannot be read, the query keeps the empty string and matches only
        // rows saved with that name.
        String userName = "";
        try {
            userName = AppCache.getInstance().getUser().getUser_name();
        } catch (Exception e) {
            Llog.info("相册界面： 获取用户名异常");
        }
        WhereBuilder whereBuilder = WhereBuilder.b("albumIndexUserName", "=", userName);
        whereBuilder.and("albumIndexType", "in", typeList);
        if (showDevice.getDevice_id() != null) {
            whereBuilder.and("albumIndexDeviceId", "=", showDevice.getDevice_id());
        }
        if (filterDateStr != null) {
            whereBuilder.and("albumIndexDate", "=", filterDateStr);
        }
        try {
            // Offset is (page − 1) × page size; with 15 rows per page, page 3 skips 30 rows and
            // returns rows 31 to 45.
            albumIndexResultList = AppComOne.getInstance()
                    .getDbManager()
                    .selector(AlbumIndexBean.class)
                    .where(whereBuilder)
                    .limit(defaultPageSize)
                    .offset((startPageNum - 1) * defaultPageSize)
                    .orderBy("albumIndexDeviceName", true)
                    .findAll();
            // The ternary covers findAll returning null.
            Llog.debug("查询出来的索引：" + (albumIndexResultList == null ? "null" : albumIndexResultList.toString()));
        } catch (DbException e) {
            e.printStackTrace();
        }
        // On DbException the empty list from the first line is returned, which onPostExecute
        // treats as the end of the data.
        return albumIndexResultList;
    }


    /**
     * Only resets paging for request 100 with result 101; no load is started here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //返回后从第一页重新加载
        if (requestCode == 100 && resultCode == 101) {
            startPageNum = 1;
        }
    }


    /**
     * 异步加载数据
     *
     */
    private class GetDataTask extends AsyncTask<Void, Void, List<AlbumIndexBean>> {


        @Override
        protected List<AlbumIndexBean> doInBackground(Void... arg0) {
            return loadIndexFromDB();
        }

        @Override
        protected void onPostExecute(List<AlbumIndexBean> result) {
            // Only the latest load counts: a load superseded by a reload is dropped. A page-1
            // load replaces the list; later pages append. An empty page marks loading as
            // finished. The empty tip shows only while flag is false and the list is empty.
            if (loadTask != this) {
                return;
            }
            // Clearing the field lets the scroll listener start the next page.
            loadTask = null;
            // A page-1 result always starts from an empty list, so rows from before a filter
            // change are dropped.
            if (startPageNum == 1) {
                albumIndexList.clear();
            }
            if (ValidatorUtil.isEmpty(result)) {
                // 如果数据库中没有数据
                if (!flag && albumIndexList.isEmpty()) {
                    albumDefaultTipLayout.setVisibility(View.VISIBLE);
                }

                // Only an empty page ends paging. With 32 matching rows, pages 1 and 2 return 15
                // each, page 3 returns 2, and only the empty page 4 sets this.
                isFinished = true;

            } else {
                Llog.info("家人圈索引数据数量 : " + result.size());
                albumDefaultTipLayout.setVisibility(View.GONE);

                albumIndexList.addAll(result);

                for (AlbumIndexBean albumIndexBean : result) {
                    Llog.debug("索引数据条目：" + albumIndexBean.toString());
                }
            }
            swipeRefreshLayout.setRefreshing(false);
            // The same list instance is passed each time, now holding every page loaded so far.
            albumIndexAdapter.setDataSource(albumIndexList);
            super.onPostExecute(result);
        }


    }
}
