/*
 * Backs a contact picker with letter section headers and multiple selection. A header shows on any
 * row whose section char differs from the row before it, so grouped rows get one header per group.
 * Selection lives in three places: the item's selected flag, selectSBArray keyed by position, and
 * the global EQApp.selectedContactItems keyed by email. setSelectedItem changes all three
 * together. getPositionForSection finds the first row of a letter, and filtering goes to
 * SelectContactActivity's inner ListFilter.
 */
package com.c35.eq.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.c35.eq.BaseConfig;
import com.c35.eq.EQApp;
import com.c35.eq.R;
import com.c35.eq.activity.SelectContactActivity;
import com.c35.eq.entity.SelectContactItem;
import com.c35.eq.utils.ImageUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

public class SelectContactListViewAdapter extends BaseAdapter implements SectionIndexer,Filterable{
	private List<SelectContactItem> dataLists;
	/**
	 * Keys are positions in the current dataLists, so they only match the right contacts while
	 * that list keeps its order.
	 */
	private SparseBooleanArray selectSBArray = new SparseBooleanArray();// 记录选中项，对应的键是联系人的Postion
	private Context context;
	
	public SelectContactListViewAdapter(Context context,List<SelectContactItem> datas){
		dataLists = datas;
		this.context = context;
	}
	
	/**
	 * Toggles one row. Example: a first tap on position 3 sets its flag and entry to true and adds
	 * its email if absent. A second tap clears both and removes the email.
	 */
	public void setSelectedItem(int position) {
		if(selectSBArray.get(position)){// 如果已经选中改变勾选的状态
			dataLists.get(position).setSelected(false);
			selectSBArray.put(position, false);
			if(EQApp.selectedContactItems.keySet().contains(dataLists.get(position).getEmail())){//selectedContactItems中包含这个值即需要移除
				EQApp.selectedContactItems.remove(dataLists.get(position).getEmail());
			}
		}
		else{
			dataLists.get(position).setSelected(true);
			selectSBArray.put(position, true);
			if(!EQApp.selectedContactItems.keySet().contains(dataLists.get(position).getEmail())){//selectedContactItems中不包含这个值即需要添加
				EQApp.selectedContactItems.put(dataLists.get(position).getEmail(), dataLists.get(position));
			}
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Returns items whose entry is true, in ascending position order, since SparseBooleanArray
	 * keeps its keys sorted.
	 */
	public List<SelectContactItem> getSelectedItems(){
		List<SelectContactItem> tmp = new ArrayList<SelectContactItem>();
		for(int i = 0;i<selectSBArray.size();i++){
			if(selectSBArray.valueAt(i)){
				tmp.add(dataLists.get(selectSBArray.keyAt(i)));
			}
		}
		return tmp;
	}

	public SparseBooleanArray getSelectedMap() {
		return selectSBArray;
	}

	/**
	 * The TreeSet drops duplicates and sorts, so items with chars B, A, B give ['A','B'].
	 */
	public char[] getSectionArray() {
		//Use TreeSet to get section array
        SortedSet<Character> sections = new TreeSet<Character>();
        for(SelectContactItem item: dataLists ) {
        	sections.add(item.getSectionChar());
        }
        char[] sectionArray = new char[sections.size()];
        int i = 0;
        for( Character s: sections ) {
        	sectionArray[i++] = s;
        }
        return sectionArray; 
	}

	@Override
	public int getCount() {
		return dataLists.size();
	}

	@Override
	public Object getItem(int position) {
		return dataLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null){
			viewHolder = new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.select_contact_listview_item, null);
			viewHolder.headerView=(LinearLayout) convertView.findViewById(R.id.select_contact_listview_item_section_view);
			viewHolder.nameText=(TextView) convertView.findViewById(R.id.select_contact_listview_item_name);
			viewHolder.sectionText=(TextView) convertView.findViewById(R.id.select_contact_listview_item_section);
		    viewHolder.avatarImg = (ImageView) convertView.findViewById(R.id.select_contact_listview_item_avatar);
		    viewHolder.selectBox = (ImageView) convertView.findViewById(R.id.select_contact_listview_item_check);
			convertView.setTag(viewHolder);
		}
		else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		viewHolder.nameText.setText(dataLists.get(position).getName());
		
		//显示头像
		if(dataLists.get(position).getAvatar()!=null && !dataLists.get(position).getAvatar().equals("")){
			String avatarPath = BaseConfig.IMG_DIR+dataLists.get(position).getAvatar();
			Bitmap tmpBitmap = ImageUtil.getBitmapFromSD(avatarPath);
			if(tmpBitmap!=null){
				viewHolder.avatarImg.setImageBitmap(tmpBitmap);
			}else{
				viewHolder.avatarImg.setImageResource(R.drawable.ico_def_avatar);
			}
		}else{
			viewHolder.avatarImg.setImageResource(R.drawable.ico_def_avatar);
		}
		
		//顶部索引模块
		if (position == 0){
			viewHolder.sectionText.setText(dataLists.get(position).getSectionChar().toString());
			viewHolder.headerView.setVisibility(View.VISIBLE);
		}else{
			char preFirstChar = dataLists.get(position - 1).getSectionChar();
			if (dataLists.get(position).getSectionChar() != preFirstChar){
				viewHolder.sectionText.setText(dataLists.get(position).getSectionChar().toString());
				viewHolder.headerView.setVisibility(View.VISIBLE);
			}else{
				viewHolder.headerView.setVisibility(View.GONE);
			}
		}
		
		/**
		 * 勾选框状态模块
		 * 设置勾选框状态
		 */
		if(dataLists.get(position).isSelected()){
			selectSBArray.put(position, true);
		}
		if (selectSBArray.get(position)) {
			viewHolder.selectBox.setSelected(true);// 如果已经选中改变勾选的状态
		} else {
			viewHolder.selectBox.setSelected(false);
		}
		return convertView;
	}

    @Override  
    public Object[] getSections() {  
        return null;  
    }  
  
    /**
     * 跳转到字母对应的位置
     */
    @Override  
    public int getPositionForSection(int firstCh) {
    	// Linear scan comparing the char's numeric value with firstCh; returns the first matching
    	// position, or -1 when no row has that char.
    	for (int i = 0; i < dataLists.size(); i++) {
            char firstChar = dataLists.get(i).getSectionChar();  
            if (firstChar == firstCh) {  
                return i;  
            }  
        }  
        return -1;
    }  
  
    @Override  
    public int getSectionForPosition(int position) {  
        return dataLists.get(position).getSectionChar(); 
    }

    /**
     * 搜索
     */
    @Override
    public Filter getFilter(){
    	// The context passed to the constructor must be a SelectContactActivity, otherwise this
    	// cast throws ClassCastException.
    	return ((SelectContactActivity)context).new ListFilter();
    }

	static class ViewHolder{
		public TextView nameText; // 用户姓名
		public TextView sectionText; // 用户头部索引
		public LinearLayout headerView;
		public ImageView avatarImg; // 用户头像
		public ImageView selectBox; // 员工勾选框
	}
}
