/*
 * Keeps a local SQLite copy of the company roster (branches, employees, branch membership),
 * one-to-one chat records, a recent-conversation summary list, a name-to-pinyin lookup, and
 * discussion groups with their members and messages. Roster batches arrive as protobuf messages
 * and are upserted in one transaction per batch. Reads rebuild protobuf messages or DTOs from
 * cursor rows, so the column names written by each insert method must match the ones read back.
 * Three in-memory high-water marks hold the newest roster last_update_time seen, and both the
 * batch inserts and the full reads raise them. Most public methods are synchronized on the
 * instance, so their database work runs one call at a time.
 */
package com.c35.eq.modules.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.c35.eq.EQApp;
import com.c35.eq.server.internal.protobuf.DiscussionGroupProtocol;
import com.c35.eq.server.internal.protobuf.RosterListProtocol;
import com.c35.eq.server.internal.protobuf.TextProtocol;
import com.c35.eq.utils.SQLiteHelper;
import com.google.protobuf.ByteString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 本地数据库操作
 */
public class DbHelper extends SQLiteHelper
{
	/**
	 * Log tag used by every catch block and by the progress messages.
	 */
	private final String TAG = DbHelper.class.getSimpleName();
	
	/**
	 * Table names are public constants. onUpgrade drops each one by name, so a new table has to be
	 * added to both onCreate and onUpgrade.
	 */
	public final static String BRANCH_INFO_TABLE = "branch_info";
	public final static String EMPLOYEE_INFO_TABLE = "employee_info";
	public final static String BRANCH_MEMBER_INFO_TABLE = "branch_member_info";
	public final static String CHAT_RECORD_TABLE = "chat_records";
	public final static String MSG_SUMMARY_TABLE = "msg_summary";
	public final static String NAME_TO_PINYIN_TABLE = "name_to_pinyin_tb";
	public final static String DISCUSSION_GROUP_INFO_TABLE = "discussion_group_info";
	public final static String DISCUSSION_GROUP_MEMBER_TABLE = "discussion_group_member";
	public final static String DISCUSSION_GROUP_MSG_TABLE = "discussion_group_msg";

	/**
	 * Passed to the parent helper as the schema version. Raising it makes onUpgrade run on an
	 * existing database, which drops every table and so discards all locally stored data.
	 */
	protected final static int VERSION = 16;
	
	// 记录部门信息最后更新时间
	private long mBranchLastUpdateTime = 0;
	// 记录员工信息最后更新时间
	private long mEmployeeLastUpdateTime = 0;
	// 记录部门成员最后更新时间
	private long mBranchMemberLastUpdateTime = 0;

	/**
	 * Opens against the application-wide context held by EQApp, with no cursor factory. Different
	 * dbName values give separate database files that share this same schema.
	 */
	public DbHelper(String dbName){
		super(EQApp.context,dbName,null,VERSION);
	}

	/**
	 * 创建表
	 */
	@Override
	public synchronized void onCreate(SQLiteDatabase db)
	{
		// 公司部门介绍表
		db.execSQL("CREATE TABLE IF NOT EXISTS " + BRANCH_INFO_TABLE + 
				" (branch_id char(32) NOT NULL,name varchar(255) NOT NULL,parent_id char(32), sort_id int(11),remark TEXT,last_update_time int64 DEFAULT 0,delete_flag tinyint(1) DEFAULT 0,branch_visibility_type int DEFAULT 0,member_visibility_type int DEFAULT 0,reserved1 varchar(200),reserved2 varchar(200),CONSTRAINT sqlite_autoindex_" + BRANCH_INFO_TABLE + " PRIMARY KEY (branch_id));");
		// Backs the "delete_flag = 0" filter in getAllBranches. Every statement here uses IF NOT
		// EXISTS, so running onCreate against tables that already exist leaves them unchanged.
		db.execSQL("CREATE INDEX IF NOT EXISTS " + BRANCH_INFO_TABLE + "_index_delete_flag ON " + BRANCH_INFO_TABLE + "(delete_flag);");
		
		// 公司员工信息表
		db.execSQL("CREATE TABLE IF NOT EXISTS " + EMPLOYEE_INFO_TABLE + 
				" (employee_id char(32) NOT NULL, email varchar(200) NOT NULL,name varchar(100), last_update_time int64 DEFAULT 0, delete_flag tinyint(1) DEFAULT 0, position varchar(100), sex tinyint, birthday varchar(50), contact_email varchar(200), mobile_phone varchar(50), phone varchar(50), address varchar(255), post_code varchar(50), fax varchar(50), remark varchar(200), admin_flag tinyint(1) DEFAULT 0, unick_name varchar(100),udepartment varchar(100),uposition varchar(100), usex tinyint, ubirthday varchar(50), ucontact_email varchar(200), umobile_phone varchar(50), uphone varchar(50), uaddress varchar(255), upost_code varchar(50), ufax varchar(50), uremark varchar(200), uavatar varchar(200), usign varchar(200), reserved1 varchar(200), reserved2 varchar(200), CONSTRAINT sqlite_autoindex_" + EMPLOYEE_INFO_TABLE + " PRIMARY KEY (employee_id));");
		// Backs the delete_flag filter in getAllEmployees. The employee_id primary key is what
		// CONFLICT_REPLACE in insertEmployee matches on.
		db.execSQL("CREATE INDEX IF NOT EXISTS " + EMPLOYEE_INFO_TABLE + "_index_delete_flag ON " + EMPLOYEE_INFO_TABLE + "(delete_flag);");
		
		// 部门->员工对应表
		db.execSQL("CREATE TABLE IF NOT EXISTS " + BRANCH_MEMBER_INFO_TABLE + 
				" (branch_id char(32) NOT NULL, employee_id char(32) NOT NULL, last_update_time int64 DEFAULT 0, delete_flag tinyint(1) DEFAULT 0, sort_id int(11), CONSTRAINT sqlite_autoindex_" + BRANCH_MEMBER_INFO_TABLE + " PRIMARY KEY (branch_id, employee_id));");
		// The composite key (branch_id, employee_id) allows one employee to belong to several
		// branches. This separate index serves getBranchIdByEmployeeId, which filters on
		// employee_id alone and so cannot use the key, because branch_id comes first in it.
		db.execSQL("CREATE INDEX IF NOT EXISTS " + BRANCH_MEMBER_INFO_TABLE + "_index_employee_id ON " + BRANCH_MEMBER_INFO_TABLE + "(employee_id);");
		// Backs the delete_flag filter in getAllBranchMembers.
		db.execSQL("CREATE INDEX IF NOT EXISTS " + BRANCH_MEMBER_INFO_TABLE + "_index_delete_flag ON " + BRANCH_MEMBER_INFO_TABLE + "(delete_flag);");
		
		//员工属性-聊天记录表
		db.execSQL("CREATE TABLE IF NOT EXISTS " + CHAT_RECORD_TABLE + 
				" (mid int,object_uid char(32) NOT NULL,src_uid char(32) NOT NULL,peer_tag varchar(50) NOT NULL,dst_uid char(32) NOT NULL,send_msg_time datetime,read_msg_time datetime,msg_type tinyint,msg_text TEXT,CONSTRAINT sqlite_autoindex_chat_record PRIMARY KEY (mid));");
		// Chat rows are keyed by mid alone. object_uid holds the conversation partner whichever
		// way the message went, so this index serves both the filter and the descending
		// send_msg_time sort in getTextMsgListWithSomeone.
		db.execSQL("CREATE INDEX IF NOT EXISTS chatrecords_index_objectuid_sendmsgtime on " + CHAT_RECORD_TABLE + "(object_uid,send_msg_time);");
		// Serves getMaxMidSendFromSomeone, which filters on src_uid and sorts by send_msg_time.
		db.execSQL("CREATE INDEX IF NOT EXISTS chatrecords_index_srcuid_sendmsgtime on " + CHAT_RECORD_TABLE + "(src_uid,send_msg_time);");
		
		//消息记录表
		db.execSQL("CREATE TABLE IF NOT EXISTS " + MSG_SUMMARY_TABLE + 
				" (source_type tinyint, source_id char(32) NOT NULL,last_speaker_id char(32) NOT NULL, last_update_time int64 DEFAULT 0, unread_msg_num int(11), last_msg_text TEXT, reserved1 varchar(200), reserved2 varchar(200), CONSTRAINT sqlite_autoindex_" + MSG_SUMMARY_TABLE + " PRIMARY KEY (source_type, source_id));");
		// The key (source_type, source_id) gives one summary row per conversation. This index
		// serves the newest-first ordering in getLatestMsgSummaryList.
		db.execSQL("CREATE INDEX IF NOT EXISTS msg_summary_index_last_update_time on " + MSG_SUMMARY_TABLE + "(last_update_time);");
		
		//姓名-Pinyin转换表
		String name2pinyin_tb = "CREATE TABLE IF NOT EXISTS " + NAME_TO_PINYIN_TABLE + " (name varchar(100), pinyin varchar(100), PRIMARY KEY (name));";
		// name is the primary key, so each name maps to at most one pinyin, and a later insert for
		// the same name replaces the earlier one.
		db.execSQL(name2pinyin_tb);
		
		//讨论组表
		db.execSQL("CREATE TABLE IF NOT EXISTS " + DISCUSSION_GROUP_INFO_TABLE + 
				" (gid int NOT NULL, groupDesc varchar(500),creator varchar(200), admin varchar(200), memberCnt int DEFAULT 0,remindType int,logo BLOB, reserved varchar(200), CONSTRAINT sqlite_autoindex_" + DISCUSSION_GROUP_INFO_TABLE + " PRIMARY KEY (gid));");
		
		//讨论组成员表
		db.execSQL("CREATE TABLE IF NOT EXISTS " + DISCUSSION_GROUP_MEMBER_TABLE + 
				" (gid int NOT NULL, memberEmail varchar(200) NOT NULL,role int, reserved varchar(200), nickname varchar(255), CONSTRAINT sqlite_autoindex_" + DISCUSSION_GROUP_MEMBER_TABLE + " PRIMARY KEY (gid, memberEmail));");
		
		//讨论组消息表
		db.execSQL("CREATE TABLE IF NOT EXISTS " + DISCUSSION_GROUP_MSG_TABLE + 
				" (mid int NOT NULL, gid int NOT NULL, msgTime int64 DEFAULT 0,type int NOT NULL, email varchar(200), content TEXT,reserved1 varchar(200), CONSTRAINT sqlite_autoindex_" + DISCUSSION_GROUP_MSG_TABLE + " PRIMARY KEY (mid));");
		// Group messages are keyed by mid alone, not by (gid, mid), so a mid identifies a single
		// row across all groups. The (gid, msgTime) index serves the per-group, newest-first
		// query.
		db.execSQL("CREATE INDEX IF NOT EXISTS " + DISCUSSION_GROUP_MSG_TABLE + "_index_gid_msgtime on " + DISCUSSION_GROUP_MSG_TABLE + "(gid, msgTime);");
	}

