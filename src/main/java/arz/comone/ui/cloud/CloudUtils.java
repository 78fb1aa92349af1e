package arz.comone.ui.cloud;

/**
 * 云存储相关的小工具
 */
public class CloudUtils {

    private CloudUtils() {
    }

    /**
     * 分转元。The server keeps every price in fen (1/100 yuan): 1999 gives 19.99, 3000 gives 30.0.
     *
     * @param fen 金额（分）
     * @return 金额（元）
     */
    public static double fen2Yuan(int fen) {
        return fen / 100.0;
    }
}
