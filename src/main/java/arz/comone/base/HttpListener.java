package arz.comone.base;

/**
 * A screen that receives the answers of its background requests on its own thread: sendMessage is
 * called from any thread, handle then runs on the screen's thread.
 */
public interface HttpListener {

    void sendMessage(HttpMessage message);

    void handle(HttpMessage message);
}
