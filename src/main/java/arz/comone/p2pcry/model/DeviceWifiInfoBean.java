package arz.comone.p2pcry.model;

import arz.comone.p2pcry.P2PMsgProtocolAnnotation;

/**
 * Three 4-byte ints with seq 1 to 3 in declaration order, 12 bytes in all.
 */
public class DeviceWifiInfoBean {

	/**
	 * All three fields start at -1 until set.
	 */
	@P2PMsgProtocolAnnotation(length = 4, seq = 1)
	private int isSuccess = -1;

	@P2PMsgProtocolAnnotation(length = 4, seq = 2)
	private int wifiSignalValue = -1;

	@P2PMsgProtocolAnnotation(length = 4, seq = 3)
	private int wifiNoiseValue = -1;

	/**
	 * @return the isSuccess
	 */
	public int getIsSuccess() {
		return isSuccess;
	}

	/**
	 * @param isSuccess
	 *            the isSuccess to set
	 */
	public void setIsSuccess(int isSuccess) {
		this.isSuccess = isSuccess;
	}

	/**
	 * @return the wifiSignalValue
	 */
	public int getWifiSignalValue() {
		return wifiSignalValue;
	}

	/**
	 * @param wifiSignalValue
	 *            the wifiSignalValue to set
	 */
	public void setWifiSignalValue(int wifiSignalValue) {
		this.wifiSignalValue = wifiSignalValue;
	}

	/**
	 * @return the wifiNoiseValue
	 */
	public int getWifiNoiseValue() {
		return wifiNoiseValue;
	}

	/**
	 * @param wifiNoiseValue
	 *            the wifiNoiseValue to set
	 */
	public void setWifiNoiseValue(int wifiNoiseValue) {
		this.wifiNoiseValue = wifiNoiseValue;
	}

	@Override
	public String toString() {
		return "DeviceWifiInfoBean{isSuccess=" + isSuccess + ", wifiSignalValue=" + wifiSignalValue
				+ ", wifiNoiseValue=" + wifiNoiseValue + "}";
	}

}
