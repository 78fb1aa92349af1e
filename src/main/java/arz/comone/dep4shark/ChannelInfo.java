/*
 * Plain holder for one channel's video and audio settings: eight int fields read and written
 * through matching getters and setters, with toString for logging. No method checks ranges or
 * relations between fields, so each value is whatever was last set, zero until then.
 */
package arz.comone.dep4shark;

/**
 * 将来作为一个通道的配置信息封装本类
 */
@Deprecated
public class ChannelInfo {

  /**
   * 视频宽
   */
  private int videoWidth;

  /**
   * 视频高
   */
  private int videoHeight;

  /**
   * 视频码率 比特率
   */
  private int videoBitRat;

  /**
   * 视频帧率
   */
  private int videoFrameRate;

  /**
   * I帧间隔
   */
  private int videoIFrameRate;

  /**
   * 视频画质
   */
  private int videoQuality;

  /**
   * 视频编码类型
   */
  private int videoEncodeType;

  /**
   * 音频编码类型
   */
  private int audioEncodeType;

  public int getVideoWidth() {
    return videoWidth;
  }

  public void setVideoWidth(int videoWidth) {
    this.videoWidth = videoWidth;
  }

  public int getVideoHeight() {
    return videoHeight;
  }

  public void setVideoHeight(int videoHeight) {
    this.videoHeight = videoHeight;
  }

  public int getVideoBitRat() {
    return videoBitRat;
  }

  public void setVideoBitRat(int videoBitRat) {
    this.videoBitRat = videoBitRat;
  }

  public int getVideoFrameRate() {
    return videoFrameRate;
  }

  public void setVideoFrameRate(int videoFrameRate) {
    this.videoFrameRate = videoFrameRate;
  }

  public int getVideoIFrameRate() {
    return videoIFrameRate;
  }

  public void setVideoIFrameRate(int videoIFrameRate) {
    this.videoIFrameRate = videoIFrameRate;
  }

  public int getVideoQuality() {
    return videoQuality;
  }

  public void setVideoQuality(int videoQuality) {
    this.videoQuality = videoQuality;
  }

  public int getVideoEncodeType() {
    return videoEncodeType;
  }

  public void setVideoEncodeType(int videoEncodeType) {
    this.videoEncodeType = videoEncodeType;
  }

  public int getAudioEncodeType() {
    return audioEncodeType;
  }

  public void setAudioEncodeType(int audioEncodeType) {
    this.audioEncodeType = audioEncodeType;
  }

  /**
   * Seven distinct codes, 1 through 7, named after audio codecs; nothing in the class ties them to
   * audioEncodeType or rejects other values, and the default field value 0 matches none of them.
   */
  public static final int G711_A = 1;
  public static final int G711_U = 2;
  public static final int ADPCM_A = 3;
  public static final int G726 = 4;
  public static final int PCM = 5;
  public static final int AAC = 6;
  public static final int OPUS = 7;

  @Override
  public String toString() {
    // Prints every field as its stored number, so encoding types appear as values such as 6 rather
    // than constant names.
    return "ChannelInfo{" + "videoWidth=" + videoWidth + ", videoHeight=" + videoHeight
        + ", videoBitRat=" + videoBitRat + ", videoFrameRate=" + videoFrameRate
        + ", videoIFrameRate=" + videoIFrameRate + ", videoQuality=" + videoQuality
        + ", videoEncodeType=" + videoEncodeType + ", audioEncodeType=" + audioEncodeType + '}';
  }
}