	/**
	 * 升级表
	 */
	@Override
	public synchronized void onUpgrade(SQLiteDatabase db,int oldVersion,int newVersion)
	{
		//每次更新版本都删除所有表，再重新创建
		
		db.execSQL("DROP TABLE if exists " + BRANCH_INFO_TABLE);
		// Neither version argument is read. Whatever the old version was, every table is dropped,
		// so chat history, summaries and the cached roster must all be fetched again.
		db.execSQL("DROP TABLE if exists " + EMPLOYEE_INFO_TABLE);
		db.execSQL("DROP TABLE if exists " + BRANCH_MEMBER_INFO_TABLE);
		db.execSQL("DROP TABLE if exists " + CHAT_RECORD_TABLE);
		db.execSQL("DROP TABLE if exists " + MSG_SUMMARY_TABLE);
		db.execSQL("DROP TABLE if exists " + NAME_TO_PINYIN_TABLE);
		db.execSQL("DROP TABLE if exists " + DISCUSSION_GROUP_INFO_TABLE);
		db.execSQL("DROP TABLE if exists " + DISCUSSION_GROUP_MEMBER_TABLE);
		db.execSQL("DROP TABLE if exists " + DISCUSSION_GROUP_MSG_TABLE);
		
		// The schema is rebuilt through onCreate so it is defined in one place. Dropping a SQLite
		// table also drops its indexes, so onCreate recreates them all.
		onCreate(db);
	}
	
	/**
	 * 批量插入name->pinyin接转换表
	 */
	public synchronized void insertName2Pinyin(HashMap<String,String> pinyinStrings)
	{
		// Each call opens a writable handle and closes it in finally. The next batch therefore
		// reopens the database through getWritableDatabase.
		SQLiteDatabase db = getWritableDatabase();
		try
		{
			// One transaction covers the whole map, so a failure partway through rolls back every
			// row of this batch.
			db.beginTransaction();
			
			// Keys are walked and each value is looked up by its key. A null value is written as a
			// null pinyin, since that column has no NOT NULL rule.
			Iterator<String> iter = pinyinStrings.keySet().iterator();
			while(iter.hasNext())
			{
				ContentValues initialValues = new ContentValues();
				
				//姓名
				String name = iter.next();
				initialValues.put("name", name);
				
				//拼音
				initialValues.put("pinyin", pinyinStrings.get(name));
				// A name that is already stored has its row replaced. Calling with the same name
				// and a new pinyin therefore leaves only the new pinyin.
				db.insertWithOnConflict(NAME_TO_PINYIN_TABLE, null, initialValues, SQLiteDatabase.CONFLICT_REPLACE);
			}
			
			// Reached only if no insert threw. endTransaction below commits only when this mark is
			// set; otherwise it rolls back.
			db.setTransactionSuccessful();
		}
		catch(Exception e)
		{
			// The error is only logged. The caller gets no return value or exception telling it
			// the batch failed.
			Log.e(TAG, e.toString());
		}
		finally
		{
			// Commits when the transaction was marked successful, otherwise rolls the batch back.
			// This runs in finally so the transaction is ended on every path.
			db.endTransaction();
			if (db != null) 
			{
				db.close();
			}
		}
	}
	
	/**
	 * 查询所有的拼音
	 */
	public synchronized ConcurrentHashMap<String,String> getAllPinyins()
	{
		//从数据库表name_to_pinyin_tb中查出所有name和pinyin的对应
		Cursor cursor = null;		
		// Stays null if the query throws before the map is built, so callers can receive null.
		ConcurrentHashMap<String,String> pinyinString = null;
		try 
		{			
			// Uses the parent helper's single-argument query, and every row of its cursor is read
			// below.
			cursor = query(NAME_TO_PINYIN_TABLE);
    	
			// The initial capacity is the row count, because each row becomes exactly one entry.
			pinyinString = new ConcurrentHashMap<String, String>(cursor.getCount());
			// Column indexes are looked up once, outside the loop, and reused for every row.
			int nName = cursor.getColumnIndex("name");
			int nPinyin = cursor.getColumnIndex("pinyin"); 
			
			while (cursor.moveToNext()) 
			{
				String name = cursor.getString(nName);
				String pinyin = cursor.getString(nPinyin);
				// ConcurrentHashMap rejects null keys and values. A row with a null name or pinyin
				// therefore throws here, the catch ends the loop, and the map keeps only the rows
				// read before it.
				pinyinString.put(name, pinyin);				
	        } 		 	   
        }
		catch(Exception e) 
		{
            Log.e(TAG, e.toString());
        } 
		finally 
		{
            if (cursor != null) 
            	cursor.close();
        }
		// Returns the full map, a partial map after an error, or null if the query failed.
		return pinyinString;
	}
	
	/**
	 * 批量插入员工信息
	 */
	public synchronized void insertEmployee(List<RosterListProtocol.EmployeeInfoMessage> employeeInfos)
	{
		// Follows the same open, transaction, commit-or-rollback and close pattern as
		// insertName2Pinyin.
		SQLiteDatabase db = getWritableDatabase();
		try
		{
			db.beginTransaction();
			// Each message becomes one upserted row.
			for(RosterListProtocol.EmployeeInfoMessage employeeInfo : employeeInfos)	
			{
				// sex is stored as the enum's number, but usex is stored as the enum's name
				// through toString. getAllEmployees reads them back with the matching valueOf(int)
				// and valueOf(String), so changing one side means changing the other.
				ContentValues initialValues = new ContentValues();
				
				// 公司员工ID
				initialValues.put("employee_id", 
						employeeInfo.getEmployeeID());
	
				// 公司员工Email
				initialValues.put("email", 
						employeeInfo.getEmail());
				
				// 公司员工姓名
				initialValues.put("name", 
						employeeInfo.getName());
				
				// 员工信息最后更新时间
				initialValues.put("last_update_time", 
						employeeInfo.getLastUpdateTime());
				
				// 员工信息删除标识符,1：已删除，0：未删除
				initialValues.put("delete_flag", 
						employeeInfo.getDeleteFlag());
				
				// 公司员工职位
				initialValues.put("position", 
						employeeInfo.getPosition());
				
				// 公司员工性别
				initialValues.put("sex", 
						employeeInfo.getSex().getNumber());
				
				// 员工生日
				initialValues.put("birthday", 
						employeeInfo.getBirthday());
				
				// 员工联系邮箱
				initialValues.put("contact_email", 
						employeeInfo.getContactEmail());
				
				// 员工手机号
				initialValues.put("mobile_phone", 
						employeeInfo.getMobilePhone());
				
				// 员工座机号
				initialValues.put("phone", 
						employeeInfo.getPhone());
				
				// 员工住址
				initialValues.put("address", 
						employeeInfo.getAddress());
				
				// 员工邮编
				initialValues.put("post_code", 
						employeeInfo.getPostcode());
				
				// 员工Fax号
				initialValues.put("fax", 
						employeeInfo.getFax());
				
				// 员工备注信息
				initialValues.put("remark", 
						employeeInfo.getRemark());
				
				// 管理员标识符
				initialValues.put("admin_flag", 
						employeeInfo.getAdminFlag());
				
				// 公司员工自定义昵称
				initialValues.put("unick_name", 
						employeeInfo.getUNickname());
				
				// 公司员工自定义部门
				initialValues.put("udepartment", 
						employeeInfo.getUDepartment());
				
				// 公司员工自定义职位
				initialValues.put("uposition", 
						employeeInfo.getUPosition());
				
				// 公司员工自定义性别
				initialValues.put("usex", 
						employeeInfo.getUSex().toString());
				
				// 员工自定义生日
				initialValues.put("ubirthday", 
						employeeInfo.getUBirthday());
				
				// 员工自定义联系邮箱
				initialValues.put("ucontact_email", 
						employeeInfo.getUContactEmail());
				
				// 员工自定义手机号
				initialValues.put("umobile_phone", 
						employeeInfo.getUMobilePhone());
				
				// 员工自定义座机号
				initialValues.put("uphone", 
						employeeInfo.getUPhone());
				
				// 员工自定义住址
				initialValues.put("uaddress", 
						employeeInfo.getUAddress());
				
				// 员工自定义邮编
				initialValues.put("upost_code", 
						employeeInfo.getUPostcode());
				
				// 员工自定义Fax号
				initialValues.put("ufax", 
						employeeInfo.getUFax());
				
				// 员工自定义备注信息
				initialValues.put("uremark", 
						employeeInfo.getURemark());
				
				// 公司员工自定义Avatar
				initialValues.put("uavatar", 
						employeeInfo.getUAvatar());
				
				// 用户自定义个性签名
				initialValues.put("usign", 
						employeeInfo.getUSign());
	
				// SQLite REPLACE deletes the old row and inserts a new one. Columns not set here
				// (reserved1, reserved2) therefore return to null on every update of an employee.
				db.insertWithOnConflict(EMPLOYEE_INFO_TABLE, null, initialValues, SQLiteDatabase.CONFLICT_REPLACE);
				
				// Keeps the largest update time seen. Example: the mark is 200 and the batch holds
				// times 100, 250 and 180; it ends at 250. The mark is raised row by row inside the
				// transaction.
				if (employeeInfo.getLastUpdateTime() > mEmployeeLastUpdateTime)
				{
					mEmployeeLastUpdateTime = employeeInfo.getLastUpdateTime();
				}
			}
			// Marks the whole batch for commit once every row has been written.
			db.setTransactionSuccessful();
		}
		catch(Exception e)
		{
			// Logged only; endTransaction in finally then rolls the batch back.
			Log.e(TAG, e.toString());
		}
		finally
		{
			// Commits or rolls back, then the handle is closed.
			db.endTransaction();
			if (db != null) 
			{
				db.close();
			}
		}
	}

