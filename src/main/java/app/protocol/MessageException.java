package app.protocol;

import app.arrays.f;

public final class MessageException extends Exception {

    public MessageException(String msg) {
        super(msg);
        f.b(msg, "msg");
    }
}
