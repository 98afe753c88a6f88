/*
 * Stand-in for the label printer SDK's (net.posprinter, not served) binder of the printer
 * service: the calls the app makes on the Bluetooth port of the printer.
 */
package net.posprinter.posprinterface;

public interface IMyBinder {
    void ConnectBtPort(String bluetoothAddress, TaskCallback callback);

    void DisconnectCurrentPort(TaskCallback callback);

    void ClearBuffer();

    void WriteSendData(TaskCallback callback, ProcessData processData);
}
