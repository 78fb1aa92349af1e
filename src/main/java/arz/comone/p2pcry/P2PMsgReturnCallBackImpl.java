package arz.comone.p2pcry;

import android.os.Handler;
import android.os.Message;

import arz.comone.beans.ViewDeviceJson;
import arz.comone.p2pcry.model.DeviceRspModel;
import arz.comone.p2pcry.model.DeviceStatusBean;
import arz.comone.p2pcry.model.SDCardInfoModel;
import arz.comone.p2pcry.model.VideoDataModel;
import arz.comone.p2pcry.model.VideoListModel;
import arz.comone.utils.Llog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Turns each device reply into a DeviceRspModel and posts it to the current handler: Message.what
 * is the command id, Message.obj the DeviceRspModel. DeviceManager keeps one instance per device
 * and sets the handler before each request, so a reply goes to the handler of the latest request.
 * With no handler the reply is only logged.
 * <p>
 * Reply layout: int command id, int success flag (1 success), then the body. The bodies of 11
 * (DeviceStatusBean) and 3 (SDCardInfoModel) are read from the flag on, the flag being their
 * isSuccess field; the body of 6 is the count and count recordings (VideoListModel).
 */
@Deprecated
public class P2PMsgReturnCallBackImpl implements P2PMsgReturnCallBack {

    private final ViewDeviceJson deviceJson;

    /** Written by the requesting thread, read by the SDK's thread. */
    private volatile Handler handler;

    public P2PMsgReturnCallBackImpl(ViewDeviceJson deviceJson, Handler handler) {
        this.deviceJson = deviceJson;
        this.handler = handler;
    }

    @Override
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public Handler getHandler() {
        return handler;
    }

    @Override
    public int CallBack(byte[] pData, int dataLen) {
        String deviceID = deviceJson == null ? null : deviceJson.getDevice_id();
        if (pData == null || dataLen < 4) {
            Llog.error("设备 " + deviceID + " 回复太短, 忽略");
            return 0;
        }
        int len = Math.min(dataLen, pData.length);
        byte[] reply = new byte[len];
        System.arraycopy(pData, 0, reply, 0, len);

        DeviceRspModel rsp = parseReply(reply);
        Llog.debug("设备 " + deviceID + " 回复: " + rsp);
        Handler target = handler;
        if (target != null) {
            Message message = new Message();
            message.what = rsp.getCmdCode();
            message.obj = rsp;
            target.sendMessage(message);
        }
        return 0;
    }

    private static DeviceRspModel parseReply(byte[] reply) {
        int cmdCode = BytesBuilder.bytesToInt(reply, 0);
        int errorCode;
        if (reply.length < 8) {
            errorCode = DeviceRspModel.ERROR_CODE_BAD_REPLY;
        } else {
            errorCode = BytesBuilder.bytesToInt(reply, 4) == 1 ? 0 : DeviceRspModel.ERROR_CODE_FAILED;
        }
        Object obj = null;
        if (errorCode == 0) {
            try {
                switch (cmdCode) {
                    case DeviceCmdConst.GET_IPC_STATUS:
                        obj = parseBean(reply, 4, DeviceStatusBean.class);
                        break;
                    case DeviceCmdConst.GET_IPC_SD_CARD_SIZE:
                        obj = parseBean(reply, 4, SDCardInfoModel.class);
                        break;
                    case DeviceCmdConst.GET_RECORD_VIDEO_LIST:
                        obj = parseVideoList(reply, 8);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                Llog.error("设备回复 " + cmdCode + " 无法解析: " + e);
                errorCode = DeviceRspModel.ERROR_CODE_BAD_REPLY;
                obj = null;
            }
        }
        return new DeviceRspModel(cmdCode, errorCode, obj);
    }

    private static VideoListModel parseVideoList(byte[] reply, int offset) throws Exception {
        VideoListModel model = new VideoListModel();
        List<VideoDataModel> list = new ArrayList<>();
        if (reply.length >= offset + 4) {
            int count = BytesBuilder.bytesToInt(reply, offset);
            int pos = offset + 4;
            int entrySize = 0;
            for (Field field : protocolFields(VideoDataModel.class)) {
                entrySize += field.getAnnotation(P2PMsgProtocolAnnotation.class).length();
            }
            for (int i = 0; i < count && pos + entrySize <= reply.length; i++) {
                list.add(parseBean(reply, pos, VideoDataModel.class));
                pos += entrySize;
            }
        }
        model.setVideoList(list);
        return model;
    }

    /** The fields of type marked with P2PMsgProtocolAnnotation, in ascending seq. */
    private static List<Field> protocolFields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Field field : type.getDeclaredFields()) {
            if (field.getAnnotation(P2PMsgProtocolAnnotation.class) != null) {
                fields.add(field);
            }
        }
        Collections.sort(fields, new Comparator<Field>() {
            @Override
            public int compare(Field f1, Field f2) {
                int s1 = f1.getAnnotation(P2PMsgProtocolAnnotation.class).seq();
                int s2 = f2.getAnnotation(P2PMsgProtocolAnnotation.class).seq();
                return s1 < s2 ? -1 : (s1 == s2 ? 0 : 1);
            }
        });
        return fields;
    }

    /**
     * A new bean filled from data at offset, field by field in the P2PMsgProtocolAnnotation layout
     * (little endian numbers, zero-padded UTF-8 strings). Fields past the end keep their initial
     * values.
     */
    private static <T> T parseBean(byte[] data, int offset, Class<T> type) throws Exception {
        T bean = type.newInstance();
        int pos = offset;
        for (Field field : protocolFields(type)) {
            int length = field.getAnnotation(P2PMsgProtocolAnnotation.class).length();
            if (pos + length > data.length) {
                break;
            }
            field.setAccessible(true);
            Class<?> ft = field.getType();
            if (ft == String.class) {
                int end = pos;
                while (end < pos + length && data[end] != 0) {
                    end++;
                }
                field.set(bean, new String(data, pos, end - pos, "UTF-8"));
            } else {
                long value = 0;
                for (int i = length - 1; i >= 0; i--) {
                    value = (value << 8) | (data[pos + i] & 0xff);
                }
                if (length < 8) {
                    int shift = 64 - 8 * length;
                    value = (value << shift) >> shift;
                }
                if (ft == int.class || ft == Integer.class) {
                    field.set(bean, (int) value);
                } else if (ft == long.class || ft == Long.class) {
                    field.set(bean, value);
                } else if (ft == short.class || ft == Short.class) {
                    field.set(bean, (short) value);
                } else if (ft == byte.class || ft == Byte.class) {
                    field.set(bean, (byte) value);
                } else if (ft == boolean.class || ft == Boolean.class) {
                    field.set(bean, value != 0);
                }
            }
            pos += length;
        }
        return bean;
    }
}
