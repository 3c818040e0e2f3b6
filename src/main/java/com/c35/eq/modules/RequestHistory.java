/*
 * Record of one outgoing request: its message type, the protobuf message that was sent, and the
 * handler to call with the result. Fields are package-private and final, so same-package code
 * reads them directly, as the upload error callback does.
 */
package com.c35.eq.modules;

import com.c35.eq.interfaces.RequestResultHandler;
import com.google.protobuf.Message;

public class RequestHistory {
    final int messageType;
    final Message message;
    final RequestResultHandler requestResultHandler;
    RequestHistory(int messageType, Message message, RequestResultHandler requestResultHandler) {
        this.messageType = messageType;
        this.message = message;
        this.requestResultHandler = requestResultHandler;
    }
}
