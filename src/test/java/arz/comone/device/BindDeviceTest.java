/*
 * Drives the add-device screens against TestServer's simulated camera. Most tests log in a fresh
 * phone user, open the link screen through the add menu and the type picker, then wait on the tip
 * dialog's text or on the next started activity. The link field keeps the link screen so tearDown
 * can finish it. nameInList ends a bind on the rename screen and is also used by DeviceListTest.
 * One test feeds TCPLinker a reply split over two writes from a local socket, and readQr decodes a
 * QR code drawn in an ImageView.
 */
package arz.comone.device;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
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

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import arz.comone.AppTestRunner;
import arz.comone.TestServer;
import arz.comone.TestUser;
import arz.comone.TestWait;
import arz.comone.ui.MainContainerAty;
import arz.comone.ui.config.ConfigInputWifiAty;
import arz.comone.ui.config.ConfigLinkDeviceAty;
import arz.comone.ui.config.ConfigPickDeviceTypeAty;
import arz.comone.ui.config.DeviceRenameAty;
import arz.comone.ui.config.TCPLinker;
import cn.fuego.uush.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Adding the simulated camera (TestServer.camera()) from the add-device screens: found on the
 * LAN it binds itself (GetNew), held by another account it announces its id (AppBindDevice, 20003),
 * provisioned by smart config it reports the digest (ReqBind).
 */
@RunWith(AppTestRunner.class)
public class BindDeviceTest {
    /**
     * Set by openWiredLink and by the smart config test; null again once tearDown has finished it.
     */
    private ConfigLinkDeviceAty link;

    @Before
    public void setUp() {
        DeviceTestSupport.start();
    }

    @After
    public void tearDown() {
        // Only tests that reached the link screen leave one to finish.
        if (link != null) {
            link.finish();
            link = null;
        }
    }

    /** The add-device path for a wired camera: the list's add menu, the type picker, the link screen. */
    private ConfigLinkDeviceAty openWiredLink() {
        // The ordinary camera entry of the add menu leads to the type picker.
        MainContainerAty main = DeviceTestSupport.pickFromAddMenu(R.id.bind_camera_normal_btn);
        ConfigPickDeviceTypeAty pick = TestUser.follow(main, ConfigPickDeviceTypeAty.class);
        TestUser.click(pick, R.id.config_pick_device_type_wired_btn);
        link = TestUser.follow(pick, ConfigLinkDeviceAty.class);
        return link;
    }

    /** Names the new device on the rename screen; the device list then shows it under that name. */
    static void nameInList(DeviceRenameAty rename, String name) {
        ((EditText) rename.findViewById(R.id.device_rename_input_et)).setText(name);
        TestUser.click(rename, R.id.device_rename_confirm_btn);
        // The rename screen finishes once the name is accepted; only then is the list followed
        // from it.
        TestWait.until(rename::isFinishing, 10000);
        // The fresh phone user has only this device, so the list must hold exactly one row, the
        // one whose name is checked.
        MainContainerAty main = DeviceListTest.waitForRows(TestUser.follow(rename, MainContainerAty.class), 1);
        assertEquals(name, DeviceListTest.rowNames(main)[0]);
    }

    @Test
    public void cameraFoundOnTheLanBindsItselfAndIsNamed() throws Exception {
        DeviceTestSupport.loginAs(TestUser.newPhoneUser());
        // Puts the simulated camera on the LAN so the link screen can find it.
        TestServer.camera().plugIn();
        ConfigLinkDeviceAty link = openWiredLink();
        // Confirming the red light starts the search for the camera.
        TestUser.click(link, R.id.config_link_device_prepare_confirm_saw_red_light_btn);

        // found and linked, the camera binds itself to the user; the app then fetches its newest device
        String added = link.getString(R.string.config_link_device_tip_result_bind_success);
        TestWait.until(() -> added.equals(DeviceTestSupport.shownTip()), 10000);
        // Confirming the success tip moves on, and the rename screen is awaited as the next
        // started activity.
        TestUser.latestPopup().findViewById(R.id.dialog_confirm_btn).performClick();
        TestWait.until(() -> shadowOf(link).peekNextStartedActivity() != null, 10000);
        nameInList(TestUser.follow(link, DeviceRenameAty.class), "Hall");
    }

