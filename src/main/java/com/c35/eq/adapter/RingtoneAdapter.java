/*
 * Lists notification sound titles for single choice. Row 0 is the app's default-sound string, and
 * each later row is a title read from RingtoneManager's notification cursor. The chosen row is
 * kept in a SparseBooleanArray keyed by position, seeded with the constructor's index and exposed
 * through getMap. getView marks a row's image selected when its entry is true.
 */
package com.c35.eq.adapter;

import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.c35.eq.R;

import java.util.ArrayList;
import java.util.List;

public class RingtoneAdapter extends BaseAdapter{
	private List<String> ringList ;//数据列表
	private Cursor cursor;  
    private SparseBooleanArray map = new SparseBooleanArray();
    /**
     * Starts true, so the constructor always seeds the given index.
     */
    private boolean firstItemState = true;
	private LayoutInflater mInflater;

	public RingtoneAdapter(Context context,int index){
		if(firstItemState){
			firstItemState = false;
			map.put(index, true);
		}
		mInflater = LayoutInflater.from(context);
		getRing(context);
	}
	
	public SparseBooleanArray getMap() {
		return map;
	}

	public void getRing(Context context){
		try {  
			ringList = new ArrayList<String>();

			// Added before the cursor rows, so cursor titles sit one position later than their
			// cursor index.
			ringList.add(context.getResources().getString(R.string.msg_settings_msg_inform_sound_def));//加入系统默认音
			
            RingtoneManager rm = new RingtoneManager(context);  
            rm.setType(RingtoneManager.TYPE_NOTIFICATION);  
            cursor = rm.getCursor();  
            // An empty cursor leaves only the default entry. An exception is logged and keeps
            // whatever was added before it. Titles are copied to strings first because the cursor
            // is closed in finally.
            if (cursor.moveToFirst()) {
                do {
                	ringList.add(cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX));
                } while (cursor.moveToNext());  
            }  
        } catch (Exception e) {  
            Log.i("RingtoneAdapter", e.toString());
        } finally{
        	if(cursor != null){
        		cursor.close();
        	}
        }
	}
	
	@Override
	public int getCount() {
		return ringList.size();
	}

	@Override
	public String getItem(int position) {
		return ringList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView==null){
			convertView=mInflater.inflate(R.layout.ringtone_listview_item, null);
			viewHolder = new ViewHolder();
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// These lookups run on every bind, not only when a row is inflated.
		viewHolder.nameText = (TextView) convertView.findViewById(R.id.ringtone_listview_item_name);
		viewHolder.selectImg = (ImageView) convertView.findViewById(R.id.ringtone_listview_item_img);
		
		if(map.get(position)){
			viewHolder.selectImg.setSelected(true);
		}else{
			viewHolder.selectImg.setSelected(false);
		}
		viewHolder.nameText.setText(ringList.get(position));
		
		return convertView;
	}

	static class ViewHolder{
		TextView nameText;
		ImageView selectImg;
	}
}