	/**
	 * 批量插入部门信息
	 */
	public synchronized void insertBranch(List<RosterListProtocol.BranchInfoMessage> branchInfos)
	{
		// Same open, transaction and close pattern as insertEmployee.
		SQLiteDatabase db = getWritableDatabase();
		try
		{
			// All branches in the list are committed or rolled back together.
			db.beginTransaction();
			// Each message becomes one upserted row keyed by branch_id.
			for(RosterListProtocol.BranchInfoMessage branchInfo : branchInfos)	
			{
				// Both visibility enums are stored as numbers, and getAllBranches turns them back
				// with valueOf(int).
				ContentValues initialValues = new ContentValues();
				
				// 部门ID
				initialValues.put("branch_id", 
						branchInfo.getBranchID());
	
				// 部门名称
				initialValues.put("name", 
						branchInfo.getName());
				
				// 部门父ID
				initialValues.put("parent_id", 
						branchInfo.getParentID());
				
				// 部门排序ID
				initialValues.put("sort_id", 
						branchInfo.getSortid());
				
				// 部门备注
				initialValues.put("remark", 
						branchInfo.getRemark());
				
				// 部门最后更新时间
				initialValues.put("last_update_time", 
						branchInfo.getLastUpdateTime());
				
				// 部门删除标识符,1：已删除，0：未删除
				initialValues.put("delete_flag", 
						branchInfo.getDeleteFlag());
				
				// 部门可见性类型
				initialValues.put("branch_visibility_type", 
						branchInfo.getBranchVisibilityType().getNumber());
				
				// 成员可见性类型
				initialValues.put("member_visibility_type", 
						branchInfo.getMemberVisibilityType().getNumber());
				
				// Replaces any row with the same branch_id. The reserved columns, which are not
				// set here, are reset to null.
				db.insertWithOnConflict(BRANCH_INFO_TABLE, null, initialValues, SQLiteDatabase.CONFLICT_REPLACE);
				
				// Raises mBranchLastUpdateTime to the newest branch time in the batch, the same
				// way insertEmployee raises its mark.
				if (branchInfo.getLastUpdateTime() > mBranchLastUpdateTime)
				{
					mBranchLastUpdateTime = branchInfo.getLastUpdateTime();
				}
			}

			// Reached only when every row was written without an exception.
			db.setTransactionSuccessful();
		}
		catch(Exception e)
		{
			// Logged only; the transaction is rolled back in finally.
			Log.e(TAG, e.toString());
		}
		finally
		{
			// Ends the transaction, then closes the handle.
			db.endTransaction();
			if (db != null) 
			{
				db.close();
			}
		}
	}

	/**
	 * 批量插入部门成员信息
	 */
	public synchronized void insertBranchMember(List<RosterListProtocol.BranchMemberInfoMessage> branchMemberInfos)
	{
		// Same transaction pattern as insertBranch, applied to membership rows.
		SQLiteDatabase db = getWritableDatabase();
		try
		{
			// All membership rows in the list are committed or rolled back together.
			db.beginTransaction();
			
			// Each message becomes one row in the branch-to-employee table.
			for(RosterListProtocol.BranchMemberInfoMessage branchMemberInfo : branchMemberInfos)	
			{
				// Only the five schema columns are set, and the membership is identified by the
				// pair of ids.
				ContentValues initialValues = new ContentValues();
				
				// 部门ID
				initialValues.put("branch_id", 
						branchMemberInfo.getBranchID());
	
				// 员工ID
				initialValues.put("employee_id", 
						branchMemberInfo.getEmployeeID());
				
				// 部门成员最后更新时间
				initialValues.put("last_update_time", 
						branchMemberInfo.getLastUpdateTime());
				
				// 部门成员删除标识符,1：已删除，0：未删除
				initialValues.put("delete_flag", 
						branchMemberInfo.getDeleteFlag());
				
				// 部门成员排序ID
				initialValues.put("sort_id", 
						branchMemberInfo.getSortid());
	
				// Replacement matches on the (branch_id, employee_id) pair. The same employee in
				// another branch stays a separate row and is not overwritten.
				db.insertWithOnConflict(BRANCH_MEMBER_INFO_TABLE, null, initialValues, SQLiteDatabase.CONFLICT_REPLACE);
				
				// Raises mBranchMemberLastUpdateTime to the newest membership time in the batch.
				if (branchMemberInfo.getLastUpdateTime() > mBranchMemberLastUpdateTime)
				{
					mBranchMemberLastUpdateTime = branchMemberInfo.getLastUpdateTime();
				}
			}
			// Marks the batch for commit once every row has been written.
			db.setTransactionSuccessful();
		}
		catch(Exception e)
		{
			// Logged only; the batch is rolled back.
			Log.e(TAG, e.toString());
		}
		finally
		{
			// Ends the transaction, then closes the handle.
			db.endTransaction();
			if (db != null) 
			{
				db.close();
			}
		}
	}
	
	/**
	 * 插入一条聊天记录
	 * @param sendFromMeFlag -- 当前员工发送的消息
	 */
	public synchronized void insertTextMsgRecord(TextProtocol.TextMsgMessage msg, boolean sendFromMeFlag)
	{
		// Writes a single row without an explicit transaction, through the parent helper's
		// insertOrReplace.
		ContentValues initialValues = new ContentValues();
			
		// 消息编号
		initialValues.put("mid", 
				msg.getMid());

		// ObjectUid为消息对端
		if (sendFromMeFlag)
		{	
			// For an outgoing message the partner is the destination. Example: A sends to B, so
			// object_uid is B.
			initialValues.put("object_uid", 
					msg.getDstUid());
		}
		else
		{
			// For an incoming message the partner is the sender. Example: B sends to A, so
			// object_uid is again B, and both directions are filed under B.
			initialValues.put("object_uid", 
					msg.getSrcUid());
		}

		// 消息源ID
		initialValues.put("src_uid", 
				msg.getSrcUid());
		
		// 双人聊天标签
		initialValues.put("peer_tag", 
				msg.getPeerTag());
		
		// 消息目的ID
		initialValues.put("dst_uid", 
				msg.getDstUid());
		
		// 消息发送时间
		initialValues.put("send_msg_time", 
				msg.getSendMsgTime());
		
		// 消息读取时间
		initialValues.put("read_msg_time", 
				msg.getReadMsgTime());
		
		// 消息类型
		initialValues.put("msg_type", 
				msg.getType().getNumber());
		
		// 消息正文
		initialValues.put("msg_text", 
				msg.getText().toByteArray());
		
		// mid is the table's primary key, so the table holds at most one row per message number.
		insertOrReplace(CHAT_RECORD_TABLE, initialValues);
	}