    @Test
    public void backAsksFirstAndQuitLeavesTheLinkScreen() {
        DeviceTestSupport.loginAs(TestUser.newPhoneUser());
        ConfigLinkDeviceAty link = openWiredLink();

        // The first back press only asks: closing the dialog must keep the screen open, while a
        // second back press confirmed finishes it.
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
        // The first user holds device 004, so when the second user's link screen finds the camera
        // it is already taken.
        TestUser.bind("UUSH00A0B0C0D0E0F004");
        DeviceTestSupport.loginAs(TestUser.newPhoneUser());
        TestServer.camera().plugIn();
        ConfigLinkDeviceAty link = openWiredLink();

        // the camera, held, announces its id
        TestWait.until(() -> DeviceTestSupport.shownTip() != null, 10000);
        String expected = String.format(link.getString(R.string.config_link_device_tip_result_already_bind_by), owner);
        // The tip must name the holding account's phone, filled into the format string.
        assertEquals(expected, DeviceTestSupport.shownTip());
        // No rename screen is started for a device another account holds.
        assertEquals(null, shadowOf(link).peekNextStartedActivity());
    }

    @Test
    public void cameraHearingSmartConfigIsBoundAndNamed() {
        DeviceTestSupport.loginAs(TestUser.newPhoneUser());
        MainContainerAty main = DeviceTestSupport.pickFromAddMenu(R.id.bind_camera_normal_btn);
        ConfigPickDeviceTypeAty pick = TestUser.follow(main, ConfigPickDeviceTypeAty.class);
        TestUser.click(pick, R.id.config_pick_device_type_wifi_btn);
        ConfigInputWifiAty input = TestUser.follow(pick, ConfigInputWifiAty.class);
        ((EditText) input.findViewById(R.id.config_input_wifi_ssid_et)).setText("HomeNet");
        ((EditText) input.findViewById(R.id.config_input_wifi_pwd_et)).setText("wifi-pass");
        // Smart config starts with the network name and password typed above.
        TestUser.click(input, R.id.config_input_wifi_start_smart_config_btn);
        link = TestUser.follow(input, ConfigLinkDeviceAty.class);
        TestUser.click(link, R.id.config_link_device_prepare_confirm_saw_red_light_btn);
        // The smart config way of linking is picked before it is started.
        TestUser.click(link, R.id.config_link_device_via_smart_rb);
        TestUser.click(link, R.id.config_link_device_smartconfig_btn);

        // The camera hears the broadcast and reports its digest; the screen asks the server every 2 s.
        TestWait.until(() -> {
            // Each check moves the main looper's clock 500 ms on, so the screen's 2 s server polls
            // come due every fourth check.
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            return shadowOf(link).peekNextStartedActivity() != null;
        }, 20000);
        nameInList(TestUser.follow(link, DeviceRenameAty.class), "Porch");
    }

    @Test
    public void linkReplySplitAcrossTwoReadsArrivesWhole() throws Exception {
        List<Object> results = new ArrayList<>();
        // Collects only messages with this what value, the ones that carry the linker's reply.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 4664) {
                    results.add(msg.obj);
                }
            }
        };
        // Port 0 lets the system pick a free port; backlog 1, bound to loopback only.
        try (ServerSocket device = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            new Thread(() -> {
                try (Socket s = device.accept()) {
                    OutputStream out = s.getOutputStream();
                    // The reply comes in two writes 500 ms apart, ending in a NUL byte; joined and
                    // without the terminator it reads bind device successful.
                    out.write("bind device ".getBytes("UTF-8"));
                    out.flush();
                    Thread.sleep(500);
                    out.write("successful\0".getBytes("UTF-8"));
                    out.flush();
                    // The second sleep keeps the socket open while the reply is still being read.
                    Thread.sleep(500);
                } catch (Exception e) {
                    // the test fails on what arrived
                }
            }).start();
            // Stopping first drops any connection an earlier test left on this shared instance.
            TCPLinker.getInstance().stop();
            TCPLinker.getInstance().createTCPConnect("127.0.0.1", device.getLocalPort(), "0%&$^#!modify%&$^#!", handler);
            TestWait.until(() -> !results.isEmpty(), 10000);
            // Exactly one message: the two halves must not arrive as separate replies.
            assertEquals(Collections.singletonList("bind device successful"), results);
        } finally {
            TCPLinker.getInstance().stop();
        }
    }

    static String readQr(ImageView view) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // Pixels are read as ARGB ints row by row with the width as stride, the form
        // RGBLuminanceSource takes.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        // a code drawn on screen, read straight (the generic detector misses some clean synthetic codes)
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }
}
