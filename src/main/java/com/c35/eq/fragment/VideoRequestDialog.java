/*
 * Shows an incoming call request as a frameless, translucent dialog fragment. onCreateView
 * inflates the layout and reads the current call's request from AppSession's video call manager.
 * It fills in the sender's display name and avatar, then picks the video or audio request text
 * from the request's video flag. The accept and cancel buttons get listeners that hold this
 * fragment.
 */
package com.c35.eq.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.c35.eq.R;
import com.c35.eq.core.AppSession;
import com.c35.eq.core.AvatarLoader;
import com.c35.eq.core.ContactUtil;

public class VideoRequestDialog extends DialogFragment{

    View rootView = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {

        int style =  DialogFragment.STYLE_NO_FRAME;
        int theme = android.R.style.Theme_Translucent; 
        setStyle(style, theme);
        // A cancelable dialog is dismissed by the back key.
        setCancelable(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflating with a null parent drops the root layout params declared in the XML.
        rootView = inflater.inflate(R.layout.dialog_video_request_received, null);
        
        rootView.findViewById(R.id.accept_button).setOnClickListener(new AcceptClickListener(this));
        
        TextView senderTextView = (TextView)rootView.findViewById(R.id.sender_text);
        // Requires a current call with a request; the sender id is used for both the contact
        // lookup and the avatar.
        String identity = AppSession.getVideoCallManager().getCurrentCall().getRequest().senderId;
        senderTextView.setText(ContactUtil.getContact(identity).getDisplayName());
        
        ImageView avatarImageView = (ImageView)rootView.findViewById(R.id.avatar_image);
        avatarImageView.setImageDrawable(AvatarLoader.getAvatar(identity, true));
        
        TextView requestTextView = (TextView)rootView.findViewById(R.id.request_text);
        if(AppSession.getVideoCallManager().getCurrentCall().getRequest().video){
            requestTextView.setText(R.string.video_request);
        }else{
            requestTextView.setText(R.string.audio_request);
        }
        
        rootView.findViewById(R.id.cancel_button).setOnClickListener(new CancelClickListener(this));
        
        return rootView;
    }

    
    
}
