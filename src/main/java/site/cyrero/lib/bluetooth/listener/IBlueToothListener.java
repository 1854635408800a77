package site.cyrero.lib.bluetooth.listener;

/**
 * Link state changes of CXBlueTooth. The calls come from the library's own threads, not from the
 * main thread.
 */
public interface IBlueToothListener {
    void onConnected();

    void onDisConnected();

    void onError();
}
