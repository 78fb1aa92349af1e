package arz.comone.device;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

import arz.comone.ui.config.ConfigUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The Wi-Fi settings as the sound wave (hex and CRC) and smart config (packet lengths) carry them. */
public class ProvisioningPayloadTest {

    @Test
    public void soundWaveHexAndCrcAreByteExact() {
        // CRC-8/MAXIM's published check value
        int[] check = new int[9];
        for (int i = 0; i < 9; i++) {
            check[i] = '1' + i;
        }
        assertEquals(0xA1, ConfigUtil.calcrcInts(check, check.length));
        // the check covers ssid 7F psw 7F random 7F zone 7F bind, in UTF-8
        byte[] payload = "Café\u007Fpw\u007Fk\u007F480\u007F\u0001".getBytes(StandardCharsets.UTF_8);
        int[] values = new int[payload.length];
        for (int i = 0; i < payload.length; i++) {
            values[i] = payload[i] & 0xFF;
        }
        assertEquals(ConfigUtil.calcrcInts(values, values.length), ConfigUtil.makeCRC84Voice("Café", "pw", "k", "480", 1));
        // every byte is two hex digits, so the device can split the digit stream
        assertEquals("436166c3a9", ConfigUtil.str2HexStr("Café"));
        assertEquals("7f", ConfigUtil.int2HexStr(127));
        assertEquals("01", ConfigUtil.int2HexStr(1));
    }

    @Test
    public void smartConfigLengthsFitThePacketAndStayClearOfTheGuide() {
        String ssid = "0123456789abcdef0123456789abcdef";
        String psw = "0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcde";
        int[] data = ConfigUtil.makeSmartConfigPayload(ssid, psw, "k", "-300", 1, false);
        int[] lengths = ConfigUtil.makeComOneData(data);
        assertEquals(2 * (data.length + 2), lengths.length);
        for (int length : lengths) {
            // SmartConfiger sends each as the length of a 1024-byte packet, after the guide lengths 1..16
            assertTrue(String.valueOf(length), length > 16 && length <= 1024);
        }
    }
}
