/*
 * Stand-in for the label printer SDK's (net.posprinter, not served) source of the command bytes
 * of one send, asked for when the data goes out.
 */
package net.posprinter.posprinterface;

import java.util.List;

public interface ProcessData {
    List<byte[]> processDataBeforeSend();
}
