package com.c35.eq.modules;

import android.util.Log;

import com.c35.eq.EQApp;
import com.c35.eq.MsgType;
import com.c35.eq.R;
import com.c35.eq.entity.EqDiscussionGroupItem;
import com.c35.eq.interfaces.CreateDiscussionGroupSuccReplyHandler;
import com.c35.eq.interfaces.DiscussionGroupListReplyHandler;
import com.c35.eq.interfaces.DiscussionGroupMembersReplyHandler;
import com.c35.eq.interfaces.DiscussionGroupTextMessageHandler;
import com.c35.eq.interfaces.RequestResultHandler;
import com.c35.eq.modules.db.DiscussionGroupInfoDTO;
import com.c35.eq.modules.db.MsgSummaryDTO;
import com.c35.eq.server.internal.protobuf.Common.MessageType;
import com.c35.eq.server.internal.protobuf.DiscussionGroupProtocol.ChangeDiscussionGroupDescMessage;
import com.c35.eq.server.internal.protobuf.DiscussionGroupProtocol.ChangeDiscussionGroupRemindMessage;
import com.c35.eq.server.internal.protobuf.DiscussionGroupProtocol.CreateDiscussionGroupMessage;
import com.c35.eq.server.internal.protobuf.DiscussionGroupProtocol.CreateDiscussionGroupSuccReplyMessage;
import com.c35.eq.server.internal.protobuf.DiscussionGroupProtocol.DiscussionGroupIDMessage;
import com.c35.eq.server.internal.protobuf.DiscussionGroupProtocol.DiscussionGroupInfoMessage;
import com.c35.eq.server.internal.protobuf.DiscussionGroupProtocol.DiscussionGroupListMessage;
import com.c35.eq.server.internal.protobuf.DiscussionGroupProtocol.DiscussionGroupMemberListMessage;
import com.c35.eq.server.internal.protobuf.DiscussionGroupProtocol.DiscussionGroupMemberMessage;
import com.c35.eq.server.internal.protobuf.DiscussionGroupProtocol.DiscussionGroupMemberOperationMessage;
import com.c35.eq.server.internal.protobuf.DiscussionGroupProtocol.DiscussionGroupMsgListMessage;
import com.c35.eq.server.internal.protobuf.DiscussionGroupProtocol.DiscussionGroupMsgMessage;
import com.c35.eq.server.internal.protobuf.DiscussionGroupProtocol.DiscussionGroupMsgType;
import com.c35.eq.server.internal.protobuf.DiscussionGroupProtocol.DiscussionGroupRemindType;
import com.c35.eq.server.internal.protobuf.DiscussionGroupProtocol.DiscussionGroupSpeechMessage;
import com.c35.eq.server.internal.protobuf.EqProtocolFrame;
import com.google.protobuf.ByteString;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EqDiscussionGroupModule {
	
	private final String TAG = EqDiscussionGroupModule.class.getSimpleName();
	
	private EqCore mCore;
	
	private CopyOnWriteArraySet<DiscussionGroupListReplyHandler> mDiscussionGroupListReplyHandlers = new CopyOnWriteArraySet<DiscussionGroupListReplyHandler>();
	private CopyOnWriteArraySet<CreateDiscussionGroupSuccReplyHandler> mCreateDiscussionGroupSuccReplyHandlers = new CopyOnWriteArraySet<CreateDiscussionGroupSuccReplyHandler>();
	private CopyOnWriteArraySet<DiscussionGroupMembersReplyHandler> mDiscussionGroupMembersReplyHandlers = new CopyOnWriteArraySet<DiscussionGroupMembersReplyHandler>();
	
	// 存放某些接口实现类,业务通过实现这些接口,实现不同的功能
	private CopyOnWriteArraySet<DiscussionGroupTextMessageHandler> textMsgHandlers = new CopyOnWriteArraySet<DiscussionGroupTextMessageHandler>();
	
	// 当前的聊天对象.
	// 客户端接收到消息后,如果这个消息UID与这个对象相等，则已读数不加1.
	private int mCurrentChatObjectUID = -1;
	
	public EqDiscussionGroupModule(EqCore core) {
		mCore = core;
	}
	
	public void addDiscussionGroupListReplyHandler(DiscussionGroupListReplyHandler handler) {
		if(handler != null) {
			mDiscussionGroupListReplyHandlers.add(handler);
		}
	}
	
	public void removeDiscussionGroupListReplyHandler(DiscussionGroupListReplyHandler handler) {
		mDiscussionGroupListReplyHandlers.remove(handler);
	}
	
	public void addCreateDiscussionGroupSuccReplyHandler(CreateDiscussionGroupSuccReplyHandler handler) {
		mCreateDiscussionGroupSuccReplyHandlers.add(handler);
	}
	
	public void removeCreateDiscussionGroupSuccReplyHandler(CreateDiscussionGroupSuccReplyHandler handler) {
		mCreateDiscussionGroupSuccReplyHandlers.remove(handler);
	}
	
	public void addDiscussionGroupMembersReplyHandler(DiscussionGroupMembersReplyHandler handler) {
		mDiscussionGroupMembersReplyHandlers.add(handler);
	}
	
	public void removeDiscussionGroupMembersReplyHandler(DiscussionGroupMembersReplyHandler handler) {
		mDiscussionGroupMembersReplyHandlers.remove(handler);
	}
	
	public void addCallbackHandler(DiscussionGroupTextMessageHandler handler) {
		textMsgHandlers.add(handler);
	}
	
	public void removeCallbackHandler(DiscussionGroupTextMessageHandler handler) {
		textMsgHandlers.remove(handler);
	}

	public void sendMessage(int gid, String content, RequestResultHandler requestResultHandler) {

		DiscussionGroupSpeechMessage.Builder builder = DiscussionGroupSpeechMessage.newBuilder();
		builder.setId(gid);
		builder.setContent(content);
		DiscussionGroupSpeechMessage msg = builder.build();

		int reqid = mCore.getRequestID();
		
		mCore.regRequest(reqid, new RequestHistory(MessageType.MESSAGE_TYPE_DISCUSSION_GROUP_SPEECH_VALUE, msg, requestResultHandler));

		mCore.sendMessage(EqProtocolFrame.create(reqid, MessageType.MESSAGE_TYPE_DISCUSSION_GROUP_SPEECH_VALUE, msg));
	}

	public ArrayList<EqDiscussionGroupItem> getDiscussionGroupItems() {
		Log.i(TAG, "开始获取讨论组列表");
		ArrayList<EqDiscussionGroupItem> discussionGroupItems =  new ArrayList<EqDiscussionGroupItem>();
		ArrayList<DiscussionGroupInfoDTO> discussionGroupList = mCore.mDbHelper.getDiscussionGroupList(); 
		for(DiscussionGroupInfoDTO discussionGroup : discussionGroupList){
			EqDiscussionGroupItem item = new EqDiscussionGroupItem(mCore,discussionGroup);
			discussionGroupItems.add(item);
		}
		
		Collections.sort(discussionGroupItems, new Comparator<EqDiscussionGroupItem>() {

			@Override
			public int compare(EqDiscussionGroupItem lhs,
					EqDiscussionGroupItem rhs) {
				boolean bRes1 = lhs.getAdmin().equals("");
				boolean bRes2 = rhs.getAdmin().equals("");
				if(bRes1 != bRes2)
					return bRes1 ? -1 : 1;
				return lhs.getGroupDesc().compareTo(rhs.getGroupDesc());
			}
			
		});
		Log.i(TAG, "结束获取讨论组列表");
		return discussionGroupItems;
	}
	
	public DiscussionGroupInfoDTO getDiscussionGroupInfo(int gid){
		return mCore.mDbHelper.getDiscussionGroupInfo(gid);
	}
	
	public void getMyDiscussionGroupList() {
		mCore.sendMessage(EqProtocolFrame.create(mCore.getRequestID(), MessageType.MESSAGE_TYPE_GET_MY_DISCUSSION_GROUP_LIST_VALUE));
	}
	
	public void handleGetMyDiscussionGroupListReplyMessage(DiscussionGroupListMessage msg) {
		if(msg.getGroupsCount() > 0) {
			final ArrayList<DiscussionGroupInfoDTO> dtos = new ArrayList<DiscussionGroupInfoDTO>();
			
			for(int i = 0; i < msg.getGroupsCount(); ++ i) {
				DiscussionGroupInfoDTO dto = new DiscussionGroupInfoDTO();
				dto.setGid(msg.getGroups(i).getId());
				dto.setCreator(msg.getGroups(i).getCreator());
				dto.setGroupDesc(msg.getGroups(i).getDesc());
				dto.setAdmin(msg.getGroups(i).getAdmin());
				dto.setMemberCnt(msg.getGroups(i).getMemberCnt());
				dto.setRemindType(msg.getGroups(i).getRemindType().getNumber());
				
				dtos.add(dto);
			}
			
			mCore.service.execute(new Runnable()
			{
				@Override
				public void run()
				{
					mCore.mDbHelper.insertDiscussionGroup(dtos);
					
					for(DiscussionGroupListReplyHandler handler : mDiscussionGroupListReplyHandlers) {
						handler.getMyDiscussionGroupListReply();
					}	
				}
				
			});
		}
	}
	
	public void handleAddMyDiscussionGroupNoticeMessage(DiscussionGroupInfoMessage msg) {
		final ArrayList<DiscussionGroupInfoDTO> dtos = new ArrayList<DiscussionGroupInfoDTO>();
		
		DiscussionGroupInfoDTO dto = new DiscussionGroupInfoDTO();
		dto.setGid(msg.getId());
		dto.setCreator(msg.getCreator());
		dto.setGroupDesc(msg.getDesc());
		dto.setAdmin(msg.getAdmin());
		dto.setMemberCnt(msg.getMemberCnt());
		dto.setRemindType(msg.getRemindType().getNumber());
		
		dtos.add(dto);
		
		mCore.service.execute(new Runnable(){

			@Override
			public void run()
			{
				mCore.mDbHelper.insertDiscussionGroup(dtos);
				for(DiscussionGroupListReplyHandler handler : mDiscussionGroupListReplyHandlers) {
					handler.getMyDiscussionGroupListReply();
				}	
			}
			
		});
	}
	
	public void exitDiscussionGroup(int gid) {
		DiscussionGroupIDMessage.Builder builder = DiscussionGroupIDMessage.newBuilder();
		builder.setId(gid);
		
		mCore.sendMessage(EqProtocolFrame.create(mCore.getRequestID(), MessageType.MESSAGE_TYPE_EXIT_DISCUSSION_GROUP_VALUE, builder.build()));
	}
	
	public void handleDelMyDiscussionGroupNoticeMessage(final DiscussionGroupIDMessage msg) {
		
		mCore.service.execute(new Runnable(){

			@Override
			public void run()
			{
				mCore.mDbHelper.delDiscussionGroup(msg.getId());
				mCore.mMessageManager.deleteMsgItemByGid(msg.getId());

				for(DiscussionGroupListReplyHandler handler : mDiscussionGroupListReplyHandlers) {
					handler.getMyDiscussionGroupListReply();
				}
			}
			
		});
		
	}
	
	public void createDiscussionGroup(String desc, ArrayList<String> members) {
		CreateDiscussionGroupMessage.Builder builder = CreateDiscussionGroupMessage.newBuilder();
		builder.setDesc(desc);
		builder.addAllMembers(members);
		
		mCore.sendMessage(EqProtocolFrame.create(mCore.getRequestID(), MessageType.MESSAGE_TYPE_CREATE_DISCUSSION_GROUP_VALUE, builder.build()));
	}
	
	public void handleCreateDiscussionGroupSuccReplyMessage(CreateDiscussionGroupSuccReplyMessage msg) {
		for(CreateDiscussionGroupSuccReplyHandler handler : mCreateDiscussionGroupSuccReplyHandlers) {
			handler.createDiscussionGroupSucc(msg.getId());
		}
	}
	
	public ArrayList<DiscussionGroupMemberMessage> getDiscussionGroupMembers(int gid) {
		return mCore.mDbHelper.getSomeOneDiscussionGroupMemberById(gid);
	}
	
	public void getDiscussionGroupMemberFromServer(int gid) {
		DiscussionGroupIDMessage.Builder builder = DiscussionGroupIDMessage.newBuilder();
		builder.setId(gid);
		
		mCore.sendMessage(EqProtocolFrame.create(mCore.getRequestID(), MessageType.MESSAGE_TYPE_GET_DISCUSSION_GROUP_MEMBERS_VALUE, builder.build()));
	}
	
	public void handleGetDiscussionGroupMembersReplyMessage(final DiscussionGroupMemberListMessage msg) {
		mCore.service.execute(new Runnable() {

			@Override
			public void run()
			{
				mCore.mDbHelper.insertDiscussionGroupMember(msg);
				
				for(DiscussionGroupMembersReplyHandler handler : mDiscussionGroupMembersReplyHandlers) {
					handler.getDiscussionGroupMembersReply();
				}
			}
		});	
		
	}
	
	public void addDiscussionGroupMember(int gid, String email) {
		DiscussionGroupMemberOperationMessage.Builder builder = DiscussionGroupMemberOperationMessage.newBuilder();
		builder.setId(gid);
		builder.setEmail(email);
		
		mCore.sendMessage(EqProtocolFrame.create(mCore.getRequestID(), MessageType.MESSAGE_TYPE_ADD_DISCUSSION_GROUP_MEMBER_VALUE, builder.build()));
	}
	
	
	private synchronized boolean isCurrentChatObject(int gid) {
		return gid == mCurrentChatObjectUID;
	}
	
	public synchronized void setCurrentChatObject(int gid) {
		Log.d(TAG, "当前聊天对象:" + gid);
		mCurrentChatObjectUID = gid;
	}
	
	public synchronized void clearCurrentChatObject(int gid) {
		if (mCurrentChatObjectUID == gid) {
			Log.d(TAG, "清空当前聊天对象");
			mCurrentChatObjectUID = -1;
		}
	}

	public void handleDiscussionGroupMsgNoticeMessage(DiscussionGroupMsgMessage msg) {
		
		handleDiscussionGroupMultiMsgNoticeMessage(DiscussionGroupMsgListMessage.newBuilder().addMsgs(msg).build());
	}
	
	private String parseJson(String content){
		String systemText = "";
		try {
			JSONObject jsonObject = new JSONObject(content);
			String op = jsonObject.getString("op");
			String strOperator = "";
			if (op.equals("invite")) {
				if(jsonObject.getString("operator").equals(mCore.mEmail)){
					strOperator = EQApp.context.getResources().getString(R.string.You);
				}
				else{
					strOperator = mCore.mEnterpriseInfoModule.getEmployeeInfoByEmail(jsonObject.getString("operator")).getName();
				}
				JSONArray inviteeList = jsonObject.getJSONArray("invitees");
				String invitorList = "";
				for(int j = 0 ; j < inviteeList.length(); j++){
					if( !jsonObject.getString("operator").equals(inviteeList.getString(j)) ){
						String strInvitor = "";
						if(!inviteeList.getString(j).equals(mCore.mEmail)){
							strInvitor = mCore.mEnterpriseInfoModule.getEmployeeInfoByEmail(inviteeList.getString(j)).getName();
						}
						else{
							strInvitor = EQApp.context.getResources().getString(R.string.You);
						}
						invitorList += strInvitor;
						if(j < (inviteeList.length() - 1)){
							invitorList += ";";
						}
					}
				}
				systemText = strOperator+EQApp.context.getResources().getString(R.string.invite)+invitorList+EQApp.context.getResources().getString(R.string.into_discussion_group);
			} else if (op.equals("changeDesc")) {
				if(jsonObject.getString("operator").equals(mCore.mEmail)){
					systemText = EQApp.context.getResources().getString(R.string.You_change_discussion_group_to)+jsonObject.getString("newDesc");
				}
				else{
					systemText = mCore.mEnterpriseInfoModule.getEmployeeInfoByEmail(jsonObject.getString("operator")).getName()+EQApp.context.getResources().getString(R.string.change_discussion_group_to)+jsonObject.getString("newDesc");
				}
			} else if (op.equals("kickMember")) {
				if(jsonObject.getString("operator").equals(mCore.mEmail)){
					systemText = EQApp.context.getResources().getString(R.string.You_kick)+mCore.mEnterpriseInfoModule.getEmployeeInfoByEmail(jsonObject.getString("kickee")).getName()+EQApp.context.getResources().getString(R.string.out_group);
				}
				else{
					systemText = mCore.mEnterpriseInfoModule.getEmployeeInfoByEmail(jsonObject.getString("operator")).getName()+EQApp.context.getResources().getString(R.string.kick)
										+mCore.mEnterpriseInfoModule.getEmployeeInfoByEmail(jsonObject.getString("kickee")).getName()+EQApp.context.getResources().getString(R.string.out_group);
				}
			} else if (op.equals("exit")) {
				systemText = mCore.mEnterpriseInfoModule.getEmployeeInfoByEmail(jsonObject.getString("operator")).getName()+EQApp.context.getResources().getString(R.string.exit_group);
			}
			
		} catch (JSONException e) {
			Log.i(TAG,"解析失败");
		}
		return systemText;
	}
	
	public void handleDiscussionGroupMultiMsgNoticeMessage(DiscussionGroupMsgListMessage msg) {
		Log.i(TAG, "收到讨论组消息推送：" + msg.getMsgsCount());
		
		boolean anyNewUnreadMsgFlag = false;
		
		boolean changeMsgSummaryFlag = false;
		
		for(int i = 0; i < msg.getMsgsCount(); ++ i) {
			
			DiscussionGroupMsgMessage textMsg = msg.getMsgs(i);
			
			if(isDiscussionGroupMsgExisted(textMsg)) {
				// 已存在的消息直接忽略，不再做处理或推送。
				continue;
			}
			
			if(textMsg.getType() == DiscussionGroupMsgType.DISCUSSION_GROUP_MSG_TYPE_RECORD){
				String text = parseJson(textMsg.getContent());
				DiscussionGroupMsgMessage.Builder builder = DiscussionGroupMsgMessage.newBuilder();
				
				builder.setEmail(textMsg.getEmail());
				builder.setContent(text);
				builder.setId(textMsg.getId());
				builder.setMid(textMsg.getMid());
				builder.setMsgTime(textMsg.getMsgTime());
				builder.setType(DiscussionGroupMsgType.DISCUSSION_GROUP_MSG_TYPE_RECORD);
				textMsg = builder.build();
			}
			
			//收到或发送自己的消息不算未读消息。
			boolean sendFromMeFlag = textMsg.getEmail().equals(mCore.mEmail);
			if(!sendFromMeFlag) {
			
				for(DiscussionGroupTextMessageHandler handler : textMsgHandlers) {
                    if(!textMsg.getEmail().equals(mCore.mEmail)) {
						handler.onAddNewMessage(textMsg);
                    }
				}
			}
			
			mCore.mDbHelper.insertDiscussionGroupMsg(textMsg);
			
			//收到或发送自己的消息不算未读消息。
			boolean newUnreadMsgFlag = false;
			
			if(!sendFromMeFlag) {
				if(!isCurrentChatObject(textMsg.getId())) {
					newUnreadMsgFlag = true;
				}
			}
			
			int remindType = mCore.mDbHelper.getDiscussionGroupInfo(textMsg.getId()).getRemindType();
			if(remindType == 3
					|| remindType == 4) {
				//这两种提醒方式下，有新消息不算未读消息
				newUnreadMsgFlag = false;
			}
			if(newUnreadMsgFlag) {
				anyNewUnreadMsgFlag = true;
			}
			
			// Add to msg summary
			MsgSummaryDTO msgSummary = getMsgSummary(textMsg, textMsg.getId(), newUnreadMsgFlag);
			
			if( mCore.mMessageManager.updateMsgSummaryRecord(msgSummary)) {
				changeMsgSummaryFlag = true;
			}
				
		}
		
		if(changeMsgSummaryFlag) {
			mCore.mMessageManager.doAfterChangeMsgSummaryRecord();
		}
		if(anyNewUnreadMsgFlag) {
			mCore.mMessageManager.doAfterAddNewUnreadMsg();
		}
	}
	
	private boolean isDiscussionGroupMsgExisted(DiscussionGroupMsgMessage msg) {
		return mCore.mDbHelper.isDiscussionGroupMsgExisted(msg.getMid());
	}
	
	private MsgSummaryDTO getMsgSummary(DiscussionGroupMsgMessage textMsg, int gid, boolean addNewUnreadMsgFlag) {
		MsgSummaryDTO msgSummary = new MsgSummaryDTO();
		msgSummary.setMsgType(MsgType.DISCUSSION_MSG_TYPE);
		msgSummary.setSourceId(gid + "");
		msgSummary.setUnreadMsgNum(addNewUnreadMsgFlag ? 1 : 0);
		msgSummary.setLastSpeakerId(textMsg.getEmail());
		msgSummary.setLastUpdateTime(textMsg.getMsgTime() * 1000L);
		msgSummary.setMsgText(ByteString.copyFromUtf8(textMsg.getContent()));
		
		return msgSummary;
	}
	
	public void handleGetDiscussionGroupMsgListReplyMessage(DiscussionGroupMsgListMessage msg) {
		Log.i(TAG, "从云端获取讨论组消息：" + msg.getMsgsCount());
		
		if(msg.getMsgsCount() == 0)	{
			return;
		}
		
		boolean hasMoreTextMsgsFlag = false;
		for(int i = 0; i < msg.getMsgsCount(); ++ i) {
			DiscussionGroupMsgMessage textMsg = msg.getMsgs(i);
			if(isDiscussionGroupMsgExisted(textMsg) || textMsg.getType() == DiscussionGroupMsgType.DISCUSSION_GROUP_MSG_TYPE_RECORD) {
				continue;
			}
			
			if(textMsg.getType() == DiscussionGroupMsgType.DISCUSSION_GROUP_MSG_TYPE_RECORD){
				String text = parseJson(textMsg.getContent());
				DiscussionGroupMsgMessage.Builder builder = DiscussionGroupMsgMessage.newBuilder();
				
				builder.setEmail(textMsg.getEmail());
				builder.setContent(text);
				builder.setId(textMsg.getId());
				builder.setMid(textMsg.getMid());
				builder.setMsgTime(textMsg.getMsgTime());
				builder.setType(textMsg.getType());
				textMsg = builder.build();
			}
			
			mCore.mDbHelper.insertDiscussionGroupMsg(textMsg);
			hasMoreTextMsgsFlag = true;
		}
		if(hasMoreTextMsgsFlag){
			//通知界面刷新消息
			for(DiscussionGroupTextMessageHandler handler : textMsgHandlers) {
				if(!msg.getMsgs(0).getEmail().equals(mCore.mEmail)) {
					handler.onUpdateMessages();
				}	
			}
	
			// Add to msg summary
			MsgSummaryDTO msgSummary = getMsgSummary(msg.getMsgs(0), msg.getMsgs(0).getId(), false);
			
			if(mCore.mMessageManager.updateMsgSummaryRecord(msgSummary)) {
				
				mCore.mMessageManager.doAfterChangeMsgSummaryRecord();
			}
		}
	}
	
	public void changeDiscussionGroupDesc(int gid, String desc) {
		ChangeDiscussionGroupDescMessage.Builder builder = ChangeDiscussionGroupDescMessage.newBuilder();
		builder.setId(gid);
		builder.setDesc(desc);
		
		mCore.sendMessage(EqProtocolFrame.create(mCore.getRequestID(), MessageType.MESSAGE_TYPE_CHANGE_DISCUSSION_GROUP_DESC_VALUE, builder.build()));
	}
	
	public ArrayList<DiscussionGroupMsgMessage> getDiscussionGroupMsgById(int gid){
		mCore.getSomeoneDiscussionGroupMsgsFromCloud(gid);
		ArrayList<DiscussionGroupMsgMessage> msgs = mCore.mDbHelper.getSomeOneDiscussionGroupMsgById(gid);
		Collections.reverse(msgs);
		return msgs;
	}
	
	public void setTextMessageRead(int gid) {
		mCore.mMessageManager.setMsgSummaryRead(MsgType.DISCUSSION_MSG_TYPE, gid + "");
	}
	
	public void setDiscussionGroupRemindType(int gid, int remindType) {
		mCore.mDbHelper.setDiscussionGroupRemindType(gid, remindType);
		
		ChangeDiscussionGroupRemindMessage.Builder builder = ChangeDiscussionGroupRemindMessage.newBuilder();
		builder.setId(gid);
		builder.setRemindType(DiscussionGroupRemindType.valueOf(remindType));
		
		mCore.sendMessage(EqProtocolFrame.create(mCore.getRequestID(), MessageType.MESSAGE_TYPE_CHANGE_DISCUSSION_GROUP_REMIND_VALUE, builder.build()));
	}
}
