package arz.comone.p2pcry.model;

import arz.comone.p2pcry.P2PMsgProtocolAnnotation;

public class DeviceServerDelayBean {

	/**
	 * Declared first but seq 2; isSuccess below carries seq 1, 4 bytes each.
	 */
	@P2PMsgProtocolAnnotation(length = 4, seq = 2)
	private int serverDelayValue;

	/**
	 * Starts at -1 until set, unlike serverDelayValue, which starts at 0.
	 */
	@P2PMsgProtocolAnnotation(length = 4, seq = 1)
	private int isSuccess = -1;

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
	 * @return the serverDelayValue
	 */
	public int getServerDelayValue() {
		return serverDelayValue;
	}

	/**
	 * @param serverDelayValue
	 *            the serverDelayValue to set
	 */
	public void setServerDelayValue(int serverDelayValue) {
		this.serverDelayValue = serverDelayValue;
	}

	@Override
	public String toString() {
		return "DeviceServerDelayBean{isSuccess=" + isSuccess + ", serverDelayValue=" + serverDelayValue + "}";
	}

}
