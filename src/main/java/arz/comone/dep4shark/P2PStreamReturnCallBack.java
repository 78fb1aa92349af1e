/*
 * Receives raw stream frames tagged by type code, serial number and length.
 */
package arz.comone.dep4shark;

/**
 * 实时流抛出接口
 */
@Deprecated
public interface P2PStreamReturnCallBack {

    int CallBack(int type, int serialnum, byte[] pData, int dataLen);

}
