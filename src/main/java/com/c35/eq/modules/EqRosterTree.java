/*
 * Builds the organisation tree from branch records and flattens it into display lists. The
 * StructTree constructor does all the work in a fixed order: it keeps branches not marked deleted,
 * links each under its parent or under a synthetic root, and assigns depth levels. Only then does
 * it build two lists, because both copy each node's level. The top list holds the first-level
 * branches. The expanded list holds every branch in depth-first order, each followed by its direct
 * employees one level deeper. A branch row goes into either list only when its recursive member
 * count is positive.
 */
package com.c35.eq.modules;

import android.util.Log;

import com.c35.eq.entity.EQStructItem;
import com.c35.eq.server.internal.protobuf.RosterListProtocol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Only a container for the two nested types; StructTree is built once per branch map and exposes
 * the resulting lists.
 */
public class EqRosterTree {
	/**
	 * 构造Tree需要的结点类
	 */
	static class BranchNode implements Comparable<BranchNode>{
		/**
		 * Lets a node resolve its child ids through the tree's node map.
		 */
		private StructTree mTree;
		public String branchID;
		public String parentID;
		public int level;
		/**
		 * Ordering key among siblings; getSortedChildren places smaller values first.
		 */
		private int sortId;
		public RosterListProtocol.BranchInfoMessage mBranchInfo;
		/* 孩子结点集合，保存的是孩子结点的分支id */
		public HashSet<String> children = new HashSet<String>();
		/* 成员集合，保存的是该节点下的雇员ID */
		public HashSet<String> employees = new HashSet<String>();
		/* 节点递归遍历的标志位，当前用于获得所有节点的层级 */
		public boolean recursiveFlag;
		
		/**
		 * A null branchItem makes the root: empty ids, no branch info, sortId 0 and level 0.
		 */
		public BranchNode(StructTree tree,RosterListProtocol.BranchInfoMessage branchItem){
			mTree = tree;
			// 如果是root，这里branchItem为null
			if(branchItem != null){
				branchID = branchItem.getBranchID();
				parentID = branchItem.getParentID();
				mBranchInfo = branchItem;
				sortId = branchItem.getSortid();
			}
			else{
				branchID = "";
				parentID = "";
			}
		}
		
		public String getBranchID(){
			return branchID;
		}
		public String getParentID(){
			return parentID;
		}
		public int getLevel(){
			return level;
		}
		
		public RosterListProtocol.BranchInfoMessage getBranchInfo(){
			return mBranchInfo;
		}
		
		/**
		 * get node's children top to down of sort id.
		 * @return Will return an empty list if no children exist.
		 */
		public List<BranchNode> getSortedChildren(){
			// Child ids come from the keys of the tree's node map, so each lookup finds a node.
			List<BranchNode> nodes = new ArrayList<BranchNode>();
			Iterator<String> it = children.iterator();
			for(; it.hasNext();){
				String child = it.next();
				BranchNode node = mTree.nodes.get(child);
				nodes.add(node);				
			}
			// Reverses compareTo, which ranks a larger sortId first, so children come out
			// ascending; sortIds 3, 1, 2 give 1, 2, 3.
			Collections.sort(nodes,new Comparator<BranchNode>(){

				@Override
				public int compare(BranchNode lhs, BranchNode rhs) {
					return rhs.compareTo(lhs);
				}
			});
			return nodes;
		}

		@Override
		public int compareTo(BranchNode another) {
			// Equal sortIds compare as 0, so ties keep the HashSet iteration order, which is not
			// fixed.
			if(this.sortId == another.sortId){
				return 0;
			}else{
				return this.sortId > another.sortId ?  -1 : 1;
			}
		}

	}


	/**
	 * 树类
	 * 
	 * 注意：
	 *       这里并未对分支内部成员的排序进行处理
	 */
	public static class StructTree {
		private final EqCore mCore;
		public BranchNode root;
		public HashMap<String, BranchNode> nodes;
		
		/**
		 * Item kinds passed to EQStructItem to mark a row as a branch or an employee.
		 */
		final int EQ_STRUCT_BRANCH = 0;
		final int EQ_STRUCT_EMPLOYEE = 1;
		
		/* 一级分支列表 */
		private ArrayList<EQStructItem> topStructItems = new ArrayList<EQStructItem>();
		/* 展开树列表 */
		private ArrayList<EQStructItem> allStructItems = new ArrayList<EQStructItem>();
		