	/**
	 * 获取所有员工信息
	 * @return 所有员工信息
	 */
	public synchronized ConcurrentHashMap<String, RosterListProtocol.EmployeeInfoMessage> getAllEmployees()
	{
		// Paired with the "stop" log in finally, which runs even when reading fails.
		Log.i(TAG, "get employees start");
		Cursor cursor = null;
		ConcurrentHashMap<String, RosterListProtocol.EmployeeInfoMessage> employeeInfos = null;
		try {
						    	
			// Only rows with delete_flag 0 are read, so employees marked deleted never appear in
			// the result.
			cursor = query(EMPLOYEE_INFO_TABLE, null, "delete_flag = 0", null);
			
			// Sized to the row count, because each row becomes one entry.
			employeeInfos = new ConcurrentHashMap<String, RosterListProtocol.EmployeeInfoMessage>(cursor.getCount());
			
			// Column indexes are resolved once, before the loop.
			int nEmployeeid = cursor.getColumnIndex("employee_id");
        	int nEmail = cursor.getColumnIndex("email");
        	int nName = cursor.getColumnIndex("name");
        	int nLastUpdateTime = cursor.getColumnIndex("last_update_time");
        	int nDeleteFlag = cursor.getColumnIndex("delete_flag");
        	int nPosition = cursor.getColumnIndex("position");
        	int nSex = cursor.getColumnIndex("sex");
        	int nBirthday = cursor.getColumnIndex("birthday");
        	int nContactEmail = cursor.getColumnIndex("contact_email");
        	int nMobilePhone = cursor.getColumnIndex("mobile_phone");
        	int nPhone = cursor.getColumnIndex("phone");
        	int nAddress = cursor.getColumnIndex("address");
        	int nPostcode = cursor.getColumnIndex("post_code");
        	int nFax = cursor.getColumnIndex("fax");
        	int nRemark = cursor.getColumnIndex("remark");
        	int nAdminFlag = cursor.getColumnIndex("admin_flag");
        	int nUNickname = cursor.getColumnIndex("unick_name");
        	int nUDepartment = cursor.getColumnIndex("udepartment");
        	int nUPosition = cursor.getColumnIndex("uposition");
        	int nUSex = cursor.getColumnIndex("usex");
        	int nUBirthday = cursor.getColumnIndex("ubirthday");
        	int nUContactEmail = cursor.getColumnIndex("ucontact_email");
        	int nUMobilePhone = cursor.getColumnIndex("umobile_phone");
        	int nUPhone = cursor.getColumnIndex("uphone");
        	int nUAddress = cursor.getColumnIndex("uaddress");
        	int nUPostcode = cursor.getColumnIndex("upost_code");
        	int nUFax = cursor.getColumnIndex("ufax");
        	int nURemark = cursor.getColumnIndex("uremark");
        	int nUAvatar = cursor.getColumnIndex("uavatar");
        	int nUSign = cursor.getColumnIndex("usign");
        	
        	// Each row is rebuilt into an immutable EmployeeInfoMessage through its builder.
        	while (cursor.moveToNext()) 
        	{
        		RosterListProtocol.EmployeeInfoMessage.Builder builder = RosterListProtocol.EmployeeInfoMessage.newBuilder();
        		
        		// 员工ID
        		String employeeid = cursor.getString(nEmployeeid);
        		// The id is kept in a local because it is also used as the map key below.
        		builder.setEmployeeID(employeeid);
        		
        		// 员工Email
        		builder.setEmail(cursor.getString(nEmail));
        		
        		// 员工姓名
        		builder.setName(cursor.getString(nName));
        		
        		// 员工最后更新时间
        		long updatetime = cursor.getLong(nLastUpdateTime);
        		// Kept in a local so the high-water check below can use it.
        		builder.setLastUpdateTime(updatetime);
        		
        		// 对应员工信息删除标志符,1：已经删除，0：未删除
        		builder.setDeleteFlag(Boolean.getBoolean(cursor.getString(nDeleteFlag)));
        		
        		// 员工职位
        		builder.setPosition(cursor.getString(nPosition));
        		
        		// 员工性别
        		builder.setSex(RosterListProtocol.SexType.valueOf(cursor.getInt(nSex)));
        		
        		// 员工生日
        		builder.setBirthday(cursor.getString(nBirthday));
        		
        		// 员工联系邮箱
        		builder.setContactEmail(cursor.getString(nContactEmail));
        		
        		// 员工手机号码
        		builder.setMobilePhone(cursor.getString(nMobilePhone));
        		
        		// 员工座机号码
        		builder.setPhone(cursor.getString(nPhone));
        		
        		// 员工地址
        		builder.setAddress(cursor.getString(nAddress));
        		
        		// 员工邮编
        		builder.setPostcode(cursor.getString(nPostcode));
        		
        		// 员工FAX号码
        		builder.setFax(cursor.getString(nFax));
        		
        		// 员工备注信息
        		builder.setRemark(cursor.getString(nRemark));
        		
        		// 管理员标识符，按整数存储
        		builder.setAdminFlag(cursor.getInt(nAdminFlag) != 0);
        		
        		// 员工自定义昵称
        		builder.setUNickname(cursor.getString(nUNickname));
        		
        		// 员工自定义部门
        		builder.setUDepartment(cursor.getString(nUDepartment));
        		
        		// 员工自定义职位
        		builder.setUPosition(cursor.getString(nUPosition));
        		
        		// 员工自定义性别
        		builder.setUSex(RosterListProtocol.SexType.valueOf(cursor.getString(nUSex)));
        		
        		// 员工自定义生日
        		builder.setUBirthday(cursor.getString(nUBirthday));
        		
        		// 员工自定义联系邮箱
        		builder.setUContactEmail(cursor.getString(nUContactEmail));
        		
        		// 员工自定义手机号码
        		builder.setUMobilePhone(cursor.getString(nUMobilePhone));
        		
        		// 员工自定义座机号码
        		builder.setUPhone(cursor.getString(nUPhone));
        		
        		// 员工自定义地址
        		builder.setUAddress(cursor.getString(nUAddress));
        		
        		// 员工自定义邮编
        		builder.setUPostcode(cursor.getString(nUPostcode));
        		
        		// 员工自定义FAX
        		builder.setUFax(cursor.getString(nUFax));
        		
        		// 员工自定义备注
        		builder.setURemark(cursor.getString(nURemark));
        		
        		// 员工自定义头像
        		builder.setUAvatar(cursor.getString(nUAvatar));
        		
        		// 用户自定义个性签名
        		builder.setUSign(cursor.getString(nUSign));
        		
        		// Reading also raises the mark. After a full load it equals the newest stored row;
        		// for example, rows with times 120 and 300 and a mark of 0 leave it at 300.
        		if (updatetime > mEmployeeLastUpdateTime)
        		{
        			mEmployeeLastUpdateTime = updatetime;
        		}
        		
        		// Keyed by employee_id. That column is the primary key, so no entry overwrites
        		// another.
        		employeeInfos.put(employeeid, builder.build());		
        	 } 		 	   
        } catch(Exception e) {
            // On error the map is returned partly filled, or as null if the query itself failed.
            Log.e(TAG, e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // Runs on every path, after the cursor has been closed.
            Log.i(TAG, "get employees stop");
        }			        
				
		return employeeInfos;
	}
	
	/**
	 * 获取所有部门信息
	 * @return 所有部门信息
	 */
	public synchronized ConcurrentHashMap<String, RosterListProtocol.BranchInfoMessage> getAllBranches()
	{
		Cursor cursor = null;
		ConcurrentHashMap<String, RosterListProtocol.BranchInfoMessage> branchInfos = null;
		try {
						    	
			// Reads only branches with delete_flag 0.
			cursor = query(BRANCH_INFO_TABLE, null, "delete_flag = 0", null);
			
			// One entry per row, so the row count is used as the capacity.
			branchInfos = new ConcurrentHashMap<String, RosterListProtocol.BranchInfoMessage>(cursor.getCount());
			
			int nBranchid = cursor.getColumnIndex("branch_id");
        	int nName = cursor.getColumnIndex("name");
        	int nParentID = cursor.getColumnIndex("parent_id");
        	int nSortID = cursor.getColumnIndex("sort_id");
        	int nRemark = cursor.getColumnIndex("remark");
        	int nLastUpdateTime = cursor.getColumnIndex("last_update_time");
        	int nDeleteFlag = cursor.getColumnIndex("delete_flag");
        	int nBranchVisibilityType = cursor.getColumnIndex("branch_visibility_type");
        	int nMemberVisibilityType = cursor.getColumnIndex("member_visibility_type");
        	
        	while (cursor.moveToNext()) 
        	{
        		RosterListProtocol.BranchInfoMessage.Builder builder = RosterListProtocol.BranchInfoMessage.newBuilder();
        		
        		// 部门ID
        		String branchid = cursor.getString(nBranchid);
        		// The branch id also serves as the map key below.
        		builder.setBranchID(branchid);
        		
        		// 部门Name
        		builder.setName(cursor.getString(nName));
        		
        		// 部门父ID
        		builder.setParentID(cursor.getString(nParentID));
        		
        		// 部门排序ID
        		builder.setSortid(cursor.getInt(nSortID));
        		
        		// 部门备注
        		builder.setRemark(cursor.getString(nRemark));
        		
        		// 部门最后更新信息
        		long lastupdatetime = cursor.getLong(nLastUpdateTime);
        		// Kept in a local for the high-water check.
        		builder.setLastUpdateTime(lastupdatetime);
        		
        		// 对应部门信息删除标志符,1：已经删除，0：未删除
        		builder.setDeleteFlag(Boolean.getBoolean(cursor.getString(nDeleteFlag)));
        		
        		// 部门可见性类型
        		builder.setBranchVisibilityType(RosterListProtocol.BranchVisibilityType.valueOf(cursor.getInt(nBranchVisibilityType)));
        		
        		// 部门成员可见性类型
        		builder.setMemberVisibilityType(RosterListProtocol.MemberVisibilityType.valueOf(cursor.getInt(nMemberVisibilityType)));
        		
        		// Raises mBranchLastUpdateTime from stored data, so a fresh instance learns the
        		// newest branch time after one full read.
        		if (lastupdatetime > mBranchLastUpdateTime)
        		{
        			mBranchLastUpdateTime = lastupdatetime;
        		}
        		
        		// Keyed by branch_id, the table's primary key, so keys are unique.
        		branchInfos.put(branchid, builder.build());		
        	} 		 	   
        } catch(Exception e) {
            // On error the map is returned partly filled, or null if the query failed.
            Log.e(TAG, e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }			        
				
		// Returns the branch map built above.
		return branchInfos;
	}

	/**
	 * 获取所有部门员工对应信息
	 * @return 所有部门员工对应信息
	 */
	public synchronized ConcurrentHashMap<String, HashMap<String, RosterListProtocol.BranchMemberInfoMessage>> getAllBranchMembers()
	{
		Cursor cursor = null;
		ConcurrentHashMap<String, HashMap<String, RosterListProtocol.BranchMemberInfoMessage>> branchMembers = null;
		try
		{
			// Reads only memberships with delete_flag 0.
			cursor = query(BRANCH_MEMBER_INFO_TABLE, null, "delete_flag = 0", null);
			
			// The outer map holds one entry per branch, so the row count is only an upper bound on
			// its size.
			branchMembers = new ConcurrentHashMap<String, 
					HashMap<String, RosterListProtocol.BranchMemberInfoMessage>>(cursor.getCount());
			
			int nBranchid = cursor.getColumnIndex("branch_id");
			int nEmployeeid = cursor.getColumnIndex("employee_id");
			int nLastupdatetime = cursor.getColumnIndex("last_update_time");
			int nDeleteFlag = cursor.getColumnIndex("delete_flag");
			int nSortid = cursor.getColumnIndex("sort_id");
			
			// Each row gives one membership message, which is then grouped under its branch.
			while (cursor.moveToNext())
			{
				RosterListProtocol.BranchMemberInfoMessage.Builder builder = 
						RosterListProtocol.BranchMemberInfoMessage.newBuilder();
				
				// Both ids are kept in locals because they serve as the two nested map keys.
				String branchid = cursor.getString(nBranchid);
				String employeeid = cursor.getString(nEmployeeid);
				
				builder.setEmployeeID(employeeid);
				builder.setBranchID(branchid);
				
				long lastupdatetime = cursor.getLong(nLastupdatetime);
				builder.setLastUpdateTime(lastupdatetime);
				builder.setDeleteFlag(Boolean.getBoolean(cursor.getString(nDeleteFlag)));
				builder.setSortid(cursor.getInt(nSortid));
				
				// Raises mBranchMemberLastUpdateTime from stored data.
				if (lastupdatetime > mBranchMemberLastUpdateTime)
				{
					mBranchMemberLastUpdateTime = lastupdatetime;
				}

				// Groups rows by branch, then by employee. Example: rows (B1,E1), (B1,E2), (B2,E1)
				// give {B1:{E1,E2}, B2:{E1}}.
				if (branchMembers.containsKey(branchid))
				{
					// Adds to the existing inner map for a branch already seen.
					branchMembers.get(branchid).put(employeeid, builder.build());
				}
				else
				{
					// The first row for a branch creates its inner map.
					HashMap<String, RosterListProtocol.BranchMemberInfoMessage> branchMemberInfo = new HashMap<String, 
							RosterListProtocol.BranchMemberInfoMessage>();
					branchMemberInfo.put(employeeid, builder.build());
					// The new inner map is registered under its branch id.
					branchMembers.put(branchid, branchMemberInfo);
				}
			}
		}
		catch(Exception e) 
		{
            Log.e(TAG, e.toString());
            // On any error this method returns null and discards the rows already read, whereas
            // the other full reads return what they have.
            return null;
        } 
		finally 
		{
            if (cursor != null)
            {
                cursor.close();
            }
        }
		
		// Returns the nested map built above.
		return branchMembers;
	}

	/**
	 * 根据员工ID获取员工所在部门对应ID
	 * @param employeeID--员工ID
	 * @return branch ID
	 */
	public ArrayList<String> getBranchIdByEmployeeId(String employeeID)
	{
		// Returned as is when nothing matches or the query fails, so the result is never null.
		ArrayList<String> branchIds = new ArrayList<String>();	
		
		Cursor cursor = null;
		
		// The id is escaped before being quoted, and only live memberships are matched.
		String whereClause = "employee_id=" + "'" + escapeSql(employeeID) + "'" + " and " + "delete_flag = 0"; 
        
		try
		{
			// Each matching row contributes one branch id.
			cursor = query(BRANCH_MEMBER_INFO_TABLE, null, whereClause, null);
			
			int nBranchid = cursor.getColumnIndex("branch_id");
			
			while (cursor.moveToNext())
			{				
				String branchId = cursor.getString(nBranchid);				
				// One employee can yield several branch ids, in the order the cursor returns them.
				branchIds.add(branchId);
			}
		}
		catch(Exception e) 
		{
            // Logged only; the list keeps whatever was read before the error.
            Log.e(TAG, e.toString());
        } 
		finally 
		{
            if (cursor != null)
            {
                cursor.close();
            }
        }
		
		// Returns the branch ids collected above.
		return branchIds;
	}
	
	/**
	 * 获取消息列表(最近消息，排序按最新消息消息时间)
	 * @return 消息列表
	 */
	public synchronized ArrayList<MsgSummaryDTO> getLatestMsgSummaryList()
	{
		// Returned unchanged if the query throws, so the result is never null.
		ArrayList<MsgSummaryDTO> msgList = new ArrayList<MsgSummaryDTO>();
		Cursor cursor = null;
		
		// Caps the list at the 50 most recently updated conversations.
		int limits = 50; //默认最多50条记录
		
		String whereClause = "";
		String orderby = "last_update_time desc";
		
		Log.i(TAG, "开始获取消息列表");
		try
		{			
			// Sorted newest first by last_update_time, with the limit passed as a string.
			cursor = query(MSG_SUMMARY_TABLE, null, whereClause, null, orderby, String.valueOf(limits));
			// Replaces the empty list with one sized to the number of rows found.
			msgList = new ArrayList<MsgSummaryDTO>(cursor.getCount());					
			
			int nSrcid = cursor.getColumnIndex("source_id");
			int nSrcType = cursor.getColumnIndex("source_type");
			int nsLastSpeakerId = cursor.getColumnIndex("last_speaker_id");
			int nsLastUpdateTime = cursor.getColumnIndex("last_update_time");
			int nsUnreadMsgNum = cursor.getColumnIndex("unread_msg_num");
			int nsMsgText = cursor.getColumnIndex("last_msg_text");
			
			while (cursor.moveToNext())
			{
				// Each summary row becomes one DTO.
				MsgSummaryDTO msgSummaryDTO = new MsgSummaryDTO();
				msgSummaryDTO.setSourceId(cursor.getString(nSrcid));
				// source_type is carried in the DTO's msgType field. updateMsgSummaryRecord writes
				// it back to source_type, which keeps the pair consistent.
				msgSummaryDTO.setMsgType(cursor.getInt(nSrcType));
				msgSummaryDTO.setLastSpeakerId(cursor.getString(nsLastSpeakerId));
				msgSummaryDTO.setLastUpdateTime(cursor.getLong(nsLastUpdateTime));
				msgSummaryDTO.setUnreadMsgNum(cursor.getInt(nsUnreadMsgNum));
				// The stored bytes are copied into a ByteString. A null blob makes copyFrom throw,
				// which ends the loop through the catch.
				msgSummaryDTO.setMsgText(ByteString.copyFrom(cursor.getBlob(nsMsgText)));
				msgList.add(msgSummaryDTO);
			} 		 	
        }
		catch(Exception e) 
		{
            // Logged only; the list keeps the rows read before the error.
            Log.e(TAG, e.toString());
        } 
		finally 
		{
            if (cursor != null) 
            {
            	cursor.close();
            }
            Log.i(TAG, "完成获取消息列表");         
        }		
		
		// Returns the summaries, newest first.
		return msgList;
	}
	
	/**
	 * 获取最近消息
	 * @param msgType-- 消息类型
	 * @param srcId -- 消息发送端ID
	 */
	public synchronized MsgSummaryDTO getMsgSummaryRecord(int msgType, String srcId)
	{
		// Assigned only on the found path. Every other path returns null first.
		MsgSummaryDTO infoDTO;
		Cursor cursor = null;
		
		// msgType is concatenated as a number and srcId is escaped and quoted. Example: 1 and "ab"
		// give source_type=1 and source_id='ab'.
		String whereClause = "source_type" + "=" + msgType + 
										" and " + "source_id" + "="  + "'" + escapeSql(srcId) + "'";
		try
		{
			// The key is (source_type, source_id), so at most one row can match.
			cursor = query(MSG_SUMMARY_TABLE, null, whereClause, null);
			
			int nSrcid = cursor.getColumnIndex("source_id");
			int nSrcType = cursor.getColumnIndex("source_type");
			int nsLastSpeakerId = cursor.getColumnIndex("last_speaker_id");
			int nsLastUpdateTime = cursor.getColumnIndex("last_update_time");
			int nsUnreadMsgNum = cursor.getColumnIndex("unread_msg_num");
			int nsMsgText = cursor.getColumnIndex("last_msg_text");
			
			// moveToNext on a fresh cursor moves to the first and only possible row.
			if (cursor.moveToNext())
			{
				infoDTO = new MsgSummaryDTO();
				infoDTO.setSourceId(cursor.getString(nSrcid));
				infoDTO.setMsgType(cursor.getInt(nSrcType));
				infoDTO.setLastSpeakerId(cursor.getString(nsLastSpeakerId));
				infoDTO.setLastUpdateTime(cursor.getLong(nsLastUpdateTime));
				infoDTO.setUnreadMsgNum(cursor.getInt(nsUnreadMsgNum));
				infoDTO.setMsgText(ByteString.copyFrom(cursor.getBlob(nsMsgText)));
			}	
			else
			{
				// No matching conversation gives null. finally still closes the cursor.
				return null;
			}
		}
		catch(Exception e) 
		{
            Log.e(TAG, e.toString());
            // Errors also give null, so callers cannot tell a failure from a missing row.
            return null;
        } 
		finally 
		{
            if (cursor != null) 
            {
            	cursor.close();
            }
        }		
		
		// Returns the DTO filled from the matched row.
		return infoDTO;
	}
	
	/**
	 * 更新最近消息
	 * @param msgSummaryDTO -- 消息内容
	 */
	public synchronized void updateMsgSummaryRecord(MsgSummaryDTO msgSummaryDTO)
	{
		// All six columns come from the DTO. getMsgText must be non-null for toByteArray to
		// succeed.
		ContentValues initialValues = new ContentValues();
						
		// 消息类型
		initialValues.put("source_type", msgSummaryDTO.getMsgType());
				
		// 消息源ID
		initialValues.put("source_id", msgSummaryDTO.getSourceId());
		
		// 最近消息发送员工ID
		initialValues.put("last_speaker_id", msgSummaryDTO.getLastSpeakerId());
				
		// 最近消息时间
		initialValues.put("last_update_time", msgSummaryDTO.getLastUpdateTime());
				
		// 未读消息数
		initialValues.put("unread_msg_num", msgSummaryDTO.getUnreadMsgNum());
				
		// 最近消息内容
		initialValues.put("last_msg_text", msgSummaryDTO.getMsgText().toByteArray());
		
		// Written through the parent helper. The row is identified by its (source_type, source_id)
		// key, and the reserved columns are not set.
		insertOrReplace(MSG_SUMMARY_TABLE, initialValues);
	}
	
	/**
	 * 删除最近消息记录
	 * @param srcType --消息消息类型
	 * @param srcId--消息消息发送ID
	 */
	public synchronized void deleteMsgSummaryRecord(int srcType, String srcId)
	{		
		// Builds the same key match as getMsgSummaryRecord.
		String whereClause = "source_type" + "=" + srcType + 
									" and " + "source_id" + "='" + escapeSql(srcId) + "'";

		// Removes at most one row, because the where clause fixes the whole primary key.
		delete(MSG_SUMMARY_TABLE, whereClause, null);
	}
	
	/**
	 * 更新消息未读标志
	 * @param srcType --消息消息类型
	 * @param srcId--消息消息发送ID
	 */
	public synchronized void setMsgSummaryRecordRead(int srcType, String srcId)
	{
		// Sized for the single column that changes.
		ContentValues values = new ContentValues(1);  
		// Only the unread count changes. The last message, speaker and time stay as they are.
		values.put("unread_msg_num", 0);
		
		// Same key match as the other summary methods.
		String whereClause = "source_type" + "=" + srcType + 
				" and " + "source_id" + "='" + escapeSql(srcId) + "'";

		// When no row matches, nothing is changed and no row is created.
		update(MSG_SUMMARY_TABLE, values, whereClause, null);
	}

	/**
	 * 判断是否本地接收到该消息
	 * @param mid-- 消息号
	 */
	public synchronized boolean isTextMsgExisted(int mid)
	{
		// Only the count matters; the row content is never read.
		Cursor cursor = null;
		int recordsCount = 0;
		try
        {
			// mid is an int, so it goes into the clause without quoting.
			String whereClause = "mid" + "=" + mid;
			// Limited to one row, because only existence is checked.
			cursor = query(CHAT_RECORD_TABLE, null, whereClause, null, null, String.valueOf(1));
			recordsCount = cursor.getCount();
			if (recordsCount > 0)
			{
				// The cursor is still closed in finally before the method returns.
				return true;
			}
        }
		catch(Exception e) 
		{
            // Logged only; the method then falls through to false.
            Log.e(TAG, e.toString());
        } 
		finally 
		{
            if (cursor != null) 
            {
            	cursor.close();
            }
        }
		
		// Also returned after an error, so a failed query reads as "message not stored".
		return false;
	}	
	
	/**
	 * 删除消息
	 * @param mid-- 消息号
	 */
	public synchronized void deleteMsg(int mid)
	{
		// Deletes the one chat row with this mid. The conversation summary row is left unchanged.
		String whereClause = "mid" + "=" + mid;
		delete(CHAT_RECORD_TABLE, whereClause, null);
	}

	/**
	 * 获取来自对端员工的最新消息号码
	 * @param objectUID -- 对端ID
	 * @return 某个员工发送消息的最大mid
	 */
	public synchronized int getMaxMidSendFromSomeone(String objectUID)
	{
		// The cursor is closed in finally on every path.
		Cursor cursor = null;	
		// Only the single newest row is needed.
		int limits = 1; //只取最新一条消息
		// Matches src_uid, so only messages this party sent count, not messages sent to them.
		String whereClause = "src_uid" + "=" + "'" + escapeSql(objectUID) + "'";
		// The sort is on send time, not on mid.
		String orderby = "send_msg_time" + " desc";
													
		try
		{			
			// Returns the mid of the most recently sent message, which need not be the largest
			// mid. Example: mid 7 sent at 500 and mid 9 sent at 400 give 7.
			cursor = query(CHAT_RECORD_TABLE, null, whereClause, null, orderby, String.valueOf(limits));						
			
			// Index of the only column read.
			int nMid = cursor.getColumnIndex("mid");
			
			if (cursor.moveToNext())
			{		
				// The cursor is closed in finally before this value is returned.
				return cursor.getInt(nMid);
			} 		 	
        }
		catch(Exception e) 
		{
            // Logged only; falls through to 0.
            Log.e(TAG, e.toString());
        } 
		finally 
		{
            if (cursor != null) 
            {
            	cursor.close();
            }
        }		
		
		// 0 when the party has sent nothing or the query fails.
		return 0;
	}
	
	/**
	 * 获取和某个联系人的聊天记录(按消息发送时间排序)
	 * @param dstUId -- 目的端ID
	 * @return 消息列表
	 */
	public synchronized ArrayList<TextProtocol.TextMsgMessage> getTextMsgListWithSomeone(String dstUId)
	{
		// Stays null if the query throws before the list is built.
		ArrayList<TextProtocol.TextMsgMessage> list = null;
		// The cursor is closed in finally on every path.
		Cursor cursor = null;	
		
		// Caps the conversation at its 50 newest messages.
		int limits = 50; //默认获取最近50条的记录
		// object_uid holds the partner for both sent and received rows, so this returns both
		// directions.
		String whereClause = "object_uid" + "=" + "'" + escapeSql(dstUId) + "'";
		// Newest first, so the 50-row limit keeps the latest messages.
		String orderby = "send_msg_time" + " desc"; //降序排列
													
		try
		{			
			// Served by the (object_uid, send_msg_time) index.
			cursor = query(CHAT_RECORD_TABLE, null, whereClause, null, orderby, String.valueOf(limits));
			// Sized to the number of rows found.
			list = new ArrayList<TextProtocol.TextMsgMessage>(cursor.getCount());					
			
			// Column indexes are resolved once, before the loop.
			int nMid = cursor.getColumnIndex("mid");
			int nSrcuid = cursor.getColumnIndex("src_uid");
			int nPeertag = cursor.getColumnIndex("peer_tag");
			int nDstuid = cursor.getColumnIndex("dst_uid");
			int nSendmsgtime = cursor.getColumnIndex("send_msg_time");
			int nReadmsgtime = cursor.getColumnIndex("read_msg_time");
			int nType = cursor.getColumnIndex("msg_type");
			int nText = cursor.getColumnIndex("msg_text");
			
			// Each row is rebuilt into an immutable TextMsgMessage.
			while (cursor.moveToNext())
			{		
				// object_uid is not read back; the message is rebuilt from src_uid and dst_uid.
				TextProtocol.TextMsgMessage.Builder builder = 
						TextProtocol.TextMsgMessage.newBuilder();
				
				// mid is restored from its column.
				builder.setMid(cursor.getInt(nMid));
				builder.setSrcUid(cursor.getString(nSrcuid));
				builder.setPeerTag(cursor.getString(nPeertag));
				builder.setDstUid(cursor.getString(nDstuid));
				// Both times are read back as long values.
				builder.setSendMsgTime(cursor.getLong(nSendmsgtime));
				builder.setReadMsgTime(cursor.getLong(nReadmsgtime));
				// The type was stored as its enum number, so it is restored with valueOf(int).
				builder.setType(TextProtocol.TextMsgType.valueOf(cursor.getInt(nType)));
				// Raw bytes stored by insertTextMsgRecord are wrapped back into a ByteString.
				builder.setText(ByteString.copyFrom(cursor.getBlob(nText)));
				
				// The message is added in cursor order, newest first.
				list.add(builder.build());
			} 		 	
        }
		catch(Exception e) 
		{
            // Logged only; the list keeps the rows read before the error.
            Log.e(TAG, e.toString());
        } 
		finally 
		{
            if (cursor != null) 
            {
            	cursor.close();
            }
        }		
		
		// Returns the list, a partial list after an error, or null.
		return list;
	}
	
	/**
	 * 获取部门信息最后更新时间
	 */
	public long getBranchLastUpdateTime()
	{
		// In-memory only and not stored in the database. It stays 0 until insertBranch or
		// getAllBranches has run on this instance.
		return mBranchLastUpdateTime;
	}
	
	/**
	 * 获取员工信息最后更新时间
	 */
	public long getEmployeeLastUpdateTime()
	{
		// Stays 0 until insertEmployee or getAllEmployees has run on this instance.
		return mEmployeeLastUpdateTime;
	}
	
	/**
	 * 获取部门成员最后更新时间
	 */
	public long getBranchMemberLastUpdateTime()
	{
		// Stays 0 until insertBranchMember or getAllBranchMembers has run on this instance.
		return mBranchMemberLastUpdateTime;
	}
	
	/**
	 * 获取讨论组列表
	 * @return 讨论组列表
	 */
	public synchronized ArrayList<DiscussionGroupInfoDTO> getDiscussionGroupList()
	{
		// Returned unchanged if the query throws, so the result is never null.
		ArrayList<DiscussionGroupInfoDTO> discussionGroupList = new ArrayList<DiscussionGroupInfoDTO>();
		Cursor cursor = null;				
		
		String whereClause = "";
		// Groups are listed in ascending gid order, with no row limit.
		String orderby = "gid" + " asc";		
		try
		{			
			// The logo and reserved columns are not selected into the DTO.
			cursor = query(DISCUSSION_GROUP_INFO_TABLE, null, whereClause, null, orderby, null);
			// Sized to the number of groups found.
			discussionGroupList = new ArrayList<DiscussionGroupInfoDTO>(cursor.getCount());					
			
			int nGid = cursor.getColumnIndex("gid");
			int nGroupDesc = cursor.getColumnIndex("groupDesc");
			int nCreator = cursor.getColumnIndex("creator");
			int nAdmins = cursor.getColumnIndex("admin");
			int nMemberCnt = cursor.getColumnIndex("memberCnt");
			int nRemindType = cursor.getColumnIndex("remindType");
			
			// Each row becomes one DTO.
			while (cursor.moveToNext())
			{
				DiscussionGroupInfoDTO discussGroupInfoDTO = new DiscussionGroupInfoDTO();
				discussGroupInfoDTO.setGid(cursor.getInt(nGid));
				discussGroupInfoDTO.setGroupDesc(cursor.getString(nGroupDesc));
				discussGroupInfoDTO.setCreator(cursor.getString(nCreator));
				discussGroupInfoDTO.setAdmin(cursor.getString(nAdmins));
				discussGroupInfoDTO.setMemberCnt(cursor.getInt(nMemberCnt));
				discussGroupInfoDTO.setRemindType(cursor.getInt(nRemindType));
				
				// Groups are added in ascending gid order.
				discussionGroupList.add(discussGroupInfoDTO);
			} 		 	
        }
		catch(Exception e) 
		{
            // Logged only; the list keeps the groups read before the error.
            Log.e(TAG, e.toString());
        } 
		finally 
		{
            if (cursor != null) 
            {
            	cursor.close();
            }
        }		
		
		// Returns the groups in ascending gid order.
		return discussionGroupList;
	}
	
	/**
	 * 获取讨论组基本信息
	 */
	public synchronized DiscussionGroupInfoDTO getDiscussionGroupInfo(int gid)
	{
		// Created before the query and returned even when no row matches, so callers get an empty
		// DTO rather than null.
		DiscussionGroupInfoDTO discussionGroupInfo = new DiscussionGroupInfoDTO();
		Cursor cursor = null;				
		Log.i(TAG, "gid:"+gid);
		// gid is an int, so it is concatenated without quoting.
		String whereClause = "gid" + "=" + gid;
		
		try
		{
			// gid is the primary key, so at most one row matches.
			cursor = query(DISCUSSION_GROUP_INFO_TABLE, null, whereClause, null, null, null);
			int nGid = cursor.getColumnIndex("gid");
			int nGroupDesc = cursor.getColumnIndex("groupDesc");
			int nCreator = cursor.getColumnIndex("creator");
			int nAdmins = cursor.getColumnIndex("admin");
			int nMemberCnt = cursor.getColumnIndex("memberCnt");
			int nRemindType = cursor.getColumnIndex("remindType");
			
			// When the row is missing, the DTO keeps its default field values.
			if (cursor.moveToNext())
			{
				discussionGroupInfo.setGid(cursor.getInt(nGid));
				discussionGroupInfo.setGroupDesc(cursor.getString(nGroupDesc));
				discussionGroupInfo.setCreator(cursor.getString(nCreator));
				discussionGroupInfo.setAdmin(cursor.getString(nAdmins));
				discussionGroupInfo.setMemberCnt(cursor.getInt(nMemberCnt));				
				discussionGroupInfo.setRemindType(cursor.getInt(nRemindType));
			}
        }
		catch(Exception e) 
		{
            // Logged only; the default or partly filled DTO is still returned.
            Log.e(TAG, e.toString());
        } 
		finally 
		{
            if (cursor != null) 
            {
            	cursor.close();
            }
        }
		
		// Returns the filled DTO, or the default one when no row matched.
		return discussionGroupInfo;
	}
	
	/**
	 * 获取讨论组聊天记录
	 */
	public synchronized ArrayList<DiscussionGroupProtocol.DiscussionGroupMsgMessage> getSomeOneDiscussionGroupMsgById(int gid)
	{
		// Stays null if the query throws before the list is built.
		ArrayList<DiscussionGroupProtocol.DiscussionGroupMsgMessage> discussionGroupMsgs = null;
		Cursor cursor = null;				
		
		String whereClause = "gid" + "=" + gid;
		
		// Caps the result at the group's 50 newest messages.
		int limits = 50; //默认获取最近50条的记录
		// Newest first, so the limit keeps the latest messages.
		String orderby = "msgTime" + " desc";	//降序排列
		try
		{			
			// Served by the (gid, msgTime) index.
			cursor = query(DISCUSSION_GROUP_MSG_TABLE, null, whereClause, null, orderby, String.valueOf(limits));
			// Sized to the number of rows found.
			discussionGroupMsgs = new ArrayList<DiscussionGroupProtocol.DiscussionGroupMsgMessage>(cursor.getCount());	
			
			int nMid = cursor.getColumnIndex("mid");
			int nGid = cursor.getColumnIndex("gid");
			int nMsgTime = cursor.getColumnIndex("msgTime");
			int nMsgType = cursor.getColumnIndex("type");
			int nMsgEmail = cursor.getColumnIndex("email");
			int nContent = cursor.getColumnIndex("content");
						
			while (cursor.moveToNext())
			{						
				DiscussionGroupProtocol.DiscussionGroupMsgMessage.Builder builder = DiscussionGroupProtocol.DiscussionGroupMsgMessage.newBuilder();	
				
				builder.setMid(cursor.getInt(nMid));
				// The gid column goes into the message's id field, mirroring
				// insertDiscussionGroupMsg, which writes getId into gid.
				builder.setId(cursor.getInt(nGid));				
				builder.setMsgTime(cursor.getLong(nMsgTime));
				// The type is stored as the enum's name, so it is restored with valueOf(String).
				// An unknown name makes valueOf throw, and the catch ends the loop.
				builder.setType(DiscussionGroupProtocol.DiscussionGroupMsgType.valueOf(cursor.getString(nMsgType)));
				builder.setEmail(cursor.getString(nMsgEmail));
				builder.setContent(cursor.getString(nContent));
				
				// The message is added in cursor order, newest first.
				discussionGroupMsgs.add(builder.build());
			} 	
		}
		catch(Exception e) 
		{
            // Logged only; the list keeps the messages read before the error.
            Log.e(TAG, e.toString());
        } 
		finally 
		{
            if (cursor != null) 
            {
            	cursor.close();
            }
        }		
		
		// Returns the list, a partial list after an error, or null.
		return discussionGroupMsgs;

	}
	
	/**
	 * 删除讨论组聊天记录
	 */
	public synchronized void deleteDiscussionMsg(int mid)
	{
		// Deletes the single group message with this mid, since mid alone is that table's key.
		String whereClause = "mid" + "=" + mid;
		delete(DISCUSSION_GROUP_MSG_TABLE, whereClause, null);
	}
	
	
	
	/**
	 * Rebuilds the member list of one group from its stored rows. Email, role and nickname are
	 * restored, and the result is an empty list when the group has no rows or the query fails.
	 */
	public synchronized ArrayList<DiscussionGroupProtocol.DiscussionGroupMemberMessage> getSomeOneDiscussionGroupMemberById(int gid)
	{
		ArrayList<DiscussionGroupProtocol.DiscussionGroupMemberMessage> discussionGroupMemberList = new ArrayList<DiscussionGroupProtocol.DiscussionGroupMemberMessage>();
		Cursor cursor = null;				
		
		// Matches every member row of the given group.
		String whereClause = "gid" + "=" + gid;
		
		String orderby = "gid" + " asc";		
		try
		{			
			// No row limit is applied.
			cursor = query(DISCUSSION_GROUP_MEMBER_TABLE, null, whereClause, null, orderby, null);
			// Sized to the number of member rows found.
			discussionGroupMemberList = new ArrayList<DiscussionGroupProtocol.DiscussionGroupMemberMessage>(cursor.getCount());					
			
			// Index of the member email column, read into the message's email field.
			int nMemberEmail = cursor.getColumnIndex("memberEmail");
			int nRole = cursor.getColumnIndex("role");
			int nNickName = cursor.getColumnIndex("nickname");
			
			// Each row becomes one member message.
			while (cursor.moveToNext())
			{
				DiscussionGroupProtocol.DiscussionGroupMemberMessage.Builder builder = DiscussionGroupProtocol.DiscussionGroupMemberMessage.newBuilder();

				builder.setEmail(cursor.getString(nMemberEmail));
				// Role was stored as its enum number by insertDiscussionGroupMember, so it is
				// restored with valueOf(int).
				builder.setRole(DiscussionGroupProtocol.DiscussionGroupMemberRole.valueOf(cursor.getInt(nRole)));
				builder.setNickname(cursor.getString(nNickName));
				
				// The member is added in cursor order.
				discussionGroupMemberList.add(builder.build());
			} 		 	
        }
		catch(Exception e) 
		{
            // Logged only; the list keeps the members read before the error.
            Log.e(TAG, e.toString());
        } 
		finally 
		{
            if (cursor != null) 
            {
            	cursor.close();
            }
        }		
		
		// Returns the member list built above.
		return discussionGroupMemberList;

	}
	
	/**
	 * 设置讨论组免打扰类型
	 */
	public synchronized void setDiscussionGroupRemindType(int gid, int remindType)
	{
		// Only remindType is changed; the rest of the group row is left as it is.
		ContentValues values = new ContentValues(1);  
		values.put("remindType", remindType);
		
		// gid is an int, so it is concatenated without quoting.
		String whereClause = "gid" + "=" + gid;
		// When no group with this gid exists, nothing is updated and no row is created.
		update(DISCUSSION_GROUP_INFO_TABLE, values, whereClause, null);


	}
	
	/**
	 * 批量插入讨论组信息
	 */
	public synchronized void insertDiscussionGroup(ArrayList<DiscussionGroupInfoDTO> discussionGroupInfos)
	{
		// Same open, transaction and close pattern as the roster batch inserts.
		SQLiteDatabase db = getWritableDatabase();
		try
		{
			// All groups in the list are committed or rolled back together.
			db.beginTransaction();
			// Each DTO becomes one upserted group row.
			for(DiscussionGroupInfoDTO discussionGroupInfo :discussionGroupInfos)
			{
				//insert
				ContentValues initialValues = new ContentValues();				
				
				initialValues.put("gid",discussionGroupInfo.getGid());
				initialValues.put("groupDesc",discussionGroupInfo.getGroupDesc());
				initialValues.put("creator",discussionGroupInfo.getCreator());			
				initialValues.put("admin",discussionGroupInfo.getAdmin());											
				initialValues.put("memberCnt",discussionGroupInfo.getMemberCnt());				
				initialValues.put("remindType",discussionGroupInfo.getRemindType());				
				
				// Replacement matches on gid. logo and reserved are not set, so REPLACE resets
				// them to null for every group rewritten here.
				db.insertWithOnConflict(DISCUSSION_GROUP_INFO_TABLE, null, initialValues, SQLiteDatabase.CONFLICT_REPLACE);
			}
			// Reached only when every group row was written without an exception.
			db.setTransactionSuccessful();
		}
		catch(Exception e)
		{
			// Logged only; the batch is rolled back.
			Log.e(TAG, e.toString());
		}
		finally
		{
			// Ends the transaction, then closes the handle.
			db.endTransaction();
			if (null != db) 
			{
				db.close();
			}
		}
	}
	
	/**
	 * 批量插入讨论组员工信息
	 */
	public synchronized void insertDiscussionGroupMember(DiscussionGroupProtocol.DiscussionGroupMemberListMessage discussionGroupMembers)
	{
		// One handle is used for both the delete and the inserts, and it is closed in finally.
		SQLiteDatabase db = getWritableDatabase();
		
		// The message's id is the group's gid.
		String whereClause = "gid" + "=" + discussionGroupMembers.getId();
		// Every stored member of the group is removed first, so afterwards the table holds exactly
		// the incoming list. This delete runs before beginTransaction and is committed on its own.
		db.delete(DISCUSSION_GROUP_MEMBER_TABLE, whereClause, null);
		
		try
		{			
			// The inserts below are committed or rolled back together.
			db.beginTransaction();
			// Members are read by index from the protobuf list.
			for(int i = 0; i <discussionGroupMembers.getMembersCount(); i ++)
			{
				//insert
				ContentValues initialValues = new ContentValues();
				
				// Each row is tagged with the group's gid.
				initialValues.put("gid",discussionGroupMembers.getId());
				initialValues.put("memberEmail",discussionGroupMembers.getMembers(i).getEmail());
				// Role is stored as its enum number.
				initialValues.put("role",discussionGroupMembers.getMembers(i).getRole().getNumber());	
				initialValues.put("nickname",discussionGroupMembers.getMembers(i).getNickname());
				
				// Rows are keyed by (gid, memberEmail), so if an email appears twice in the list
				// the later entry wins.
				db.insertWithOnConflict(DISCUSSION_GROUP_MEMBER_TABLE, null, initialValues, SQLiteDatabase.CONFLICT_REPLACE);
			}
			// Reached only when every member row was written without an exception.
			db.setTransactionSuccessful();
		} 
		catch(Exception e)
		{
			// Logged only; the member inserts are rolled back.
			Log.e(TAG, e.toString());
		}
		finally
		{
			// Commits or rolls back the member inserts.
			db.endTransaction();
			
			if (db != null) {
				// Closes the handle opened at the start of the method.
				db.close();
			}
		}
	}
	
	/**
	 * Stores one group message through the parent helper's insertOrReplace. Exceptions from
	 * building or writing the row are caught and logged at info level, so the caller is never told
	 * the write failed.
	 */
	public synchronized void insertDiscussionGroupMsg(DiscussionGroupProtocol.DiscussionGroupMsgMessage discussionGroupMsg)
	{
		try
		{
			//insert
			ContentValues initialValues = new ContentValues();
			
			// mid is the table's primary key, so there is at most one stored row per message
			// number.
			initialValues.put("mid", discussionGroupMsg.getMid());
			// The message's id is written into the gid column, which
			// getSomeOneDiscussionGroupMsgById reads back.
			initialValues.put("gid", discussionGroupMsg.getId());	
			initialValues.put("msgTime",discussionGroupMsg.getMsgTime());
			// The type is stored as the enum's name, which getSomeOneDiscussionGroupMsgById turns
			// back with valueOf(String).
			initialValues.put("type",discussionGroupMsg.getType().toString());	
			initialValues.put("email",discussionGroupMsg.getEmail());
			initialValues.put("content",discussionGroupMsg.getContent());
			
			// Written through the parent helper.
			insertOrReplace(DISCUSSION_GROUP_MSG_TABLE, initialValues);
		} 
		catch(Exception e)
		{
			// Logged at info level, unlike the error-level logging elsewhere.
			Log.i(TAG, e.toString());
		}
	}
	
	/**
	 * 删除讨论组
	 */
	public synchronized void delDiscussionGroup(int gid)
	{
		// Removes only the group's info row; its member and message rows stay in their tables.
		String where = "gid" + "=" + gid;
		// gid is the primary key, so at most one row is deleted.
		delete(DISCUSSION_GROUP_INFO_TABLE, where, null);
	}	
	
	/**
	 * 判断讨论组聊天内容是否存在
	 */
	public synchronized boolean isDiscussionGroupMsgExisted(int id)
	{
		Cursor cursor = null;
		int recordsCount = 0;
		try
		{
			// The id parameter is compared against mid, the message number.
			String whereClause = "mid" + "=" + id;
			// Limited to one row, because only existence is checked.
			cursor = query(DISCUSSION_GROUP_MSG_TABLE, null, whereClause, null, null, String.valueOf(1));
			recordsCount = cursor.getCount();
			if (recordsCount > 0)
			{
				return true;
			}
		}
		catch (Exception e)
		{
			// Logged only; the method falls through to false, so a failed query reads as "not
			// stored".
			Log.i(TAG, e.toString());
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}

		// Returned when no row matched or the query failed.
		return false;
	}	
	
	/**
	 * 转义SQL字符串常量中的单引号
	 */
	private static String escapeSql(String value)
	{
		// Doubles every single quote so the value can sit inside a quoted SQL literal. Example:
		// O'Brien becomes O''Brien and is matched as 'O''Brien'. A null value becomes the text
		// "null" through String.valueOf.
		return String.valueOf(value).replace("'", "''");
	}
	
}
