/*
 * Builds the conversation list from the message summary records in the database and keeps unread
 * counts, read state and listeners in step when those records change. Each summary has a display
 * name and avatar looked up in the enterprise directory for person-to-person text, or in the
 * discussion group module for group messages. getMessageItems returns an empty list until the
 * enterprise info module's prepared flag is set, and afterwards it fires the total unread count.
 * updateMsgSummaryRecord merges an incoming summary into the stored one and raises a saved
 * last-message timestamp. It fires no events; callers follow it with doAfterChangeMsgSummaryRecord
 * or doAfterAddNewUnreadMsg.
 */
package com.c35.eq.modules;

import android.util.Log;

import com.c35.eq.BaseConfig;
import com.c35.eq.EqEvents;
import com.c35.eq.MsgType;
import com.c35.eq.entity.EQMessageItem;
import com.c35.eq.modules.db.MsgSummaryDTO;
import com.c35.eq.server.internal.protobuf.DiscussionGroupProtocol;
import com.c35.eq.server.internal.protobuf.RosterListProtocol;
import com.c35.eq.utils.ImageUtil;
import com.c35.eq.utils.SPUtil;

import java.util.ArrayList;

/**
 * 回话记录(消息)管理
 */
public class EqMessageManager {

	private final String TAG = EqMessageManager.class.getSimpleName();
	/* EqCore实例 */
	private EqCore mCore = null;
	
	/**
	 * Every method reaches the database helper, modules, listeners and notification manager
	 * through this core, so it must be set before any call.
	 */
	public EqMessageManager(EqCore core) {
		mCore = core;
	}
	
	/**
	 * 获取所有消息项（每个消息项带一条最新消息和消息的数量）
	 * @return
	 */
	public ArrayList<EQMessageItem> getMessageItems(){
		Log.i(TAG, "开始获取消息汇总记录");
		ArrayList<EQMessageItem> msgItems = new ArrayList<EQMessageItem>();	
		
		/* 如果要获取企业通讯录所有信息数据没有完全准备好的话，无法获取会话列表 */
		if(!mCore.mEnterpriseInfoModule.mEnterpriseInfoPreparedFlag.get())
			return msgItems;
		
		// Each summary is keyed by message type and sourceId and carries an unread count; items
		// are built in the order the helper returns them.
		ArrayList<MsgSummaryDTO> msgSummarys = mCore.mDbHelper.getLatestMsgSummaryList();
		
		// Sum of every summary's unread count, for example 2, 0 and 5 give 7, sent out once after
		// the loop.
		int totalUnreadNum = 0;
		for(MsgSummaryDTO msgSummary : msgSummarys){
			// Types other than text and discussion keep these empty values, and discussion items
			// never get an avatar id.
			String name = "";
			String imgId = "";
			
			//如果是发给个人的消息，用sourceId可以直接查找对应的人
			if(msgSummary.getMsgType() == MsgType.TEXT_MSG_TYPE){
				// For text messages sourceId is the other user's id; when the directory lacks that
				// user, the raw id is shown and no avatar is set.
				RosterListProtocol.EmployeeInfoMessage user = mCore.mEnterpriseInfoModule.getEmployeeInfoByID(msgSummary.getSourceId());
				if(user != null){
					//用户基本资料在企业通讯录上，则直接从通讯录读取信息
					imgId = user.getUAvatar();
					name = user.getName();
				}
				else{
					/* 如果该用户资料不存在通讯录，则通讯录没有该人信息
					   展示账号，不显示头像 */
					name = msgSummary.getSourceId();
				}
			}
			//如果是讨论组消息，用sourceId，转化为，才能得到讨论组的名字
			else if(msgSummary.getMsgType() == MsgType.DISCUSSION_MSG_TYPE){
				// For discussion messages sourceId holds the group's numeric id as text, so it is
				// parsed back to the int the group module is keyed by.
				String groupDesc = mCore.mDiscussionGroupModule.getDiscussionGroupInfo(Integer.parseInt(msgSummary.getSourceId())).getGroupDesc();
				
				/* 群名拼接规则：有群名则显示群名
				   否则，获取群房间的所有成员，并显示所有成员的名字 */
				if(groupDesc == null || groupDesc.equals(""))
					name = getGroupDescByMemberName(Integer.parseInt(msgSummary.getSourceId()));
				else
					name = groupDesc;
			}

			EQMessageItem msgItem = new EQMessageItem(msgSummary,name,imgId);
			msgItems.add(msgItem);
			
			// 缓存头像到本地
			if (!ImageUtil.fileExistsByPath(BaseConfig.IMG_DIR + imgId)) {
				// Avatars are cached under IMG_DIR by their id, and a download starts only when
				// that file is absent, so rebuilding the list does not fetch again.
				mCore.mImageTransferModule
						.downloadImage(imgId, BaseConfig.IMG_DIR + imgId, null,
								true);
			}
			
			totalUnreadNum += msgSummary.getUnreadMsgNum();
		}
		
		// Fired even when the total is zero, so listeners showing a badge also learn that nothing
		// is unread.
		mCore.mListeners.fireEvent(EqEvents.SHOW_UNREAD_NUM_CMD,totalUnreadNum);
		Log.i(TAG, "结束获取消息汇总记录");
		return msgItems;
	}
	
