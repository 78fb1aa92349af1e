/*
 * Stand-in for the SMSSDK verification-code service (an outside SMS service, not served by any
 * registry and not rebuilt). It knows a short list of countries, answers the calls the app makes
 * through the registered EventHandlers (event 1: supported countries, event 2: code sent; result -1
 * means done) and "sends" a four-digit code by writing it to the log, since no SMS can be sent here.
 */
package cn.smssdk;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class SMSSDK {
    public static final int EVENT_GET_SUPPORTED_COUNTRIES = 1;
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int RESULT_COMPLETE = -1;

    /** {name, zone code} of the countries the service knows. */
    private static final String[][] COUNTRIES = {
            {"中国", "86"}, {"香港", "852"}, {"台湾", "886"}, {"泰国", "66"}, {"美国", "1"},
            {"英国", "44"}, {"德国", "49"}, {"法国", "33"}, {"日本", "81"}, {"新加坡", "65"}};
    private static final String[] LETTERS = {"Z", "X", "T", "T", "M", "Y", "D", "F", "R", "X"};

    private static final List<EventHandler> handlers = new CopyOnWriteArrayList<>();
    private static final Random random = new Random();

    public static void initSDK(Context context) {
    }

    public static void registerEventHandler(EventHandler handler) {
        handlers.add(handler);
    }

    public static void unregisterAllEventHandler() {
        handlers.clear();
    }

    /** Country lists grouped by sort letter, each entry {name, zone code}. */
    public static HashMap<Character, ArrayList<String[]>> getGroupedCountryList() {
        HashMap<Character, ArrayList<String[]>> grouped = new HashMap<>();
        for (int i = 0; i < COUNTRIES.length; i++) {
            Character letter = LETTERS[i].charAt(0);
            if (!grouped.containsKey(letter)) {
                grouped.put(letter, new ArrayList<String[]>());
            }
            grouped.get(letter).add(COUNTRIES[i]);
        }
        return grouped;
    }

    public static void getSupportedCountries() {
        ArrayList<HashMap<String, Object>> countries = new ArrayList<>();
        for (String[] country : COUNTRIES) {
            HashMap<String, Object> c = new HashMap<>();
            c.put("zone", country[1]);
            c.put("rule", "^\\d+$");
            countries.add(c);
        }
        post(EVENT_GET_SUPPORTED_COUNTRIES, countries);
    }

    public static void getVerificationCode(String zone, String phone) {
        String code = String.format("%04d", random.nextInt(10000));
        Log.i("SMSSDK", "verification code for +" + zone + " " + phone + ": " + code);
        post(EVENT_GET_VERIFICATION_CODE, true);
    }

    private static void post(final int event, final Object data) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (EventHandler handler : handlers) {
                    handler.afterEvent(event, RESULT_COMPLETE, data);
                }
            }
        }).start();
    }
}
