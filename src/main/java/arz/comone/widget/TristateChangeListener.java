package arz.comone.widget;

/**
 * Callback of the three-state controls (TristateSwitch, TristateLinear).
 */
public interface TristateChangeListener {

    /**
     * @param stateCode  the new state, 0, 1 or 2
     * @param isFromUser true when the user picked it, false when it came from initTristate
     */
    void onTristateChanged(int stateCode, boolean isFromUser);
}