		public ArrayList<EQStructItem> getTopStructItems(){
			return topStructItems;
		}
		
		public ArrayList<EQStructItem> getAllStructItems(){
			return allStructItems;
		}
		
		/**
		 * The branch map is only read here; the lists are built once, in this constructor.
		 */
		public StructTree(EqCore mCore,ConcurrentHashMap<String, RosterListProtocol.BranchInfoMessage> mBranchInfo){
			this.mCore = mCore;
			nodes = new HashMap<String, BranchNode>();
			// 手工建立根节点（结构的最顶层节点，可能有多个子分支）
			root = new BranchNode(this,null);
			
			/* 将所有部门节点存入到结点Map中，部门id为键 */
			Iterator<Map.Entry<String, RosterListProtocol.BranchInfoMessage>> iter = mBranchInfo.entrySet().iterator();
			while(iter.hasNext()){
				Map.Entry<String, RosterListProtocol.BranchInfoMessage> entry = iter.next();
				RosterListProtocol.BranchInfoMessage tmpBranchInfo = entry.getValue();
				/* 只保存未删除的部门 */
				if(tmpBranchInfo.getDeleteFlag() == false){					
					BranchNode tmpNode = new BranchNode(this,tmpBranchInfo);
					nodes.put(tmpNode.branchID, tmpNode);
				}
			}
			/* 构建树 */
			buildStructTree();
			Log.i("EqRosterTree", "buildStructTree finished");
			/* 为整个树赋上级别数和走访标志 */
			setAllNodes();
			Log.i("EqRosterTree", "setAllNodes finished");
			
			/* 构建一级展开列表 */
			buildTopBranchItem();
			Log.i("EqRosterTree", "buildTopBranchItem finished");
			/* 构建全部展开列表 */
			buildAllBranchItem();
			Log.i("EqRosterTree", "buildAllBranchItem finished");
		}

		/* 根据group map中关系，为每个节点设置children */
		private void buildStructTree() {
			// Children are cleared first so every link comes only from the current nodes.
			root.children.clear();
			
			Iterator<BranchNode> iter = nodes.values().iterator();
			while(iter.hasNext()){
				BranchNode node = iter.next();
				node.children.clear();
			}
			
			iter = nodes.values().iterator();
			while(iter.hasNext()){
				BranchNode node = iter.next();
				// A null or empty parentID, or one naming a branch not kept, for example a deleted
				// one, puts the branch directly under root.
				if((node.parentID != null && node.parentID.equals("")) || !nodes.containsKey(node.parentID)){
					root.children.add(node.branchID); // root children
				}else{
					// 小心死循环
					nodes.get(node.parentID).children.add(node.branchID); // node children
				}
			}
		}
		
		/* 遍历root节点得到所有一层子节点。这一步应该描述企业的一级部门内容 */
		private void buildTopBranchItem(){
			List<BranchNode> topBranchNodes = root.getSortedChildren();
			Log.i("EqRosterTree", "getSortedChildren finished");
			for(int i=0;i<topBranchNodes.size();i++){
				BranchNode tmpTopBranchNode = topBranchNodes.get(i);
				/* 构造出属于一级分支的list item */
				EQStructItem topBranchItem = new EQStructItem(EQ_STRUCT_BRANCH,tmpTopBranchNode.getBranchID(),
						tmpTopBranchNode.getParentID(),tmpTopBranchNode.getLevel(),tmpTopBranchNode.getBranchInfo());
				
				// Branches whose whole subtree has no members get no top-level row.
				int size = getBranchMemberSize(tmpTopBranchNode);
				if(size > 0){
					topBranchItem.setChildSize(size);
					topStructItems.add(topBranchItem);
				}
			}
		}
		
