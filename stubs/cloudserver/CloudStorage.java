/*
 * Replacement for the cloud video storage (Alibaba OSS), which can't be had: the calls the app's
 * OSS SDK makes, served on the cloud-server replacement's port. Objects are held in memory; the
 * buckets and key pairs are the seed's store_addrs. It lists a bucket by prefix (with a delimiter,
 * as common prefixes), a page of max-keys names after the marker at a time, serves GETs of
 * presigned URLs and deletes objects, each checked against its HMAC-SHA1 signature (the
 * Authorization header, or the Expires/OSSAccessKeyId/Signature query of a presigned URL). The
 * SDK puts no bucket into the URL of an address endpoint, so the bucket is the one of the key pair
 * that signed. At start every seed device with a cloud order has three
 * recordings today and three the day before (UTC days): <device_id>/<yyyy-MM-dd>/<epoch seconds>/
 * with kwlive.m3u8, its segments 0.ts to 2.ts (the playlist names their full keys) and kwcover.jpg.
 */
package cloudserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.NavigableMap;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentSkipListMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class CloudStorage {

    private final Map<String, String[]> keyPairs = new HashMap<>();                          // key id -> {secret, bucket}
    private final ConcurrentSkipListMap<String, byte[]> objects = new ConcurrentSkipListMap<>(); // "bucket/key" ->

    /** Key pairs of the storage addresses api read from the seed, and recordings for its seed orders. */
    public CloudStorage(CloudApi api) {
        for (JsonArray addrs : api.storeAddrs.values()) {
            for (JsonElement a : addrs) {
                keyPairs.put(CloudApi.str(a.getAsJsonObject(), "access_key_id"),
                        new String[]{CloudApi.str(a.getAsJsonObject(), "access_key_secret"), CloudApi.str(a.getAsJsonObject(), "bucket_name")});
            }
        }
        long now = System.currentTimeMillis() / 1000;
        long today = now - now % 86400;
        for (JsonObject o : api.orders) {
            String bucket = CloudApi.str(api.storeAddrs.get(CloudApi.str(o, "store_addr_cc")).get(0).getAsJsonObject(), "bucket_name");
            for (int i = 1; i <= 3; i++) {
                record(bucket, CloudApi.str(o, "device_id"), today + (now - today) * i / 4);
                record(bucket, CloudApi.str(o, "device_id"), today - 86400 + i * 21600);
            }
        }
    }

    private void record(String bucket, String deviceId, long seconds) {
        String folder = deviceId + "/" + LocalDate.ofEpochDay(seconds / 86400) + "/" + seconds + "/";
        StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n");
        for (int i = 0; i < 3; i++) {
            objects.put(bucket + "/" + folder + i + ".ts", ("segment " + i + " of " + folder).getBytes(StandardCharsets.UTF_8));
            m3u8.append("#EXTINF:2.0,\n").append(folder).append(i).append(".ts\n");
        }
        objects.put(bucket + "/" + folder + "kwlive.m3u8", m3u8.append("#EXT-X-ENDLIST\n").toString().getBytes(StandardCharsets.UTF_8));
        objects.put(bucket + "/" + folder + "kwcover.jpg", ("cover of " + folder).getBytes(StandardCharsets.UTF_8));
    }

    /** The objects whose "bucket/key" starts with bucketAndPrefix, by key. */
    public NavigableMap<String, byte[]> objects(String bucketAndPrefix) {
        return objects.subMap(bucketAndPrefix, bucketAndPrefix + Character.MAX_VALUE);
    }

    /** A request to the storage: key is the object's key from the path, "" for the bucket itself. */
    void handle(HttpExchange ex, String key) throws IOException {
        Map<String, String> query = new HashMap<>();
        for (String p : String.valueOf(ex.getRequestURI().getRawQuery()).split("&")) {
            int eq = p.indexOf('=');
            query.put(URLDecoder.decode(eq < 0 ? p : p.substring(0, eq), "UTF-8"), eq < 0 ? "" : URLDecoder.decode(p.substring(eq + 1), "UTF-8"));
        }
        String auth = header(ex, "Authorization");
        int colon = auth.lastIndexOf(':');
        String keyId = auth.startsWith("OSS ") ? auth.substring(4, Math.max(colon, 4)) : query.get("OSSAccessKeyId");
        String signature = auth.startsWith("OSS ") ? auth.substring(colon + 1) : query.get("Signature");
        String date = auth.startsWith("OSS ") ? header(ex, "Date") : query.getOrDefault("Expires", "");
        String[] pair = keyPairs.get(keyId);
        if (pair == null || !auth.startsWith("OSS ") && (!date.matches("\\d{1,18}") || Long.parseLong(date) < System.currentTimeMillis() / 1000)) {
            error(ex, 403, "AccessDenied");
            return;
        }
        String bucket = pair[1];
        String toSign = ex.getRequestMethod() + "\n" + header(ex, "Content-MD5") + "\n" + header(ex, "Content-Type") + "\n"
                + date + "\n/" + bucket + "/" + key;
        if (!sign(pair[0], toSign).equals(signature)) {
            error(ex, 403, "SignatureDoesNotMatch");
        } else if ("DELETE".equals(ex.getRequestMethod())) {
            objects.remove(bucket + "/" + key);
            CloudServer.send(ex, 204, "application/xml", new byte[0]);
        } else if (!key.isEmpty()) {
            byte[] data = objects.get(bucket + "/" + key);
            if (data == null) {
                error(ex, 404, "NoSuchKey");
            } else {
                CloudServer.send(ex, 200, "application/octet-stream", data);
            }
        } else {
            String prefix = query.getOrDefault("prefix", "");
            String delimiter = query.getOrDefault("delimiter", "");
            TreeMap<String, Boolean> names = new TreeMap<>();                                      // key or common prefix -> is a prefix
            for (String k : objects(bucket + "/" + prefix).keySet()) {
                String name = k.substring(bucket.length() + 1);
                int cut = delimiter.isEmpty() ? -1 : name.indexOf(delimiter, prefix.length());
                names.put(cut < 0 ? name : name.substring(0, cut + delimiter.length()), cut >= 0);
            }
            // A page: the names after the marker, at most max-keys of them, keys and prefixes counted alike.
            List<String> page = new ArrayList<>(names.tailMap(query.getOrDefault("marker", ""), false).keySet());
            int maxKeys = Integer.parseInt(query.getOrDefault("max-keys", "1000"));
            boolean truncated = page.size() > maxKeys;
            page = page.subList(0, Math.min(maxKeys, page.size()));
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ListBucketResult><Name>" + bucket
                    + "</Name><IsTruncated>" + truncated + "</IsTruncated>");
            if (truncated) {
                xml.append("<NextMarker>").append(page.get(page.size() - 1)).append("</NextMarker>");
            }
            for (String name : page) {
                xml.append(names.get(name) ? "<CommonPrefixes><Prefix>" + name + "</Prefix></CommonPrefixes>" : "<Contents><Key>" + name + "</Key></Contents>");
            }
            CloudServer.send(ex, 200, "application/xml", xml.append("</ListBucketResult>").toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String header(HttpExchange ex, String name) {
        String value = ex.getRequestHeaders().getFirst(name);
        return value == null ? "" : value.trim();
    }

    private static String sign(String secret, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void error(HttpExchange ex, int status, String code) throws IOException {
        CloudServer.send(ex, status, "application/xml",
                ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code></Error>").getBytes(StandardCharsets.UTF_8));
    }
}
