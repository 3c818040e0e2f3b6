// Stand-in for the video-call SDK (com.c35.nmt), which can't be had: the callbacks it fires, from its own thread.
package com.c35.nmt.session;

import com.c35.nmt.model.SessionInfo;

public interface SessionListener {
	void onLoginResult(int errorCode);

	void onMessage(String userId, String text);

	void onStatusChanged(int errorCode);

	void onConnectionChanged(int connectionId);

	void onSessionChanged(SessionInfo info);
}