	/**
	 * 根据群MID获取群名，如果群名为空，则利用组成员的名字作为群名
	 * @param gid 群MID
	 * @return String 群名
	 */
	private String getGroupDescByMemberName(int gid){
		 // Each member contributes a directory name, or the email when not found, followed by a
		 // semicolon; for example a known member and an unknown one give "name;email;".
		 StringBuffer name = new StringBuffer();
		 //获取群内所有成员的邮箱
		 ArrayList<DiscussionGroupProtocol.DiscussionGroupMemberMessage> members = mCore.mDiscussionGroupModule.getDiscussionGroupMembers(gid);
		 //根据邮箱查找对应的名字，并用分号拼接
		 for(int i=0; i<members.size(); i++){
			 RosterListProtocol.EmployeeInfoMessage employeeInfoMessage = mCore.mEnterpriseInfoModule.getEmployeeInfoByEmail(members.get(i).getEmail());
			 if(employeeInfoMessage != null)
				 name.append(employeeInfoMessage.getName() + ";");
			 else
				 name.append(members.get(i).getEmail() + ";");
		 }
		 
		 // Every member adds at least a semicolon, so this placeholder is used only when the group
		 // has no members at all.
		 if(name.toString().trim().equals(""))
			 name.append("未命名");
		return name.toString();
	}
	
	/**
	 * 获取时间戳大于指定时间戳的，且有未读消息记录
	 * @param minTimeStamp
	 * @return
	 */
	public ArrayList<EQMessageItem> getUnreadMessageItems(long minTimeStamp){
		// Unlike getMessageItems, this skips the prepared-flag check, avatar caching, the unread
		// event and the member-name fallback for unnamed groups.
		ArrayList<EQMessageItem> msgItems = new ArrayList<EQMessageItem>();
		ArrayList<MsgSummaryDTO> msgSummarys = mCore.mDbHelper.getLatestMsgSummaryList();
		for(MsgSummaryDTO msgSummary : msgSummarys){
			// Both tests are strict: with minTimeStamp 1000, a record updated at 1000 is left out
			// and one at 1001 is kept if it has unread messages.
			if(msgSummary.getUnreadMsgNum() > 0 && msgSummary.getLastUpdateTime() > minTimeStamp){
				String name = "";
				String imgId = "";
				if(msgSummary.getMsgType() == MsgType.TEXT_MSG_TYPE){
					//如果是发给个人的消息，用sourceId可以直接查找对应的人
					RosterListProtocol.EmployeeInfoMessage user = mCore.mEnterpriseInfoModule.getEmployeeInfoByID(msgSummary.getSourceId());
					if(user != null){
						imgId = user.getUAvatar();
						name = user.getName();
					}
					else{
						name = msgSummary.getSourceId();
					}
				}
				else if(msgSummary.getMsgType() == MsgType.DISCUSSION_MSG_TYPE){
					imgId = "";
					//如果讨论组消息，用sourceId，转化为，才能得到讨论组的名字
					name = mCore.mDiscussionGroupModule.getDiscussionGroupInfo(Integer.parseInt(msgSummary.getSourceId())).getGroupDesc(); 
				}
					
				EQMessageItem msgItem = new EQMessageItem(msgSummary,name,imgId);
				msgItems.add(msgItem);
			}
		}
		return msgItems;
	}


	/**
	 * 删除数据库中该消息项对应的消息汇总记录
	 * @param msgItem 消息项
	 */
	public synchronized void deleteMsgItem(EQMessageItem msgItem) {
		// Read before the delete, because after the row is gone its unread count could no longer
		// decide whether the notification needs refreshing.
		MsgSummaryDTO oldMsgSummary = mCore.mDbHelper.getMsgSummaryRecord(msgItem.getMsgType(), msgItem.getSourceId());
		mCore.mDbHelper.deleteMsgSummaryRecord(msgItem.getMsgType(), msgItem.getSourceId());
		mCore.mListeners.fireEvent(EqEvents.MSG_LIST_REFRESH);
		
		/* 如果删除的这条消息汇总记录未读的话，则刷新消息和未读数量 */
		if(null != oldMsgSummary && oldMsgSummary.getUnreadMsgNum() > 0)
			mCore.mEQNotificationManager.refreshNotification(false);
	}
	
