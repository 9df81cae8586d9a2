/*
 * Callbacks for the open, closing, text, binary and failure events of a WebSocket client.
 */
package lorravan.com.qike;

import okhttp3.WebSocket;

import okio.ByteString;

public interface WebsSocketClientListener {

    void onOpenConnect(WebSocket socket);

    void onClosing(int code);

    void onReceived(String text);

    void onFailure(String errMsg);

    void onReceivedByte(ByteString text);
}
