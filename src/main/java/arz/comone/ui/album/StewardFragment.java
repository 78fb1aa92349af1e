/*
 * Shows a paged list of alarm picture and video index rows from the local database, filtered by
 * device, media type and date. Each time the view is created or the user swipes to refresh, it
 * asks the server for ordinary and face alarms, downloads each file through FileDownloadManager,
 * stores one AlbumIndexBean per finished download and then reloads the list. Every reload goes
 * through reloadViaFilterFromDB, which resets paging and starts a GetDataTask. That task calls
 * loadIndexFromDB off the main thread using the shared filter fields showDevice, showType,
 * filterDateStr and startPageNum, then replaces or extends albumIndexList. Scrolling to the end
 * loads the next page, and the broadcast receiver, while registered, triggers the same reload.
 */
package arz.comone.ui.album;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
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
import arz.comone.beans.AlarmInfoRest;
import arz.comone.beans.AlbumIndexBean;
import arz.comone.beans.AlbumJson;
import arz.comone.beans.ViewDeviceJson;
import arz.comone.constant.AlbumTypeEnum;
import arz.comone.dao.DDbUtils;
import arz.comone.dao.sp.SharedPrefUtil;
import arz.comone.restful.IDeviceRestful;
import arz.comone.restful.RowsObjBean;
import arz.comone.restful.UURequest;
import arz.comone.restful.UUResponse;
import arz.comone.restful.UUService;
import arz.comone.utils.FileDownloadManager;
import arz.comone.utils.Llog;
import arz.comone.utils.TipToast;
import arz.comone.utils.ValidatorUtil;
import arz.comone.utils.cache.AppCache;
import arz.comone.widget.PopWindowPickCalendar;

import cn.fuego.uush.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;

import java.util.ArrayList;
import java.util.List;

