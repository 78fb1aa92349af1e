package arz.comone.live;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.kyleduo.switchbutton.SwitchButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import arz.comone.AppTestRunner;
import arz.comone.TestWait;
import arz.comone.beans.ViewDeviceJson;
import arz.comone.p2pcry.CameraManager;
import arz.comone.p2pcry.model.DeviceRspModel;
import arz.comone.p2pcry.model.DeviceStatusBean;
import arz.comone.ui.camera.CameraSettingActivity;
import cn.fuego.uush.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 2: the settings screen switches the device's settings by command and shows its status reply. */
@RunWith(AppTestRunner.class)
public class DeviceSettingsTest {
    private static final String DEVICE = "UUSH00A0B0C0D0E0F004";

    @After
    public void tearDown() {
        CameraManager.clearDevicesAndCameraItems();
    }

    /** The device's status as command 11 returns it. */
    static DeviceStatusBean status(ViewDeviceJson device) {
        AtomicReference<DeviceRspModel> reply = new AtomicReference<>();
        CameraManager.getIPCStatus(device, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                reply.set((DeviceRspModel) msg.obj);
            }
        });
        TestWait.until(() -> reply.get() != null, 10000);
        assertEquals(11, reply.get().getCmdCode());
        assertTrue(reply.get().isSuccess());
        return (DeviceStatusBean) reply.get().getObj();
    }

    @Test
    public void microphoneSwitchSendsCommandAndStatusReplyCarriesIt() {
        ViewDeviceJson device = LiveFixture.onlineDevice(DEVICE);
        boolean micOn = status(device).getMicStatus() == 1;

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraSettingActivity.class);
        intent.putExtra("SELECT_ITEM", device);
        CameraSettingActivity screen = Robolectric.buildActivity(CameraSettingActivity.class, intent).setup().get();
        SwitchButton mic = (SwitchButton) screen.findViewById(R.id.device_setting_mic_status_switch);
        SwitchButton record = (SwitchButton) screen.findViewById(R.id.device_setting_record_video_switch);
        boolean recordOn = status(device).getRecordStatus() == 1;
        // the screen shows the status reply it asked for on opening
        TestWait.until(() -> mic.isChecked() == micOn && record.isChecked() == recordOn && mic.isEnabled(), 10000);

        mic.performClick();
        TestWait.until(() -> status(device).getMicStatus() == (micOn ? 0 : 1), 10000);
        assertEquals(!micOn, mic.isChecked());
    }
}
