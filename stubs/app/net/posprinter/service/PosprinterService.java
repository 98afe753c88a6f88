/*
 * Stand-in for the label printer SDK's (net.posprinter, not served) bound service. Its binder
 * takes a Bluetooth connection to the printer's address and plays the printer's end: the bytes
 * sent are appended to <posprinter.dir>/<address without colons>.prn (setting posprinter.dir,
 * target/posprinter by default), a file a run can read. The tasks run at once on the caller's
 * thread.
 */
package net.posprinter.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import net.posprinter.posprinterface.IMyBinder;
import net.posprinter.posprinterface.ProcessData;
import net.posprinter.posprinterface.TaskCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class PosprinterService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return new MyBinder();
    }

    public static class MyBinder extends Binder implements IMyBinder {
        private File port;

        @Override
        public void ConnectBtPort(String bluetoothAddress, TaskCallback callback) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null || !adapter.isEnabled() || !BluetoothAdapter.checkBluetoothAddress(bluetoothAddress)) {
                callback.OnFailed();
                return;
            }
            File dir = new File(System.getProperty("posprinter.dir", "target/posprinter"));
            dir.mkdirs();
            port = new File(dir, bluetoothAddress.replace(":", "") + ".prn");
            callback.OnSucceed();
        }

        @Override
        public void DisconnectCurrentPort(TaskCallback callback) {
            if (port == null) {
                callback.OnFailed();
                return;
            }
            port = null;
            callback.OnSucceed();
        }

        @Override
        public void ClearBuffer() {
            // nothing waits: every send goes out at once
        }

        @Override
        public void WriteSendData(TaskCallback callback, ProcessData processData) {
            if (port == null) {
                callback.OnFailed();
                return;
            }
            try (OutputStream out = new FileOutputStream(port, true)) {
                for (byte[] data : processData.processDataBeforeSend())
                    out.write(data);
            } catch (Exception e) {
                callback.OnFailed();
                return;
            }
            callback.OnSucceed();
        }
    }
}
