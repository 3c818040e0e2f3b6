// Stand-in for the video-call SDK (com.c35.nmt), which can't be had: the states of a call.
package com.c35.nmt.state;

public enum SessionState {
	SESSION_IDLE, SESSION_REQUEST_SEND, SESSION_REQUEST_RECVD, SESSION_ESTABLISH
}
