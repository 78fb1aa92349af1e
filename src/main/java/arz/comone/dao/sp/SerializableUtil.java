package arz.comone.dao.sp;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;

/**
 * 对象与字符串互转：Java 序列化后再做 Base64，用于把对象存进 SharedPreferences
 */
public class SerializableUtil {

    /**
     * 对象转字符串
     *
     * @param obj 可序列化对象；null 也会被序列化，读回时得到 null
     * @return Base64 text without line breaks
     */
    public static String obj2Str(Serializable obj) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        try {
            out.writeObject(obj);
            out.flush();
        } finally {
            out.close();
        }
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * 字符串转对象
     *
     * @param str obj2Str 得到的字符串
     * @return the object; null for null or empty text, and for an object whose class no longer
     * exists
     * @throws StreamCorruptedException the text is not Base64 or not a serialized object
     * @throws IOException              reading failed, e.g. the class changed incompatibly
     */
    public static Object str2Obj(String str) throws StreamCorruptedException, IOException {
        if (str == null || str.length() == 0) {
            return null;
        }
        byte[] data;
        try {
            data = Base64.decode(str, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            throw new StreamCorruptedException("not Base64: " + e.getMessage());
        }
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
        try {
            return in.readObject();
        } catch (ClassNotFoundException e) {
            return null;
        } finally {
            in.close();
        }
    }
}
