package site.cyrero.lib;

import site.cyrero.lib.bluetooth.listener.IReceiveDataListener;

/**
 * A byte link to a printer. The command classes (CXEscpos, CXTspl) write through it, and replies
 * come back to the listener given to recv.
 */
public interface CXComm {

    /**
     * Writes the bytes to the printer.
     */
    void send(byte[] data);

    /**
     * Writes the bytes and remembers commond, so that the reply is handed to the receive listener
     * under that tag.
     */
    void send(byte[] data, CXCommArgeement.DEVICE_INFO_COMMOND commond);

    /**
     * Sets the listener that gets the bytes received from the printer. Replaces any earlier one.
     */
    void recv(IReceiveDataListener listener);
}
