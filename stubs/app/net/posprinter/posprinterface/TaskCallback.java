/*
 * Stand-in for the label printer SDK's (net.posprinter, not served) result callback of a
 * printer task.
 */
package net.posprinter.posprinterface;

public interface TaskCallback {
    void OnSucceed();

    void OnFailed();
}
