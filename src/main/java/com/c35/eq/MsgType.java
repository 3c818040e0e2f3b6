package com.c35.eq;

/**
 * 消息类型
 */
public class MsgType {
    /**
     * These fields are public and not final, so any code can reassign the message codes.
     */
    public static int TEXT_MSG_TYPE = 101;//文本消息
    public static int DISCUSSION_MSG_TYPE = 102;//讨论消息
}
