// Stand-in for the video-call SDK (com.c35.nmt), which can't be had: a snapshot of the current call.
package com.c35.nmt.model;

import com.c35.nmt.state.SessionState;

public class SessionInfo {
	public SessionState state = SessionState.SESSION_IDLE;
	public String peerName = "";
	public boolean video;
}