import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class StewardFragment extends BaseFragment {
    private ListView albumListView;
    private RelativeLayout albumDefaultTipLayout;
    private AlbumIndexAdapter albumIndexAdapter;
    /**
     * The same list object is handed to albumIndexAdapter through setDataSource. GetDataTask
     * clears it for a page-1 load and appends to it for later pages.
     */
    private List<AlbumIndexBean> albumIndexList;
    private Button btnDelete;
    /**
     * 定义的用户显示的 媒体类型
     * 定义为 AlbumTypeEnum.的值来显示对应类型的媒体文件
     */
    private int showType = AlbumTypeEnum.ALARM_ALL_TYPE.getIntValue();

    /**
     * 默认一次加载的数量
     */
    private int defaultPageSize = 15;
    /**
     * 开始的页数编号
     */
    private int startPageNum = 1;


    /**
     * The refresh indicator is turned off by both network subscribers and by every finished
     * GetDataTask, so whichever of them finishes first hides it.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * 媒体播放的过滤器
     */
    private TextView albumFilterDeviceNameTV;
    private TextView albumFilterTypeNameTV;
    private TextView albumFilterTimeStringTV;

    /**
     * Placeholder "all devices" entry kept at index 0 of deviceList. It is built without a device
     * id, and loadIndexFromDB adds the device condition only when the id is non-null.
     */
    private ViewDeviceJson itemAllDevice;
    /**
     * 当前要显示的设备 默认为 全部显示
     */
    private ViewDeviceJson showDevice;

    /**
     * 是否加载完成所有的列表；
     */
    private boolean isFinished = false;
    /**
     * 正在加载的任务，加载完成后为 null
     */
    private GetDataTask loadTask;
    /**
     * 为 true 时不显示默认提示
     */
    private boolean flag;
    /**
     * Cached so the view hierarchy is built only once. Later onCreateView calls detach this view
     * from its old parent and return it again.
     */
    private View rootView = null;

    /**
     * Index 0 is itemAllDevice and the rest comes from the locally cached camera list. The
     * position clicked in the device popup is used directly as an index into this list.
     */
    List<ViewDeviceJson> deviceList = new ArrayList<>();
    /**
     * The type filter options, in display order. The position clicked in the type popup is read
     * from this list into showType.
     */
    List<Integer> typeList = new ArrayList<>();
    /**
     * Created only when the cached camera list has rows. Otherwise it stays null and the device
     * popup shows a toast instead of a list.
     */
    AlbumFilterDeviceAdapter albumFilterDeviceAdapter;
    AlbumFilterTypeAdapter albumFilterTypeAdapter;

    /**
     * 过滤器中日期数据信息
     */
    private String filterDateStr = null;
    private int receivedBroadcastCount = 0;

    /**
     * Created lazily by registerReceiver and set back to null by unRegisterReceiver, so null means
     * it is not registered.
     */
    private RefreshAlarmReceiver receiver =null;
    @Override
    public void initRes() {
        this.fragmentRes.setImage(R.drawable.main_container_item_tab_icon_steward);
        this.fragmentRes.setFragmentView(R.layout.main_tab_page_media_common);
        this.fragmentRes.setTitleNameResId(R.string.main_container_tab_name_steward);
        this.fragmentRes.setTabName(R.string.main_container_tab_name_steward);
        this.fragmentRes.getButtonIDList().add(R.id.album_delete_btn);
        this.fragmentRes.getButtonIDList().add(R.id.album_filter_by_device_l_layout_btn);
        this.fragmentRes.getButtonIDList().add(R.id.album_filter_by_type_l_layout_btn);
        this.fragmentRes.getButtonIDList().add(R.id.album_filter_by_time_l_layout_btn);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs on every onCreateView, including when the cached rootView is reused, so alarms are
        // fetched from the server again each time the view is recreated.
        requestAlarm();
        if (this.rootView == null) {
            this.rootView = super.onCreateView(inflater, container, savedInstanceState);
            albumIndexList = new ArrayList<>();
            albumDefaultTipLayout = (RelativeLayout) rootView.findViewById(R.id.album__default_tip_layout);
            TextView textView = (TextView)rootView.findViewById(R.id.album_tip_no_photo_tv);
            textView.setText(R.string.media_list_steward_tip_no_alarm_info);
            btnDelete = (Button) rootView.findViewById(R.id.album_delete_btn);
            swipeRefreshLayout =
                    (SwipeRefreshLayout) rootView.findViewById(R.id.album_swipe_refresh_layout);
            // A swipe only requests alarms from the server. The list itself is reloaded as each
            // download completes, and the subscribers stop the indicator.
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    Llog.debug("报警界面刷新");
                    requestAlarm();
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
                        // startPageNum to compute the offset.
                        startPageNum++;
                        loadTask = new GetDataTask();
                        loadTask.execute();
                    }
                }
            });

            albumFilterDeviceNameTV = (TextView) rootView.findViewById(R.id.album_filter_device_name_text_view);
            albumFilterTypeNameTV = (TextView) rootView.findViewById(R.id.album_filter_type_name_text_view);
            albumFilterTimeStringTV = (TextView) rootView.findViewById(R.id.album_filter_time_string_text_view);

            itemAllDevice = new ViewDeviceJson();
            itemAllDevice.setDevice_name(this.getString(R.string.media_file_filter_device_show_all));
            showDevice = itemAllDevice;
            deviceList.add(itemAllDevice);

            // Gson returns null for a null input string, and the null checks below handle that
            // case. The device filter then holds only the "all devices" entry.
            String gsonStr = SharedPrefUtil.getCameraList(AppCache.getInstance().getUser().getUser_id());
            Llog.debug("本地存储的 设备列表  gsonStr ：" + gsonStr);
            Gson gson = new Gson();
            UUResponse<RowsObjBean<ViewDeviceJson>> localResponse = gson.fromJson(gsonStr, new TypeToken<UUResponse<RowsObjBean<ViewDeviceJson>>>() {}.getType());
            if (localResponse != null) {
                if (localResponse.getObj() != null) {
                    RowsObjBean<ViewDeviceJson> localDeviceList = localResponse.getObj();
                    Llog.debug("媒体界面 加载设备列表 : " + localDeviceList.toString());
                    if (!ValidatorUtil.isEmpty(localDeviceList.getRows())) {
                        deviceList.addAll(localDeviceList.getRows());
                        albumFilterDeviceAdapter = new AlbumFilterDeviceAdapter(getActivity());
                        albumFilterDeviceAdapter.setDeviceList(deviceList);
                        albumFilterDeviceAdapter.setFilterDevice(itemAllDevice);
                    }
                }
            }

            // Offers all alarms, alarm pictures and alarm videos. Face detection pictures have no
            // option of their own; loadIndexFromDB includes them under "all".
            typeList.add(AlbumTypeEnum.ALARM_ALL_TYPE.getIntValue());
            typeList.add(AlbumTypeEnum.ALARM_PIC_TYPE.getIntValue());
            typeList.add(AlbumTypeEnum.ALARM_VIDEO_TYPE.getIntValue());
            albumFilterTypeAdapter = new AlbumFilterTypeAdapter(getActivity(), AlbumTypeEnum.ALARM_ALL_TYPE.getIntValue());
            albumFilterTypeAdapter.setData(typeList);

        } else {
            // A reused rootView can still be attached to the previous container. Android refuses
            // to add a view that already has a parent, so it is removed first.
            if (rootView.getParent() != null) {
                ViewGroup parent = (ViewGroup) rootView.getParent();
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // The time button opens the calendar popup, and the device and type buttons open the list
        // popup. Any other id, including the delete button, does nothing here.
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
            default:
                break;
        }
    }

    /**
     * Reassigned on every popup show. The item click listeners dismiss whichever popup this field
     * holds at the moment of the click.
     */
    PopupWindow filterPopWin;
    ListView filterListView;
    /**
     * Selector values passed to showFilterPopWindow to choose which list and click handler the
     * popup uses.
     */
    public static final int FILTER_DEVICE = 0;
    public static final int FILTER_TYPE = 2;

    private void showFilterPopWindow(View view, int filter) {
        // A new content view and list are inflated on every call, so no adapter or listener
        // carries over between popups.
        View contentView = LayoutInflater.from(getActivity()).inflate(
                R.layout.media_album_filter_list_drop_window, null);
        filterListView = (ListView) contentView.findViewById(R.id.album_type_filter_list_view);

        boolean isShowFilterWin = true;//默认显示 除非判断出设备列表为空就设置为false
        switch (filter) {
            case FILTER_DEVICE:
                // The list is treated as having no real devices when its only entry carries the
                // "show all" name string.
                if (deviceList.size() == 1 && deviceList.get(0).getDevice_name().equals(getString(R.string.media_file_filter_device_show_all))) {
                    Llog.waring("没有设备可选择");
                    TipToast.show(getActivity(), getString(R.string.media_file_filter_tip_no_device_to_use));
                    isShowFilterWin = false;
                } else {
                    if (deviceList.size() != 0) {
                        Llog.debug("==有设备可选择");
                        filterListView.setAdapter(albumFilterDeviceAdapter);
                        filterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Updates the shared filter and the adapter's marked device, then
                                // reloads from page 1 before closing the popup.
                                showDevice = deviceList.get(position);
                                albumFilterDeviceAdapter.setFilterDevice(showDevice);
                                Llog.debug("选择的设备id：" + showDevice.toString());
                                reloadViaFilterFromDB();
                                filterPopWin.dismiss();
                            }
                        });
                    }
                }
                break;
            case FILTER_TYPE:
                filterListView.setAdapter(albumFilterTypeAdapter);
                filterListView
                        .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Same flow as the device filter: store showType, mark it in the
                                // adapter, reload from page 1, then close the popup.
                                showType = typeList.get(position);
                                albumFilterTypeAdapter.setFilterType(showType);
                                Llog.debug("选择的媒体类型：" + showType + " , " + AlbumTypeEnum.getEnumByInt(showType));
                                reloadViaFilterFromDB();
                                filterPopWin.dismiss();
                            }
                        });
                break;
            default:
                break;
        }
        if (isShowFilterWin) {
            // The fourth argument makes the popup focusable, and outside touches are allowed. The
            // touch interceptor returns false, so every touch goes on to the popup's normal
            // handling.
            filterPopWin = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            filterPopWin.setTouchable(true);
            filterPopWin.setOutsideTouchable(true);
            filterPopWin.update();
            filterPopWin.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_white));
            filterPopWin.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
            // Dropped below the pressed filter button, 15 pixels lower.
            filterPopWin.showAsDropDown(view, 0, 15);
        }
    }

    private void showDatePickPopWin() {
        // The picked date string is stored as is and later compared for equality with
        // albumIndexDate. Its format must therefore match the album_date values that the download
        // callbacks store.
        new PopWindowPickCalendar(getActivity(),
                rootView.findViewById(R.id.filter_l_layout),
                new PopWindowPickCalendar.DatePickerListener() {
                    @Override
                    public void onPick(String date) {
                        filterDateStr = date;
                        reloadViaFilterFromDB();
                    }
                }).showAsDropDown();
    }

    /**
     * 显示过滤后的媒体信息
     */
    private void reloadViaFilterFromDB() {
        //重新加载媒体列表
        if (!ValidatorUtil.isEmpty(albumIndexList)) {
            albumIndexList.clear();
        }
        // Cleared so scrolling can load further pages under the new filter.
        if (isFinished) {
            isFinished = false;
        }
        // Resetting to page 1 gives an offset of 0 and makes GetDataTask replace the list rather
        // than append to it.
        startPageNum = 1;
        // A load still running is superseded and its result dropped.
        loadTask = new GetDataTask();
        loadTask.execute();
        // The labels change right after the load starts. Because the query runs asynchronously,
        // labels update before the rows do.
        albumFilterDeviceNameTV.setText(showDevice.getDevice_name());
        if (TextUtils.isEmpty(filterDateStr)) {
            albumFilterTimeStringTV.setText(R.string.media_file_filter_time_show_all);
        } else {
            albumFilterTimeStringTV.setText(filterDateStr);
        }
        // A showType other than these three values leaves the type label as it was.
        if (AlbumTypeEnum.ALARM_ALL_TYPE.getIntValue() == showType) {
            albumFilterTypeNameTV.setText(R.string.media_file_filter_type_show_all_alarm);
        } else if (AlbumTypeEnum.ALARM_PIC_TYPE.getIntValue() == showType) {
            albumFilterTypeNameTV.setText(R.string.media_type_alarm_pic);
        } else if (AlbumTypeEnum.ALARM_VIDEO_TYPE.getIntValue() == showType) {
            albumFilterTypeNameTV.setText(R.string.media_file_type_alarm_video);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads page 1 with the current filters, picking up rows stored while the
        // fragment was in the background.
        reloadViaFilterFromDB();
    }
    /**
     * 根据类型从索引表中查询需要加载的索引列表
     */
    public List<AlbumIndexBean> loadIndexFromDB(int type) {
        List<AlbumIndexBean> albumIndexResultList = new ArrayList<>();
        List<Integer> typeList = new ArrayList<>();
        // ALARM_ALL_TYPE (the filter's "all alarms" row) is expanded to the three alarm-related
        // stored types, including face detection pictures. Any other value filters on exactly that
        // one type.
        if (AlbumTypeEnum.ALARM_ALL_TYPE.getIntValue() == type) {
            typeList.add(AlbumTypeEnum.ALARM_PIC_TYPE.getIntValue());
            typeList.add(AlbumTypeEnum.ALARM_VIDEO_TYPE.getIntValue());
            typeList.add(AlbumTypeEnum.FACE_DETECT_PIC.getIntValue());
        } else {
            typeList.add(type);
        }
        // If reading the cached user throws, the warning is logged and the query still runs with
        // the default name.
        String userName = "";
        try {
            userName = AppCache.getInstance().getUser().getUser_name();
        } catch (Exception e) {
            Llog.waring("管家界面： 获取用户名异常");
        }
        // All conditions are joined with AND: the user name must match, the type must be in
        // typeList, and the device and date must match only when those filters are set.
        WhereBuilder whereBuilder = WhereBuilder.b("albumIndexUserName", "=", userName);
        whereBuilder.and("albumIndexType", "in", typeList);

        if (showDevice.getDevice_id() != null) {
            whereBuilder.and("albumIndexDeviceId", "=", showDevice.getDevice_id());
        }
        if (filterDateStr != null) {
            whereBuilder.and("albumIndexDate", "=", filterDateStr);
        }
        try {
            // Paging example: with startPageNum 3 and page size 15, the offset is 30, so rows 31
            // to 45 are returned, ordered by albumIndexId descending.
            albumIndexResultList = AppComOne.getInstance().getDbManager()
                    .selector(AlbumIndexBean.class)
                    .where(whereBuilder)
                    .limit(defaultPageSize)
                    .offset((startPageNum - 1) * defaultPageSize)
                    .orderBy("albumIndexId", true)
                    .findAll();
            Llog.debug("管家界面查询索引信息："+(albumIndexResultList == null? "null" : albumIndexResultList.toString()));
        } catch (DbException e) {
            e.printStackTrace();
            Llog.waring("管家界面  加载索引数据异常:"+e);
        }
        return albumIndexResultList;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the page number is reset here, and no load is started.
        if (requestCode == 100 && resultCode == 101) {
            startPageNum = 1;//重置加载页数为第一页
        }
    }


    /**
     * The two requests run independently. Each subscriber stops the refresh indicator when it
     * completes or fails.
     */
    private void requestAlarm() {
        requestAlarmInfo();
        requestFaceAlarmInfo();
    }


    private void requestFaceAlarmInfo() {
        Llog.info("请求人脸报警信息");
        UURequest uuRequest = new UURequest();
        // The request runs on the io scheduler and its callbacks run on the main thread, where the
        // swipe layout and the list may be touched.
        UUService.getInstance().createService(IDeviceRestful.class).getFaceAlarmInfo(uuRequest)
               .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
               .subscribe(new Subscriber<UUResponse<List<AlarmInfoRest>>>() {
                   @Override
                   public void onCompleted() {
                       Llog.debug("完成");
                       swipeRefreshLayout.setRefreshing(false);
                   }

                   @Override
                   public void onError(Throwable e) {
                       Llog.debug("异常：" + e.toString());
                       swipeRefreshLayout.setRefreshing(false);
                   }

                   @Override
                   public void onNext(UUResponse<List<AlarmInfoRest>> response) {
                       Llog.debug("人脸报警信息返回：" + response);
                       List<AlarmInfoRest> faceAlarmInfos = response.getObj();
                       // Requires error code 0 and a non-empty list. Any other response is only
                       // logged.
                       if (response.getErrorCode() == 0 && faceAlarmInfos != null && faceAlarmInfos.size() > 0) {
                           for (AlarmInfoRest alarmInfoRest : faceAlarmInfos) {
                               //判断是不是人脸的报警
                               if (TextUtils.isEmpty(alarmInfoRest.getDetect_info())) {
                                   Llog.debug("没有人脸信息, 那就认为是普通的报警");
                                   alarmInfoRest.setAlarmType(AlbumTypeEnum.ALARM_PIC_TYPE.getIntValue());

                               } else {
                                   Llog.debug("识别出人脸,可能是陌生人或组内成员");
                                   alarmInfoRest.setAlarmType(AlbumTypeEnum.FACE_DETECT_PIC.getIntValue());
                               }
                           }

                           FileDownloadManager.getInstance().downloadFiles(faceAlarmInfos, new
                                   FileDownloadListener() {
                                       @Override
                                       protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                                       }

                                       @Override
                                       protected void progress(BaseDownloadTask task, int soFarBytes, int
                                               totalBytes) {

                                       }

                                       @Override
                                       protected void completed(BaseDownloadTask task) {
                                           // The cast relies on downloadFiles tagging each
                                           // download task with an AlbumJson.
                                           AlbumJson faceAlarmAlbum = (AlbumJson) task.getTag();
                                           Llog.debug("下载完成：" + faceAlarmAlbum.toString());

                                           AlbumIndexBean albumIndexBean = new AlbumIndexBean();
                                           albumIndexBean.setAlbumIndexType(faceAlarmAlbum.getType());//获取报警照片的类型并存入索引数据库
                                           albumIndexBean.setAlbumIndexUserName(faceAlarmAlbum.getUser_name());
                                           albumIndexBean.setAlbumIndexIsReceived(true);//是否第一次保存为接收过
                                           albumIndexBean.setAlbumIndexDate(faceAlarmAlbum.getAlbum_date());
                                           albumIndexBean.setAlbumIndexTime(faceAlarmAlbum.getAlbum_time());
                                           albumIndexBean.setAlbumIndexPath(faceAlarmAlbum.getPicPath());
                                           albumIndexBean.setEventTimeMills(faceAlarmAlbum.getEventTimeMills());
                                           albumIndexBean.setAlbumIndexDeviceId(faceAlarmAlbum.getDevice_id());
                                           albumIndexBean.setAlbumFishID(faceAlarmAlbum.getDeviceFishID());
                                           albumIndexBean.setAlbumIndexDeviceName(faceAlarmAlbum.getDevice_name());
                                           Llog.debug("存储报警图片索引信息：" + albumIndexBean.toString());
                                           // Every completed file triggers its own page-1 reload.
                                           // Overlapping reloads are resolved by the latest-task
                                           // check in GetDataTask.
                                           DDbUtils.saveOrUpdate(faceAlarmAlbum, albumIndexBean);
                                           reloadViaFilterFromDB();
                                       }

                                       @Override
                                       protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                                       }

                                       @Override
                                       protected void error(BaseDownloadTask task, Throwable e) {

                                       }

                                       @Override
                                       protected void warn(BaseDownloadTask task) {

                                       }
                                   });
                       } else {
                           Llog.debug("没有人脸报警信息");
                       }
                   }
               });
    }


    private void requestAlarmInfo() {
        Llog.info("请求报警信息");
        UURequest uuRequest = new UURequest();
        ViewDeviceJson viewDeviceJson = new ViewDeviceJson();
        viewDeviceJson.setUser_id(AppCache.getInstance().getUser().getUser_name());
        uuRequest.setObj(viewDeviceJson);
        UUService.getInstance().createService(IDeviceRestful.class).getAlarmInfo(uuRequest)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UUResponse<List<AlarmInfoRest>>>() {
                    @Override
                    public void onCompleted() {
                        Llog.debug("完成");
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Llog.debug("异常：" + e.toString());
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onNext(UUResponse<List<AlarmInfoRest>> response) {
                        Llog.debug("报警信息返回：" + response);
                        List<AlarmInfoRest> alarmInfoRests = response.getObj();
                        if (response.getErrorCode() == 0 && alarmInfoRests != null && alarmInfoRests.size() > 0) {
                            for (AlarmInfoRest alarmInfoRest : alarmInfoRests) {
                                // Every entry from this request is stored as an alarm picture,
                                // whatever its content.
                                alarmInfoRest.setAlarmType(AlbumTypeEnum.ALARM_PIC_TYPE.getIntValue());
                            }
                            FileDownloadManager.getInstance().downloadFiles(alarmInfoRests, new
                                    FileDownloadListener() {
                                        @Override
                                        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                                        }

                                        @Override
                                        protected void progress(BaseDownloadTask task, int soFarBytes, int
                                                totalBytes) {

                                        }

                                        @Override
                                        protected void completed(BaseDownloadTask task) {
                                            AlbumJson alarmAlbum = (AlbumJson) task.getTag();
                                            Llog.debug("下载完成：" + alarmAlbum.toString());

                                            AlbumIndexBean albumIndexBean = new AlbumIndexBean();
                                            // Builds the index row from the downloaded album's
                                            // fields in the same way as the face alarm callback,
                                            // marking it as received.
                                            albumIndexBean.setAlbumIndexType(alarmAlbum.getType());//获取报警照片的类型并存入索引数据库
                                            albumIndexBean.setAlbumIndexUserName(alarmAlbum.getUser_name());
                                            albumIndexBean.setAlbumIndexIsReceived(true);//是否第一次保存为接收过
                                            albumIndexBean.setAlbumIndexDate(alarmAlbum.getAlbum_date());
                                            albumIndexBean.setAlbumIndexTime(alarmAlbum.getAlbum_time());
                                            albumIndexBean.setAlbumIndexPath(alarmAlbum.getPicPath());
                                            albumIndexBean.setEventTimeMills(alarmAlbum.getEventTimeMills());
                                            albumIndexBean.setAlbumIndexDeviceId(alarmAlbum.getDevice_id());
                                            albumIndexBean.setAlbumFishID(alarmAlbum.getDeviceFishID());
                                            albumIndexBean.setAlbumIndexDeviceName(alarmAlbum.getDevice_name());
                                            Llog.debug("存储报警图片索引信息：" + albumIndexBean.toString());
                                            // Stores the row and reloads page 1, so each finished
                                            // download refreshes the visible list.
                                            DDbUtils.saveOrUpdate(alarmAlbum, albumIndexBean);
                                            reloadViaFilterFromDB();
                                        }

                                        @Override
                                        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                                        }

                                        @Override
                                        protected void error(BaseDownloadTask task, Throwable e) {

                                        }

                                        @Override
                                        protected void warn(BaseDownloadTask task) {

                                        }
                                    });
                        } else {
                            Llog.debug("没有报警信息");
                        }

                    }
                });
    }

    public void registerReceiver(){
        if(receiver==null){
            receiver = new RefreshAlarmReceiver();
        }
        // Reuses an existing receiver object and registers it with the activity for the alarm
        // album refresh action.
        getActivity().registerReceiver(receiver,new IntentFilter("uu.smart.home.action.refresh.alarm.album"));
    }

    public void unRegisterReceiver(){
        if(receiver!=null){
            // Unregisters and clears the field, so a second call does nothing.
            getActivity().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Llog.info("大管家 is onDestroyView");
        // Unregistering here keeps the activity from delivering broadcasts to a fragment whose
        // view is gone.
        unRegisterReceiver();
    }

    class RefreshAlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // receivedBroadcastCount only counts broadcasts for the log line.
            Llog.info("接收刷新的广播："+ ++receivedBroadcastCount);
            // A received broadcast reloads page 1 with whatever filters are currently selected.
            reloadViaFilterFromDB();
        }
    }
    /**
     * Loads one page for the current showType off the main thread and shows it on the main
     * thread. An empty page marks the list as finished and shows the "no alarms" tip unless flag
     * is set.
     */
    private class GetDataTask extends AsyncTask<Void, Void, List<AlbumIndexBean>> {
        @Override
        protected List<AlbumIndexBean> doInBackground(Void... params) {
            // Runs on a background thread, while the filter and page fields can still change on
            // the main thread.
            return loadIndexFromDB(showType);
        }

        @Override
        protected void onPostExecute(List<AlbumIndexBean> result) {
            // Only the latest load counts (reloads started by each finished download overlap and
            // would otherwise append the same rows twice). A page-1 load replaces the list; later
            // pages append.
            if (loadTask != this) {
                return;
            }
            loadTask = null;
            // startPageNum is read when the result arrives. Example: a filter change sets it to 1,
            // so the page replaces the old rows instead of following them.
            if (startPageNum == 1) {
                albumIndexList.clear();
            }
            if (ValidatorUtil.isEmpty(result)) {
                // The tip is shown only while the list is empty. A non-empty page always hides it again.
                if (!flag && albumIndexList.isEmpty()) {
                    albumDefaultTipLayout.setVisibility(View.VISIBLE);
                }
                isFinished = true;
            } else {
                Llog.info("报警索引数据数量 : " + result.size());
                albumDefaultTipLayout.setVisibility(View.GONE);
                albumIndexList.addAll(result);
                for (AlbumIndexBean albumIndexBean : result) {
                    Llog.debug("索引数据条目："+albumIndexBean.toString());
                }
            }
            // Stops the refresh indicator whether the page came back empty or not.
            swipeRefreshLayout.setRefreshing(false);
            // Hands over the same list object each time, then notifies so the ListView redraws the
            // updated rows.
            albumIndexAdapter.setDataSource(albumIndexList);
            albumIndexAdapter.notifyDataSetChanged();
            super.onPostExecute(result);
        }
    }
}