		private void buildAllBranchItem(){
			// Pre-order from root, so each branch precedes its descendants and siblings follow
			// sortId order.
			List<BranchNode> branchNodes = getSortedBranchNodes();
			
			for(int i=0;i<branchNodes.size();i++){
				BranchNode tmpBranchNode = branchNodes.get(i);
				EQStructItem branchItem = new EQStructItem(EQ_STRUCT_BRANCH,tmpBranchNode.getBranchID(),
						tmpBranchNode.getParentID(),tmpBranchNode.getLevel(),tmpBranchNode.getBranchInfo());
				
				int size = getBranchMemberSize(tmpBranchNode);
				if(size > 0){
					branchItem.setChildSize(size);
					allStructItems.add(branchItem);
				}
				
				ArrayList<RosterListProtocol.EmployeeInfoMessage> employeeInfoMessages = 
						mCore.mEnterpriseInfoModule.getEmployeeInfoMessageById(tmpBranchNode.getBranchInfo().getBranchID());
				if(employeeInfoMessages != null){
					for(int j=0;j<employeeInfoMessages.size();j++){
						allStructItems.ensureCapacity(employeeInfoMessages.size());
						EQStructItem employeeItem = new EQStructItem(EQ_STRUCT_EMPLOYEE,
								employeeInfoMessages.get(j).getEmployeeID(),
								tmpBranchNode.getBranchID(),tmpBranchNode.getLevel()+1,
								employeeInfoMessages.get(j));
						allStructItems.add(employeeItem);
					}
				}
			}
		}
		
		/* 递归获取组分支的成员总数 */
		private int getBranchMemberSize(BranchNode branchNode) {
			// Both paths count the branch's direct employees, and a branch with children also adds
			// each child's total; 2 direct plus children totalling 3 and 0 gives 5.
			int count = 0;
			/* 注意这里要加所有雇员的数量，即使没有在View上展示出来 */
			if(!branchNode.children.isEmpty()){
				/* 如果有子节点，还需要加上自身部门直属的雇员数 */
				count += mCore.mEnterpriseInfoModule.getEmployeeMemberSizeById(branchNode.getBranchInfo().getBranchID());
				List<BranchNode> children = branchNode.getSortedChildren();
				for(BranchNode tmpBranchNode : children){
					count += getBranchMemberSize(tmpBranchNode);
				}
			}else{
				/* 如果没有子节点，返回自身部门员工数 */
				count += mCore.mEnterpriseInfoModule.getEmployeeMemberSizeById(branchNode.getBranchInfo().getBranchID());
			}
			return count;
		}

		/**
		 * Flags are reset before the walk so every node can be visited once from root.
		 */
		private void setAllNodes() {
			Iterator<BranchNode> iter = nodes.values().iterator();
			while(iter.hasNext()){
				BranchNode node = iter.next();
				node.recursiveFlag = false;
			}
			recursiveSetAllNodes(root);			
		}
		
		/**
		 * 
		 * @param node
		 *            作用对象（根）
		 */
		private void recursiveSetAllNodes(BranchNode node) {
			/* 检查此节点是否已被遍历过，没有遍历过才继续遍历其子节点 */
			if (!node.recursiveFlag) {
				/* 设置递归遍历标志为已遍历 */
				node.recursiveFlag = true;

				// A node reached a second time still has its level set by the caller, but its flag
				// stops its children from being walked again.
				Iterator<String> it = node.children.iterator();

				/* Set level */
				while (it.hasNext()) {
					BranchNode tmpNode = nodes.get(it.next());
					/*
					 * 处理完根结点后，它的第一层子节点的层数就已经确定为根结点的层数+1了，以此类推，
					 * 它的子子节点的层数就已经确定为其子节点的层数+1，以此类推. 同时，添加走访标志，表示已经处理过了；
					 * 若继续遇到，即可省去继续遍历的动作
					 */
					tmpNode.level = node.level + 1;
					/* 遍历其所有子结点 */
					recursiveSetAllNodes(tmpNode);
				}
			}
		}
		
		/**
		 * Returns a list of all sorted nodes.
		 */
		private List<BranchNode> getSortedBranchNodes(){
			// Collects every node except root in depth-first order, siblings by ascending sortId.
			ArrayList<BranchNode> l = new ArrayList<BranchNode>();
			recursiveGetSortedNodes(l,root);
			return l;
		}

		private void recursiveGetSortedNodes(ArrayList<BranchNode> l,
				BranchNode node) {
			// Root is skipped because it has no branch info to build a row from.
			if(node != root)
				l.add(node);
			/* 对子结点表中的孩子进行排序 */
			List<BranchNode> child = node.getSortedChildren();
			
			if(child != null){
				for(BranchNode n:child){
					recursiveGetSortedNodes(l, n);
				}
			}
		}
	}
}
