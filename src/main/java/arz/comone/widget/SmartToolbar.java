/*
 * Provides a toolbar for a panoramic live or replay view that turns user taps into SharkHeader
 * status events and Definition choices for one registered OnEventListener. The attribute
 * constructor inflates the layout, finds three CheckBoxPro toggles and two buttons, and makes this
 * class the listener for all of them. Toggles are translated in onCheckedChanged, while the
 * definition and display-mode buttons open a popup whose items also report back through onClick.
 * refreshSharkUI runs the other way, setting toggles and icons from a status value via
 * setCheckNoEvent. setDefinitions must supply a list before the definition popup or any definition
 * change is used, because those paths read that list.
 */
package arz.comone.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import arz.comone.player.Definition;
import arz.comone.utils.Llog;

import cn.fuego.uush.R;

import com.tony.sharklibrary.entrance.SharkHeader;

import java.util.List;

/**
 * 功能描述：直播简单逻辑功能 Toolbar
 */

public class SmartToolbar extends LinearLayout implements
        View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Kept so onClick can pass it to showSwitchModePopWin when building a popup.
     */
    private Context context;
    /**
     * The two layout containers are used only as popup anchors; the clickable buttons sit inside
     * them.
     */
    private View definitionRLBtn;
    private View displayRLBtn;
    private Button definitionBtn;
    private Button displayBtn;
    /**
     * Holds the most recently shown popup; each showSwitchModePopWin call replaces it, and the
     * selection handlers dismiss it.
     */
    private PopupWindow switchModePopupWindow;
    private OnEventListener onEventListener;
    private CheckBoxPro installBtn;
    private CheckBoxPro gyroBtn;
    private CheckBoxPro autoBtn;
    /**
     * definitionIndex is a position in this list, not a definition type; changeDefinition wraps it
     * to 0 once it reaches the list size.
     */
    private List<Definition> definitions;
    private int definitionIndex = 0;

    public void setOnEventListener(OnEventListener onEventListener) {
        this.onEventListener = onEventListener;
    }

    /**
     * The value is inverted because a checked install box means ceiling mounting, matching
     * onCheckedChanged where checked sends StatusIInstallOnTop.
     */
    public void setIsOnWall(boolean isOnWall) {
        this.installBtn.setCheckNoEvent(!isOnWall);
    }

    /**
     * Install, gyro and cruise statuses set the matching toggle, and the four mode statuses swap
     * the display button's icon; any other status type changes nothing.
     */
    public void refreshSharkUI(SharkHeader.SharkStatusType type) {
        switch (type) {
            case StatusInstallOnWall:
                Llog.debug("当前全景库状态   " + "墙壁");
                installBtn.setCheckNoEvent(false);
                break;
            case StatusIInstallOnTop:
                Llog.debug("当前全景库状态   " + "屋顶");
                installBtn.setCheckNoEvent(true);
                break;
            case StatusInteractTouch:
                Llog.debug("当前全景库状态   " + "触摸");
                gyroBtn.setCheckNoEvent(false);
                break;
            case StatusInteractGyro:
                Llog.debug("当前全景库状态   " + "陀螺仪");
                gyroBtn.setCheckNoEvent(true);
                break;
            case StatusCruiseOn:
                Llog.debug("当前全景库状态   " + "开始巡航");
                autoBtn.setCheckNoEvent(true);
                break;
            case StatusCruiseOff:
                Llog.debug("当前全景库状态   " + "停止巡航");
                autoBtn.setCheckNoEvent(false);
                break;
            case StatusModeNormal:
                Llog.debug("当前全景库状态   " + "普通");
                displayBtn.setBackground(getResources().getDrawable(R.drawable.bg_menu_display_mode_ball_selector_btn));
                break;
            case StatusModeFlat:
                Llog.debug("当前全景库状态   " + "平铺拉伸");
                displayBtn.setBackground(getResources().getDrawable(R.drawable.bg_menu_display_mode_tiled_selector_btn));
                break;
            case StatusModeCylinder:
                Llog.debug("当前全景库状态   " + "圆柱");
                displayBtn.setBackground(getResources().getDrawable(R.drawable.bg_menu_display_mode_cylinder_selector_btn));
                break;
            case StatusModeTetrad:
                Llog.debug("当前全景库状态   " + "四分屏");
                displayBtn.setBackground(getResources().getDrawable(R.drawable.bg_menu_display_mode_multi_selector_btn));
                break;
        }
    }

    /**
     * Enables the panorama controls only for fish devices; the definition button is left as it is.
     */
    public void setFishDeviceType(boolean isFishDevice) {
        installBtn.setEnabled(isFishDevice);
        gyroBtn.setEnabled(isFishDevice);
        autoBtn.setEnabled(isFishDevice);
        displayBtn.setEnabled(isFishDevice);
    }

    /**
     * Unlike the attribute constructor, this one inflates no layout and looks up no child views.
     */
    public SmartToolbar(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Inflates the toolbar layout into this view, then finds the child controls that every other
     * method uses.
     */
    public SmartToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.live_or_replay_smart_tool_bar, this);

        definitionRLBtn = findViewById(R.id.smart_toolbar_menu_definition_r_layout_btn);
        displayRLBtn = findViewById(R.id.smart_toolbar_menu_display_mode_r_layout_btn);
        installBtn = (CheckBoxPro) findViewById(R.id.smart_toolbar_menu_projection_cb);
        gyroBtn = (CheckBoxPro) findViewById(R.id.smart_toolbar_menu_gyroscope_operate_cb);
        autoBtn = (CheckBoxPro) findViewById(R.id.smart_toolbar_menu_auto_rotate_cb);
        definitionBtn = (Button) findViewById(R.id.smart_toolbar_menu_definition_btn);
        displayBtn = (Button) findViewById(R.id.smart_toolbar_menu_display_mode_btn);

        // Stays disabled until setDefinitions receives a non-empty list.
        definitionBtn.setEnabled(false);
        installBtn.setOnCheckedChangeListener(this);
        gyroBtn.setOnCheckedChangeListener(this);
        autoBtn.setOnCheckedChangeListener(this);
        definitionBtn.setOnClickListener(this);
        displayBtn.setOnClickListener(this);
    }

    /**
     * Maps 0, 1 and 2 to the SD, HD and FD icons, the same mapping used in changeDefinition, but
     * it calls no listener and leaves definitionIndex unchanged; any other value keeps the current
     * background.
     */
    public void setDefaultDefinition(int definition){
        switch (definition) {
            case 0: //SD
                definitionBtn.setBackground(getResources().getDrawable(R.drawable.bg_menu_stream_mode_sd_selector_btn));
                break;
            case 1: //HD
                definitionBtn.setBackground(getResources().getDrawable(R.drawable.bg_menu_stream_mode_hd_selector_btn));
                break;
            case 2: //FD
                definitionBtn.setBackground(getResources().getDrawable(R.drawable.bg_menu_stream_mode_fd_selector_btn));
                break;
        }
    }

    /**
     * Stores the list by reference without resetting definitionIndex, so an old index past the new
     * end is wrapped to 0 on the next change; a null or empty list disables the button.
     */
    public void setDefinitions(List<Definition> definitions) {
        this.definitions = definitions;
        if (definitions != null && definitions.size() > 0) {
            Llog.debug("设置清晰度列表：" + definitions.toString());
            definitionBtn.setEnabled(true);
        } else {
            definitionBtn.setEnabled(false);
        }
    }

    public void setDefinitionEnable(boolean isEnable) {
        definitionBtn.setEnabled(isEnable);
    }

    /**
     * Each toggle maps its checked state to one of two opposite statuses, and each is sent only
     * when a listener is set.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.smart_toolbar_menu_projection_cb: //投影
                if(isChecked){
                    if (onEventListener!=null) {
                        onEventListener.onSharkEvent(SharkHeader.SharkStatusType.StatusIInstallOnTop);
                    }
                }else{
                    if (onEventListener!=null) {
                        onEventListener.onSharkEvent(SharkHeader.SharkStatusType.StatusInstallOnWall);
                    }
                }
                break;
            case R.id.smart_toolbar_menu_gyroscope_operate_cb: //陀螺仪操作
                if(isChecked){
                    if (onEventListener!=null) {
                        onEventListener.onSharkEvent(SharkHeader.SharkStatusType.StatusInteractGyro);
                    }
                }else{
                    if (onEventListener!=null) {
                        onEventListener.onSharkEvent(SharkHeader.SharkStatusType.StatusInteractTouch);
                    }
                }
                break;
            case R.id.smart_toolbar_menu_auto_rotate_cb: //自动旋转
                if(isChecked){
                    if (onEventListener!=null) {
                        onEventListener.onSharkEvent(SharkHeader.SharkStatusType.StatusCruiseOn);
                    }
                }else{
                    if (onEventListener!=null) {
                        onEventListener.onSharkEvent(SharkHeader.SharkStatusType.StatusCruiseOff);
                    }
                }
                break;
        }
    }

    /**
     * Serves both the toolbar buttons and the popup items, because showSwitchModePopWin registers
     * this object on the items it inflates.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.smart_toolbar_menu_definition_btn:
                showSwitchModePopWin(context, v);
                break;
            case R.id.smart_toolbar_menu_display_mode_btn:
                showSwitchModePopWin(context, v);
                break;
            // These set the list index of the icon's definition type and then apply it through changeDefinition.
            case R.id.pop_window_stream_mode_sd:
                definitionIndex = indexOfType(Definition.DEFINITION_SD);
                changeDefinition();
                break;
            case R.id.pop_window_stream_mode_hd:
                definitionIndex = indexOfType(Definition.DEFINITION_HD);
                changeDefinition();
                break;
            case R.id.pop_window_stream_mode_1080p:
                definitionIndex = indexOfType(Definition.DEFINITION_FD);
                changeDefinition();
                break;

            // Display-mode picks only dismiss the popup and report the mode; the display button's
            // icon is changed in refreshSharkUI, not here.
            case R.id.pop_window_display_mode_ball:
                Llog.debug("选择 球体显示模式");
                //球体
                switchModePopupWindow.dismiss();
                if (onEventListener != null) {
                    onEventListener.onSharkEvent(SharkHeader.SharkStatusType.StatusModeNormal);
                }
                break;
            case R.id.pop_window_display_mode_tiled:
                Llog.debug("选择 平铺显示模式");
                //平铺
                switchModePopupWindow.dismiss();
                if (onEventListener != null) {
                    onEventListener.onSharkEvent(SharkHeader.SharkStatusType.StatusModeFlat);
                }
                break;
            case R.id.pop_window_display_mode_cylinder:
                Llog.debug("选择 圆柱显示模式");
                //圆柱
                switchModePopupWindow.dismiss();
                if (onEventListener != null) {
                    onEventListener.onSharkEvent(SharkHeader.SharkStatusType.StatusModeCylinder);
                }
                break;
            case R.id.pop_window_display_mode_multi:
                Llog.debug("选择 多窗口显示模式");
                //多窗口
                switchModePopupWindow.dismiss();
                if (onEventListener != null) {
                    onEventListener.onSharkEvent(SharkHeader.SharkStatusType.StatusModeTetrad);
                }
                break;
        }
    }

    /**
     * Moves on to the next list entry, wrapping in changeDefinition; for example, with three
     * definitions, index 2 becomes 3 and then resets to 0.
     */
    public void changeNextDefinition() {
        definitionIndex++;
        changeDefinition();
    }

    /**
     * Returns the first position whose type matches; if none matches, it returns the current
     * index, so the pick re-sends the definition already selected.
     */
    private int indexOfType(int type) {
        for (int i = 0; i < definitions.size(); i++) {
            if (definitions.get(i).getType() == type) {
                return i;
            }
        }
        return definitionIndex;
    }

    /**
     * Dismisses any open popup first, so choices from the popup and from changeNextDefinition both
     * end with it closed.
     */
    private void changeDefinition() {
        if (switchModePopupWindow != null)
            switchModePopupWindow.dismiss();
        // Wraps past-the-end indexes to the start of the list, which is what lets
        // changeNextDefinition cycle.
        if (definitionIndex >= definitions.size()) {
            definitionIndex = 0;
        }
        Definition definition = definitions.get(definitionIndex);
        Llog.debug("选择清晰度：" + definition.toString());
        // Types outside 0 to 2 keep the previous icon, yet the listener below is still told about
        // the definition.
        switch (definition.getType()) {
            case 0: //SD
                definitionBtn.setBackground(getResources().getDrawable(R.drawable.bg_menu_stream_mode_sd_selector_btn));
                break;
            case 1: //HD
                definitionBtn.setBackground(getResources().getDrawable(R.drawable.bg_menu_stream_mode_hd_selector_btn));
                break;
            case 2: //FD
                definitionBtn.setBackground(getResources().getDrawable(R.drawable.bg_menu_stream_mode_fd_selector_btn));
                break;
        }
        if (onEventListener != null) {
            onEventListener.onDefinitionEvent(definition);
        }
    }

    /**
     * Builds a fresh popup on each call, choosing its content and anchor from the id of the tapped
     * button.
     */
    public void showSwitchModePopWin(final Context context, View v) {
        View anchor ;
        View view = null;
        switch (v.getId()) {
            case R.id.smart_toolbar_menu_definition_btn:
                anchor = definitionRLBtn;
                view = LayoutInflater.from(context).inflate(R.layout.live_or_replay_switch_stream_mode_pop_window, null);
                ImageView iconSD = (ImageView) view.findViewById(R.id.pop_window_stream_mode_sd);
                ImageView iconHD = (ImageView) view.findViewById(R.id.pop_window_stream_mode_hd);
                ImageView iconFD = (ImageView) view.findViewById(R.id.pop_window_stream_mode_1080p);
                iconSD.setOnClickListener(this);
                iconHD.setOnClickListener(this);
                iconFD.setOnClickListener(this);
                // This loop only makes icons visible; any icon with no matching definition type
                // keeps the visibility the layout gives it.
                for (Definition definition : definitions) {
                    switch (definition.getType()) {
                        case 0: //SD
                            iconSD.setVisibility(View.VISIBLE);
                            break;
                        case 1: //HD
                            iconHD.setVisibility(View.VISIBLE);
                            break;
                        case 2: //FD
                            iconFD.setVisibility(View.VISIBLE);
                            break;
                    }
                }
                break;
            case R.id.smart_toolbar_menu_display_mode_btn:
                anchor =displayRLBtn;
                view = LayoutInflater.from(context).inflate(R.layout.live_or_replay_switch_display_mode_pop_window, null);
                view.findViewById(R.id.pop_window_display_mode_ball).setOnClickListener(this);
                view.findViewById(R.id.pop_window_display_mode_tiled).setOnClickListener(this);
                view.findViewById(R.id.pop_window_display_mode_cylinder).setOnClickListener(this);
                view.findViewById(R.id.pop_window_display_mode_multi).setOnClickListener(this);
                break;
            // Any other view id returns before a popup is created, leaving switchModePopupWindow
            // as it was.
            default:
                return;
        }

        // Receives the anchor's screen x and y, used below to place the popup.
        int arr[] = new int[2];
        anchor.getLocationOnScreen(arr);

        // The last argument makes the popup focusable, and the background drawable is set right
        // after creation.
        switchModePopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
        switchModePopupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_popwin_switch_mode_shark));

        //设置好参数之后再show
        view.measure(0, 0);
        // Measuring with 0, 0 passes UNSPECIFIED specs, giving the content's natural size before
        // it is shown, which the position calculation needs.
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
        switchModePopupWindow.setTouchable(true);
        switchModePopupWindow.setOutsideTouchable(true);
        // Returning false lets every touch continue to the popup's normal handling.
        switchModePopupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        // Centers the popup horizontally over the anchor and puts its bottom edge at the anchor's
        // top; for example, an anchor at x 100 and 80 wide with a popup 120 wide gives x = 100 +
        // 40 - 60 = 80.
        switchModePopupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, arr[0] + anchor.getWidth() / 2 - width / 2, arr[1] - height);
    }

    /**
     * Receives panorama status changes from the toggles and display-mode picks, and the chosen
     * Definition from the definition popup or changeNextDefinition.
     */
    public interface OnEventListener {
        void onSharkEvent(SharkHeader.SharkStatusType eventType);

        void onDefinitionEvent(Definition definition);
    }
}
