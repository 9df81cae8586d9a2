package com.welbefen.kit.plugin.android.dignostic;

/**
 * Receives the messages of a running diagnosis: the resumable-upload (tus) test and the VPN
 * tunnel test. Calls may come from any thread.
 */
public interface IDiagnosisMsgPass {

    void tusMsg(String message);

    void tunnelMsg(String message);
}