	/**
	 * 根据群id删除消息汇总记录
	 */
	public synchronized void deleteMsgItemByGid(int gid){
		// The group id is stored as its decimal string, the same form getMessageItems parses back;
		// unlike deleteMsgItem, the notification is not refreshed here.
		mCore.mDbHelper.deleteMsgSummaryRecord(MsgType.DISCUSSION_MSG_TYPE, gid+"");
		mCore.mListeners.fireEvent(EqEvents.MSG_LIST_REFRESH);
	}
	
	/**
	 * 清空指定消息类型和标识的消息未读数量，并更新未读数量通知
	 * @param msgType 消息类型
	 * @param sourceId 标识（用户ID或讨论组ID）
	 */
	public boolean setMsgSummaryRead(int msgType, String sourceId)
	{
		Log.i(TAG, "setMsgSummaryRead");
		boolean ret = false;

		/* 获取旧的消息汇总记录 */
		MsgSummaryDTO oldMsgSummary = mCore.mDbHelper.getMsgSummaryRecord(msgType, sourceId);
		
		// Only a stored record with unread messages is changed; a missing or already read record
		// causes no write and no events, and the method returns false.
		if(oldMsgSummary != null && oldMsgSummary.getUnreadMsgNum() > 0)
		{
			//将数据库中该消息汇总记录设为已读
			mCore.mDbHelper.setMsgSummaryRecordRead(msgType,sourceId);
			
			//通知主页刷新未读数量角标
			mCore.mListeners.fireEvent(EqEvents.MSG_LIST_REFRESH);
			
			//通知通知栏刷新未读数量
			mCore.mEQNotificationManager.refreshNotification(false);
			
			ret = true;
		}

		return ret;
	}
	
	/**
	 * 更新消息汇总记录
	 * @param msgSummary 消息汇总记录
	 * @return 是否成功更新了消息汇总记录
	 */
	public boolean updateMsgSummaryRecord(MsgSummaryDTO msgSummary) {
		Log.i(TAG, "updateMsgSummaryRecord");
		boolean ret = true;
		
		//如果来的消息时间戳比当前还大，更新
		if(msgSummary.getLastUpdateTime() > SPUtil.getLong(BaseConfig.SP_LAST_MSG_TIMESTAMP, 0)){
			// The preference holds the largest lastUpdateTime seen so far and defaults to 0; it is
			// only ever raised here.
			SPUtil.setLong(BaseConfig.SP_LAST_MSG_TIMESTAMP,msgSummary.getLastUpdateTime());
		}
		
		/* 获取旧的消息汇总记录 */
		MsgSummaryDTO oldMsgSummary = mCore.mDbHelper.getMsgSummaryRecord(msgSummary.getMsgType(), msgSummary.getSourceId());

		// No stored record for this type and sourceId, so the incoming summary is saved as it is.
		if(oldMsgSummary == null){
			mCore.mDbHelper.updateMsgSummaryRecord(msgSummary);	
		}
		else if(oldMsgSummary.getLastUpdateTime() < msgSummary.getLastUpdateTime()){
			// Incoming is newer: its content replaces the stored one and unread counts add, for
			// example 3 stored plus 2 incoming saves 5.
			msgSummary.setUnreadMsgNum(msgSummary.getUnreadMsgNum() + oldMsgSummary.getUnreadMsgNum());
			mCore.mDbHelper.updateMsgSummaryRecord(msgSummary);
		}
		else if(msgSummary.getUnreadMsgNum() > 0)
		{
			// Incoming is not newer but has unread messages: the stored content is kept and counts
			// add, for example 1 stored plus 4 incoming saves the old record with 5.
			oldMsgSummary.setUnreadMsgNum(msgSummary.getUnreadMsgNum() + oldMsgSummary.getUnreadMsgNum());
			mCore.mDbHelper.updateMsgSummaryRecord(oldMsgSummary);
		}
		else{
			// Incoming is not newer and has nothing unread, so nothing is written and false tells
			// the caller no refresh is needed.
			ret = false;
		}

		return ret;
	}

	/**
	 * 通知消息汇总记录已更新
	 */
	public void doAfterChangeMsgSummaryRecord() {
		// Only notifies listeners; it changes no data and is meant to follow updates made through
		// updateMsgSummaryRecord.
		mCore.mListeners.fireEvent(EqEvents.MSG_LIST_REFRESH);		
	}

	/**
	 * 有新的未读消息时刷新通知
	 */
	public void doAfterAddNewUnreadMsg() {
		//刷新未读消息数量和通知栏
		mCore.mEQNotificationManager.refreshNotification(true);
	}


}
