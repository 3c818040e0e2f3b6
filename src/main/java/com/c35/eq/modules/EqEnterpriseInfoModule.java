/*
 * Holds the in-memory enterprise directory: branches, employees, branch membership, an
 * email-to-employee-id index and a name-to-pinyin map. getEnterpriseInfoFromDatabase fills the
 * maps from the local database, sets the prepared flag and fires an event. syncEnterpriseInfo then
 * sends the stored update times so the server can return changes. Both sync replies and update
 * notices go through updateEnterpriseInfo, which merges the changes into the maps, queues database
 * writes on mCore.service and fires a sync event. The lookup methods read the maps, and the
 * methods that change the user's profile, avatar or signature only send messages.
 */
package com.c35.eq.modules;

import android.util.Log;

import com.c35.eq.BaseConfig;
import com.c35.eq.EqEvents;
import com.c35.eq.entity.EQContactItem;
import com.c35.eq.entity.EQSearchItem;
import com.c35.eq.modules.EqRosterTree.StructTree;
import com.c35.eq.modules.db.DbHelper;
import com.c35.eq.server.internal.protobuf.Common.MessageType;
import com.c35.eq.server.internal.protobuf.EqProtocolFrame;
import com.c35.eq.server.internal.protobuf.RosterListProtocol.BranchInfoMessage;
import com.c35.eq.server.internal.protobuf.RosterListProtocol.BranchMemberInfoMessage;
import com.c35.eq.server.internal.protobuf.RosterListProtocol.EmployeeInfoMessage;
import com.c35.eq.server.internal.protobuf.RosterListProtocol.EnterpriseInfoListMessage;
import com.c35.eq.server.internal.protobuf.RosterListProtocol.ModifyUserAvatarMessage;
import com.c35.eq.server.internal.protobuf.RosterListProtocol.ModifyUserProfileMessage;
import com.c35.eq.server.internal.protobuf.RosterListProtocol.ModifyUserSignMessage;
import com.c35.eq.server.internal.protobuf.RosterListProtocol.SyncEnterpriseInfoMessage;
import com.c35.eq.server.internal.protobuf.RosterListProtocol.UserStatusType;
import com.c35.eq.utils.HanziToPinyinUtil;
import com.c35.eq.utils.OtherUtil;
import com.c35.eq.utils.SPUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class EqEnterpriseInfoModule {
    private final String TAG = EqEnterpriseInfoModule.class.getSimpleName();
    private final EqCore mCore;
    /**
     * Branches by branch id; replaced whole when loaded from the database, then merged into by
     * updates.
     */
    private ConcurrentHashMap<String, BranchInfoMessage> mBranchInfo = new ConcurrentHashMap<String, BranchInfoMessage>();// 机构信息
    private ConcurrentHashMap<String, EmployeeInfoMessage> mEmployeeInfo = new ConcurrentHashMap<String, EmployeeInfoMessage>();// 人员信息
    /**
     * A plain HashMap, so every read and write synchronizes on the map itself; it holds only
     * employees not flagged deleted.
     */
    private HashMap<String, String> mEmailToUidDict = new HashMap<String, String>();// email对应uid信息
    /**
     * Branch id to a map of employee id to membership; membership records flagged deleted are kept
     * and filtered out by the readers.
     */
    private ConcurrentHashMap<String, HashMap<String,BranchMemberInfoMessage>> mBranchMemberInfo = new ConcurrentHashMap<String, HashMap<String,BranchMemberInfoMessage>>(); // 各组成员信息

    /**
     * Name to pinyin, used when building contact items and when sorting branch members; it is
     * filled from the database and from each update.
     */
    private ConcurrentHashMap<String, String> mNameToPinyin = new ConcurrentHashMap<String, String>();


    /**
     * Set once the database load has run, even if no database was opened; getContactItems and
     * getStructItems return nothing until then.
     */
    public final AtomicBoolean mEnterpriseInfoPreparedFlag = new AtomicBoolean(false);

    public EqEnterpriseInfoModule(EqCore core) {
        this.mCore = core;
    }

    public void handleSyncEnterpriseInfoReplyMessage(EnterpriseInfoListMessage msg) {
    	updateEnterpriseInfo(msg);
        Log.i(TAG, "handleSyncEnterpriseInfoReplyMessage");
    }

    /**
     * A database helper is created only when none exists and a non-empty login account is saved.
     * Without one the maps keep their contents, but the flag is still set and the event still
     * fires.
     */
    public void getEnterpriseInfoFromDatabase() {
        String account = SPUtil.getString(BaseConfig.SP_LOGIN_ACCOUNT, "");
        Log.i(TAG, "login account is " + account);
        if(!account.equals("")) {
            final String dbName = OtherUtil.getDBNameByEmail(account) + ".db";

            if(mCore.mDbHelper == null) {
                mCore.mDbHelper = new DbHelper(dbName);
            }
        }

        if(mCore.mDbHelper != null) {
            // These maps are replaced by the database contents, while the email index is only
            // added to, so entries put there earlier stay.
            mBranchInfo = mCore.mDbHelper.getAllBranches();
            mEmployeeInfo = mCore.mDbHelper.getAllEmployees();
            synchronized (mEmailToUidDict) {
				for (EmployeeInfoMessage employeeInfo: mEmployeeInfo.values()) {
					if (!employeeInfo.getDeleteFlag()) {
						mEmailToUidDict.put(employeeInfo.getEmail(),
								employeeInfo.getEmployeeID());
					}
				}
			}
            mBranchMemberInfo = mCore.mDbHelper.getAllBranchMembers();
            mNameToPinyin = mCore.mDbHelper.getAllPinyins();
        }

        // Only the first call changes the flag; later calls leave it true.
        mEnterpriseInfoPreparedFlag.compareAndSet(false, true);  // check done
        mCore.mListeners.fireEvent(EqEvents.GET_DATA_FROM_DB);

    }

    /**
     * Empty until the directory is prepared. Otherwise each employee not flagged deleted becomes
     * an offline item carrying its pinyin, and the list is ordered by EQContactItem.compareTo.
     */
    public ArrayList<EQContactItem> getContactItems() {
        ArrayList<EQContactItem> contactItems = new ArrayList<EQContactItem>();
        if(mEnterpriseInfoPreparedFlag.get()) {
            for(EmployeeInfoMessage employeeInfo : mEmployeeInfo.values()) {
				if (!employeeInfo.getDeleteFlag()) {
					String pinyinName = mCore.mEnterpriseInfoModule
							.getPinYinByName(employeeInfo.getName());
					EQContactItem item = new EQContactItem(employeeInfo,
							UserStatusType.USER_STATUS_TYPE_OFFLINE,
							pinyinName);
					contactItems.add(item);
				}
            }
            Collections.sort(contactItems, new Comparator<EQContactItem>() {
                @Override
                public int compare(EQContactItem itemA, EQContactItem itemB) {
                    return itemA.compareTo(itemB);
                }
            });
            return contactItems;
        }
        else return contactItems;
    }


    /**
     * Returns null until prepared; the tree is built from the current branch map on each call.
     */
    public StructTree getStructItems() {
        if(mEnterpriseInfoPreparedFlag.get()) {
            return new StructTree(mCore, mBranchInfo);
        }
        else {
            return null;
        }
    }

    public BranchInfoMessage getBranchInfoById(String branchId) {
        return mBranchInfo.get(branchId);
    }

    /**
     * Returns null for a branch with no membership map, but an empty list when every member is
     * flagged deleted. Members are sorted by their names' pinyin, ignoring case.
     */
    public ArrayList<EmployeeInfoMessage> getEmployeeInfoMessageById(String branchId) {
        ArrayList<EmployeeInfoMessage> employeeInfos = new ArrayList<EmployeeInfoMessage>();

        HashMap<String, BranchMemberInfoMessage> branchMembers = mBranchMemberInfo.get(branchId);
        if(branchMembers != null) {
			for (BranchMemberInfoMessage tmpBranchMemberInfo : branchMembers
					.values()) {
				if (!tmpBranchMemberInfo.getDeleteFlag()) {
					employeeInfos.add(getEmployeeInfoByID(tmpBranchMemberInfo
							.getEmployeeID()));
				}
			}

            Collections.sort(employeeInfos, new Comparator<EmployeeInfoMessage>() {
                @Override
                public int compare(EmployeeInfoMessage lhs, EmployeeInfoMessage rhs) {
                    String leftString = mCore.mEnterpriseInfoModule.getPinYinByName(lhs.getName());
                    String rightString = mCore.mEnterpriseInfoModule.getPinYinByName(rhs.getName());
                    return leftString.compareToIgnoreCase(rightString);
                }
            });
            return employeeInfos;
        }
        else {
            return null;
        }
    }

    /**
     * Counts only memberships not flagged deleted; an unknown branch gives 0.
     */
    public int getEmployeeMemberSizeById(String branchId) {
        if(mBranchMemberInfo.get(branchId) != null) {
            HashMap<String, BranchMemberInfoMessage> branchInfos = mBranchMemberInfo.get(branchId);
            int i = 0;
            for(BranchMemberInfoMessage branchInfo : branchInfos.values()) {
                if(!branchInfo.getDeleteFlag()) {
                    i++;
                }
            }
            return i;
        }
        return 0;
    }

    public EmployeeInfoMessage getEmployeeInfoByID(String employeeID) {
        return mEmployeeInfo.get(employeeID);
    }

    /**
     * Two lookups: the email index, read under its lock, gives the id, which then selects the
     * employee; an unindexed email gives null.
     */
    public EmployeeInfoMessage getEmployeeInfoByEmail(String email) {
    	Log.i(TAG, email);
    	String employeeId;
    	synchronized (mEmailToUidDict) {
    		employeeId = mEmailToUidDict.get(email);
		}
    	
    	if (employeeId != null) {
    		return mEmployeeInfo.get(employeeId);
    	} else {
    		return null;
    	}    	
    }

    /**
     * Merges branches, then employees, then memberships. Each part updates the maps on the calling
     * thread first and queues a database write only when that part is non-empty, so readers see
     * new data before it is stored.
     */
    private void updateEnterpriseInfo(final EnterpriseInfoListMessage msg) {
        Log.i(TAG, "开始更新企业信息");
        // branch info
        for (int i = 0; i < msg.getBranchesCount(); i++) {
            BranchInfoMessage tmpBranch = msg.getBranches(i);
            mBranchInfo.put(tmpBranch.getBranchID(), tmpBranch);

        }

        if(msg.getBranchesCount() > 0) {
            // The task captures msg and writes its whole branch list.
            mCore.service.execute(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "开始写部门数据:" + msg.getBranchesCount());
                    mCore.mDbHelper.insertBranch(msg.getBranchesList());
                    Log.i(TAG, "完成写部门数据");
                }
            });
        }


        // Holds only this message's names, so the database write stores just the new pairs while
        // mNameToPinyin keeps collecting all of them.
        final HashMap<String, String> tmpNameToPinyins = new HashMap<String, String>();
        for (int i = 0; i < msg.getEmployeesCount(); i++) {
            EmployeeInfoMessage tmpEmployee = msg.getEmployees(i);
			String pinyin = HanziToPinyinUtil.toPinyin(tmpEmployee.getName());
            mNameToPinyin.put(tmpEmployee.getName(), pinyin);
            tmpNameToPinyins.put(tmpEmployee.getName(), pinyin);
            // Deleted employees are still stored by id; only the email index skips or drops them.
            mEmployeeInfo.put(tmpEmployee.getEmployeeID(), tmpEmployee);
            synchronized (mEmailToUidDict) {
				if (!tmpEmployee.getDeleteFlag()) {
					mEmailToUidDict.put(tmpEmployee.getEmail(),
							tmpEmployee.getEmployeeID());
				} else if (tmpEmployee.getEmployeeID().equals(mEmailToUidDict.get(tmpEmployee.getEmail()))) {
					mEmailToUidDict.remove(tmpEmployee.getEmail());
				}
			}
        }

        if(msg.getEmployeesCount() > 0) {
            mCore.service.execute(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "开始写人员数据:" + msg.getEmployeesCount());
                    mCore.mDbHelper.insertEmployee(msg.getEmployeesList());
                    mCore.mDbHelper.insertName2Pinyin(tmpNameToPinyins);
                    Log.i(TAG, "完成写人员数据");
                }
            });
        }

        // Each branch's membership map is created on first use; a later record for the same branch
        // and employee replaces the earlier one.
        for (int i = 0; i < msg.getMembersCount(); i++) {
            BranchMemberInfoMessage branchMember = msg.getMembers(i);
            if(!mBranchMemberInfo.containsKey(branchMember.getBranchID())) {
                mBranchMemberInfo.put(branchMember.getBranchID(), new HashMap<String, BranchMemberInfoMessage>());
            }
            mBranchMemberInfo.get(branchMember.getBranchID()).put(branchMember.getEmployeeID(), branchMember);
        }

        if(msg.getMembersCount() > 0) {
            mCore.service.execute(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "开始写成员数据:" + msg.getMembersCount());
                    mCore.mDbHelper.insertBranchMember(msg.getMembersList());
                    Log.i(TAG, "完成写成员数据");
                }
            });
        }


        Log.i(TAG, "完成更新企业信息");

        // Listeners get this message's employee list right after the writes are queued, which may
        // be before those writes finish.
        mCore.mListeners.fireEvent(EqEvents.SYNCHRONIZATION_ENTERPRISE_INFORMATION, msg.getEmployeesList());
    }

    public void handleUpdateEnterpriseInfoNoticeMessage(EnterpriseInfoListMessage msg) {
        Log.i(TAG, "handleUpdateEnterpriseInfoNoticeMessage");
        updateEnterpriseInfo(msg);
    }

    /**
     * Nothing is sent without a database helper; the three stored update times tell the server
     * where to start its changes.
     */
    public void syncEnterpriseInfo() {
		if (mCore.mDbHelper != null) {
			SyncEnterpriseInfoMessage.Builder builder = SyncEnterpriseInfoMessage.newBuilder();
			builder.setBranchLastUpdateTime(mCore.mDbHelper.getBranchLastUpdateTime());
			Log.i(TAG,"branch update time:"+ mCore.mDbHelper.getBranchLastUpdateTime());
			builder.setEmployeeLastUpdateTime(mCore.mDbHelper.getEmployeeLastUpdateTime());
			Log.i(TAG, "employee update time:"+mCore.mDbHelper.getEmployeeLastUpdateTime());
			builder.setBranchMemberLastUpdateTime(mCore.mDbHelper.getBranchMemberLastUpdateTime());
			Log.i(TAG, "branch member update time:"+mCore.mDbHelper.getBranchMemberLastUpdateTime());

			mCore.sendMessage(EqProtocolFrame.create(mCore.getRequestID(),
					MessageType.MESSAGE_TYPE_SYNC_ENTERPRISE_INFO_VALUE, builder.build()));
			Log.i(TAG, "send sync enterprise info....");
		}
    }

    /**
     * Only the fields copied below are sent; any other field of infoMsg is left out of the
     * request.
     */
    public void updateMyProfile(EmployeeInfoMessage infoMsg) {
        ModifyUserProfileMessage.Builder builder = ModifyUserProfileMessage.newBuilder();
        builder.setUAddress(infoMsg.getUAddress());
        builder.setUContactEmail(infoMsg.getUContactEmail());
        builder.setUFax(infoMsg.getUFax());
        builder.setUMobilePhone(infoMsg.getUMobilePhone());
        builder.setUPhone(infoMsg.getUPhone());
        builder.setUPosition(infoMsg.getUPosition());
        builder.setUPostcode(infoMsg.getUPostcode());
        builder.setURemark(infoMsg.getURemark());
        builder.setUSex(infoMsg.getUSex());

        mCore.sendMessage(EqProtocolFrame.create(mCore.getRequestID(), MessageType.MESSAGE_TYPE_MODIFY_USER_PROFILE_VALUE, builder.build()));
    }

    public void updateMyAvatar(String avatar) {
        ModifyUserAvatarMessage.Builder builder = ModifyUserAvatarMessage.newBuilder();
        builder.setUAvatar(avatar);

        mCore.sendMessage(EqProtocolFrame.create(mCore.getRequestID(), MessageType.MESSAGE_TYPE_MODIFY_USER_AVATAR_VALUE, builder.build()));
    }

    public void updateMySign(String userSign) {
        ModifyUserSignMessage.Builder builder = ModifyUserSignMessage.newBuilder();
        Log.i(TAG, userSign);
        builder.setUSign(userSign);

        mCore.sendMessage(EqProtocolFrame.create(mCore.getRequestID(), MessageType.MESSAGE_TYPE_MODIFY_USER_SIGN_VALUE, builder.build()));
    }

    /**
     * Read straight from the database, not from the membership map.
     */
    public ArrayList<String> getBranchIdByEmployeeId(String employeeID) {
	    Log.i(TAG, "BranchInfo:"+employeeID);
	    return mCore.mDbHelper.getBranchIdByEmployeeId(employeeID);
    }

    /**
     * Case-sensitive substring match on the name or on the part of the email before the first "@",
     * for employees not flagged deleted; for example, the key "an" matches the local part
     * "zhangan".
     */
    public List<EQSearchItem> searchFromLocal(String key) {
	    List<EQSearchItem> searchItems = new ArrayList<EQSearchItem>();
	    for (EmployeeInfoMessage employeeInfo: mEmployeeInfo.values()) {            
            if (!employeeInfo.getDeleteFlag()) {
            	String preEmail = employeeInfo.getEmail().substring(0,
						employeeInfo.getEmail().indexOf("@"));
            	if (employeeInfo.getName().contains(key)||preEmail.contains(key)) {
            		EQSearchItem mEQSearchItem = new EQSearchItem();
            		mEQSearchItem.setUserId(employeeInfo.getEmployeeID());
            		mEQSearchItem.setName(employeeInfo.getName());
            		mEQSearchItem.setAvatarId(employeeInfo.getUAvatar());
            		searchItems.add(mEQSearchItem);
				}
            	
			}
        }

        return searchItems;
    }

    /**
     * Gives null for a name never seen in an update or in the database.
     */
    public String getPinYinByName(String name) {
        return mNameToPinyin.get(name);
    }
}
