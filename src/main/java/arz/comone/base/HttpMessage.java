package arz.comone.base;

import android.os.Message;

/**
 * A message between a background request and the screen that made it: wraps an
 * android.os.Message so that it can travel through a Handler.
 */
public class HttpMessage {

    private Message message = new Message();

    public Message getMessage() {
        return message;
    }

    public void setMessage(Message message) {
        this.message = message;
    }
}
