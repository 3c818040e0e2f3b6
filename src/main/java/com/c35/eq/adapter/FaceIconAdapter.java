/*
 * Supplies a grid of emoticon images followed by one trailing delete-button cell. The grid has one
 * cell per face icon plus the delete cell. Item lookup reads the face icon parser's shared list by
 * position.
 */
package com.c35.eq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.c35.eq.R;
import com.c35.eq.entity.FaceIcon;
import com.c35.eq.utils.FaceIconParser;

import java.util.List;

/**
 * @ClassName: FaceIconAdapter 
 * @Description: faceicon的adapter
 */
public class FaceIconAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<FaceIcon> faceList;

    class ViewHolder {
        ImageView icon;
    }

    public FaceIconAdapter(Context context, List<FaceIcon> objectsList) {
        super();
        inflater = LayoutInflater.from(context);
        this.faceList = objectsList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.faceicon_gridview_item, null);
            viewHolder = new ViewHolder();
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.faceicon_gridview_item_img);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The last cell is the delete button, so with 20 icons positions 0 to 19 show icons and
        // position 20 shows delete.
        if (position == getCount() - 1) {
            viewHolder.icon.setImageResource(R.drawable.delete_btn_style);
        } else {
            int resId = faceList.get(position).getResourceId();
            viewHolder.icon.setImageResource(resId);
        }
        return convertView;
    }

    @Override
    public int getCount() {
        // One extra cell for the delete button.
        return faceList.size() + 1;
    }

    @Override
    public FaceIcon getItem(int position) {
        // Looks up the icon in the parser singleton's list rather than in the list given to the
        // constructor, so both lists need the same order for positions to match.
        return FaceIconParser.getInstance().getFaceIconLists().get(
                position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
}
