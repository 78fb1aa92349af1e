/*
 * Plain checks on ViewDeviceJson's derived values, with no screens involved. They cover fisheye
 * and bulb detection from sub_type, the definition list from the defaults or from video_type, and
 * the P2P id from p2p_id or from the device id. describe reduces the definitions to one string, so
 * each check is a single comparison.
 */
package arz.comone.device;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

import arz.comone.AppTestRunner;
import arz.comone.beans.ViewDeviceJson;
import arz.comone.player.Definition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The device rules the list and the player rest on: fisheye, definitions (Sscanf), P2P id (TypeConversion). */
@RunWith(AppTestRunner.class)
public class ViewDeviceJsonRulesTest {

    /**
     * Writes each definition as type:WIDTHxHEIGHT, separated by spaces; for example "0:640x480
     * 1:1280x960".
     */
    private static String describe(List<Definition> definitions) {
        StringBuilder sb = new StringBuilder();
        for (Definition d : definitions) {
            sb.append(d.getType()).append(':').append(d.getWidth()).append('x').append(d.getHeight()).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void fisheyeAndDefinitionsFollowSubTypeAndVideoType() {
        ViewDeviceJson panorama = new ViewDeviceJson();
        // sub_type 12 together with a fish id makes the device count as fisheye.
        panorama.setSub_type(12);
        panorama.setDevice_fish_id("FISH00A0B0C0002");
        assertTrue(panorama.isFishDevice());
        // no video_type: a fisheye camera has two definitions, the empty third slot is dropped
        assertEquals("0:640x480 1:1280x960", describe(panorama.getDefinitions()));

        ViewDeviceJson lamp = new ViewDeviceJson();
        // sub_type 5 counts as a bulb and gets three default definitions, up to 1920x1080.
        lamp.setSub_type(5);
        assertFalse(lamp.isFishDevice());
        assertTrue(lamp.isBulbDevice());
        assertEquals("0:640x360 1:1280x720 2:1920x1080", describe(lamp.getDefinitions()));

        // A video_type of "W*H" pairs separated by commas replaces the defaults, and the number of
        // pairs sets the number of definitions.
        lamp.setVideo_type("320*180,1280*720");
        assertEquals("0:320x180 1:1280x720", describe(lamp.getDefinitions()));
    }

    @Test
    public void p2pIdIsTheSecondGenerationCodeInHexElseTheDeviceIdTail() {
        ViewDeviceJson device = new ViewDeviceJson();
        device.setDevice_id("UUSH00A0B0C0D0E0F001");
        // With no p2p_id, the id is the device id without its first four characters, which leaves
        // 16 here. The four-character id below leaves the empty string.
        assertEquals("00A0B0C0D0E0F001", device.getDeviceP2PCryID());
        device.setP2p_id(0x1A2B3C);
        // With a p2p_id, the id is 8 lowercase hex digits, zero-padded: 0x1A2B3C becomes 001a2b3c.
        assertEquals("001a2b3c", device.getDeviceP2PCryID());
        device.setP2p_id(0x9000000F);
        // 0x9000000F is negative as a Java int, yet it comes out as the unsigned hex 9000000f.
        assertEquals("9000000f", device.getDeviceP2PCryID());

        ViewDeviceJson shortId = new ViewDeviceJson();
        shortId.setDevice_id("F001");
        assertEquals("", shortId.getDeviceP2PCryID());
    }
}
