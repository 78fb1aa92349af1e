package arz.comone.device;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import arz.comone.AppTestRunner;
import arz.comone.TestUser;
import arz.comone.TestWait;
import arz.comone.beans.ViewDeviceJson;
import arz.comone.ui.MainContainerAty;
import arz.comone.ui.config.ConfigInputWifiAty;
import arz.comone.ui.config.ConfigLinkDeviceAty;
import arz.comone.ui.config.ConfigPickDeviceTypeAty;
import arz.comone.ui.config.DeviceRenameAty;
import arz.comone.utils.StrUtil;
import cloudserver.CloudApi;
import cn.fuego.uush.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 2: binding a new device from the add-device screens, by the id the device reports on the LAN
 * (AppBindDevice, 20003 when another account holds it) and by the provisioning digest (ReqBind).
 */
@RunWith(AppTestRunner.class)
public class BindDeviceTest {
    private CloudApi api;
    private ConfigLinkDeviceAty link;

    @Before
    public void setUp() {
        api = DeviceTestSupport.start();
    }

    @After
    public void tearDown() {
        if (link != null) {
            link.finish();
            link = null;
        }
    }

    /** The add-device path for a wired camera: the list's add menu, the type picker, the link screen. */
    private ConfigLinkDeviceAty openWiredLink() {
        MainContainerAty main = DeviceTestSupport.pickFromAddMenu(R.id.bind_camera_normal_btn);
        ConfigPickDeviceTypeAty pick = TestUser.follow(main, ConfigPickDeviceTypeAty.class);
        TestUser.click(pick, R.id.config_pick_device_type_wired_btn);
        link = TestUser.follow(pick, ConfigLinkDeviceAty.class);
        return link;
    }

    /**
     * The device found on the LAN announces itself until done holds: it broadcasts "KWID" and its id
     * in Base64, to UDP port 9527.
     */
    private static void announceUntil(String deviceId, BooleanSupplier done) {
        byte[] data = ("KWID" + Base64.encodeToString(deviceId.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP))
                .getBytes(StandardCharsets.UTF_8);
        TestWait.until(() -> {
            if (done.getAsBoolean()) {
                return true;
            }
            try (DatagramSocket socket = new DatagramSocket()) {
                socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), 9527));
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            return false;
        }, 10000);
    }

    @Test
    public void deviceAnnouncedOnTheLanIsBoundByItsIdAndNamed() throws Exception {
        DeviceTestSupport.loginAs(TestUser.newPhoneUser());
        ConfigLinkDeviceAty link = openWiredLink();

        announceUntil("UUSH00A0B0C0D0E0F004", () -> shadowOf(link).peekNextStartedActivity() != null);
        DeviceRenameAty rename = TestUser.follow(link, DeviceRenameAty.class);
        ViewDeviceJson bound = (ViewDeviceJson) rename.getIntent().getSerializableExtra("device");
        assertEquals("UUSH00A0B0C0D0E0F004", bound.getDevice_id());
        assertTrue(bound.isMasterUser());
    }

    @Test
    public void backAsksFirstAndQuitLeavesTheLinkScreen() {
        DeviceTestSupport.loginAs(TestUser.newPhoneUser());
        ConfigLinkDeviceAty link = openWiredLink();

        link.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        TestUser.latestPopup().findViewById(R.id.dialog_close_btn).performClick();
        assertTrue(!link.isFinishing());
        link.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        TestUser.latestPopup().findViewById(R.id.dialog_confirm_btn).performClick();
        assertTrue(link.isFinishing());
    }

    @Test
    public void deviceHeldByAnotherAccountTellsWhoHoldsIt() throws Exception {
        String owner = TestUser.newPhoneUser();
        DeviceTestSupport.loginAs(owner);
        TestUser.bind("UUSH00A0B0C0D0E0F004");
        DeviceTestSupport.loginAs(TestUser.newPhoneUser());
        ConfigLinkDeviceAty link = openWiredLink();

        announceUntil("UUSH00A0B0C0D0E0F004", () -> DeviceTestSupport.shownTip() != null);
        String expected = String.format(link.getString(R.string.config_link_device_tip_result_already_bind_by), owner);
        assertEquals(expected, DeviceTestSupport.shownTip());
        assertEquals(null, shadowOf(link).peekNextStartedActivity());
    }

    @Test
    public void deviceReportingTheProvisionedDigestIsBound() throws Exception {
        DeviceTestSupport.loginAs(TestUser.newPhoneUser());
        MainContainerAty main = DeviceTestSupport.pickFromAddMenu(R.id.bind_camera_normal_btn);
        ConfigPickDeviceTypeAty pick = TestUser.follow(main, ConfigPickDeviceTypeAty.class);
        TestUser.click(pick, R.id.config_pick_device_type_wifi_btn);
        ConfigInputWifiAty input = TestUser.follow(pick, ConfigInputWifiAty.class);
        ((EditText) input.findViewById(R.id.config_input_wifi_ssid_et)).setText("HomeNet");
        ((EditText) input.findViewById(R.id.config_input_wifi_pwd_et)).setText("wifi-pass");
        TestUser.click(input, R.id.config_input_wifi_start_smart_config_btn);
        link = TestUser.follow(input, ConfigLinkDeviceAty.class);
        TestUser.click(link, R.id.config_link_device_prepare_confirm_saw_red_light_btn);

        // The device reads the settings from the QR code on the screen and reports their digest.
        String[] fields = readQr((ImageView) link.findViewById(R.id.config_link_device_qr_code_iv)).split("%&\\$\\^#!");
        assertEquals("HomeNet", fields[0]);
        assertEquals("wifi-pass", fields[1]);
        api.deviceReportsConfig("UUSH00A0B0C0D0E0F005", StrUtil.md5L32(fields[0] + fields[1] + fields[2] + fields[3] + fields[4]));

        // The screen asks the server again every 2 s until the report is there.
        TestWait.until(() -> {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            return shadowOf(link).peekNextStartedActivity() != null;
        }, 10000);
        DeviceRenameAty rename = TestUser.follow(link, DeviceRenameAty.class);
        assertEquals("UUSH00A0B0C0D0E0F005", ((ViewDeviceJson) rename.getIntent().getSerializableExtra("device")).getDevice_id());
    }

    static String readQr(ImageView view) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        // a code drawn on screen, read straight (the generic detector misses some clean synthetic codes)
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }
}
