/*
 * Listener for incoming device bytes, paired with the device-info command they answer.
 */
package site.cyrero.lib.bluetooth.listener;

import site.cyrero.lib.CXCommArgeement;

public interface IReceiveDataListener {
    void onReceiveData(byte[] data, CXCommArgeement.DEVICE_INFO_COMMOND commond);
}
