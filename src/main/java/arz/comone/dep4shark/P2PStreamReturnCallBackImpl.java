/*
 * Routes each stream frame to a player cache by type code: video goes to VideoStreamData and audio
 * to AudioDataCache.
 */
package arz.comone.dep4shark;

import arz.comone.player.audio.AudioDataCache;
import arz.comone.player.video.VideoStreamData;
import arz.comone.utils.Llog;

@Deprecated
class P2PStreamReturnCallBackImpl implements P2PStreamReturnCallBack {

    @Override
    public int CallBack(int type, int serialnum, byte[] pData, int dataLen) {
        // Types 2 and 3 (DATA_TALK, DATA_BUTT) are logged as unknown and dropped; the method
        // returns 0 in every case.
        if (type == P2PStreamDataTypeEnum.DATA_VIDEO.getIntValue()) {
            VideoStreamData.instance.put(pData);
        } else if (type == P2PStreamDataTypeEnum.DATA_AUDIO.getIntValue()) {
            AudioDataCache.instance.put(pData);
        } else {
            Llog.error("未知数据类型（不是音视频）");
        }
        return 0;
    }

}
