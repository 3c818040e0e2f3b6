/*
 * Renders an organisation tree, flattened into a list of branch and employee rows, for a list view
 * that pins branch rows as section headers. Each item's type selects one of two row layouts and
 * holder classes. getViewTypeCount, getItemViewType and isItemViewTypePinned must agree, so that
 * recycled rows always match the holder cast in getView. Branch rows show an expand or collapse
 * icon indented by tree level and a child count. Employee rows show the name, signature and
 * avatar, and the avatar passes clicks to the listener given at construction.
 */
package com.c35.eq.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.c35.eq.BaseConfig;
import com.c35.eq.R;
import com.c35.eq.entity.EQStructItem;
import com.c35.eq.utils.ImageUtil;

import java.util.List;

/**
 * @ClassName: EQListViewAdapter 
 * @Description: struct图标的adapter
 */
public class EQListViewAdapter extends BaseAdapter implements PinnedSectionListAdapter {
    
	private View.OnClickListener clickListener;

    /**
     * These values double as view type numbers, so they must stay in the range 0 to
     * getViewTypeCount() - 1.
     */
    public final int EQ_STRUCT_BRANCH = 0;
    public final int EQ_STRUCT_EMPLOYEE = 1;
    private LayoutInflater mInflater;
    private List<EQStructItem> mItems;

    public EQListViewAdapter(Context context, List<EQStructItem> items, View.OnClickListener clickListener) {
    	
        mInflater = LayoutInflater.from(context);
        mItems = items;
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position value rather than an EQStructItem.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        EQStructItem item = mItems.get(position);

        // The case follows the item's type, and since the list recycles rows per view type,
        // convertView here is either null or a row built by the same case.
        switch (getItemViewType(position)) {

            case EQ_STRUCT_BRANCH:
                BranchHolder branchHolder = null;

                if (convertView == null) {
                    branchHolder = new BranchHolder();
                    convertView = mInflater.inflate(R.layout.struct_listview_branch_item, null);
                    branchHolder.branchName = (TextView) convertView.findViewById(R.id.struct_listview_branch_item_name);
                    branchHolder.branchIcon = (ImageView) convertView.findViewById(R.id.struct_listview_branch_item_icon);
                    branchHolder.numText = (TextView) convertView.findViewById(R.id.struct_listview_branch_item_num);
                    branchHolder.branchView = convertView.findViewById(R.id.struct_listview_branch_item_bg);

                    convertView.setTag(branchHolder);
                } else {
                    branchHolder = (BranchHolder) convertView.getTag();
                }

                // Only the icon differs between expanded and collapsed; the left padding is (level
                // - 1) * 30 pixels, so a level 1 branch gets 0 and level 3 gets 60, while top and
                // bottom padding are kept.
                if (item.isExpand()) //通过title是否展开状态判断图标，名称外加上缩进
                {
                    branchHolder.branchIcon.setImageResource(R.drawable.outline_list_expand);
                    branchHolder.branchIcon.setPadding((item.getLevel() - 1) * 30, branchHolder.branchIcon.getPaddingTop(), 0, branchHolder.branchIcon.getPaddingBottom());
                    branchHolder.branchName.setText(item.getBranchInfo().getName());
                } else {
                    branchHolder.branchIcon.setImageResource(R.drawable.outline_list_collapse);
                    branchHolder.branchIcon.setPadding((item.getLevel() - 1) * 30, branchHolder.branchIcon.getPaddingTop(), 0, branchHolder.branchIcon.getPaddingBottom());
                    branchHolder.branchName.setText(item.getBranchInfo().getName());
                }

                // Shows the child count in parentheses, so 5 children gives '(5)'.
                branchHolder.numText.setText("(" + String.valueOf(item.getChildSize()) + ")");
                // The background is reset to white on every bind, so recycled branch rows always
                // look the same.
                branchHolder.branchView.setBackgroundColor(parent.getResources().getColor(android.R.color.white));

                break;

            case EQ_STRUCT_EMPLOYEE:
                EmployeeHolder employeeHolder = null;

                if (convertView == null) {
                    employeeHolder = new EmployeeHolder();
                    convertView = mInflater.inflate(R.layout.struct_listview_employee_item, null);
                    employeeHolder.nameText = (TextView) convertView.findViewById(R.id.struct_listview_employee_item_name);
                    employeeHolder.avatarImg = (ImageView) convertView.findViewById(R.id.struct_listview_employee_item_avater);
                    employeeHolder.signText = (TextView) convertView.findViewById(R.id.struct_listview_employee_item_sign);
                    convertView.setTag(employeeHolder);
                } else {
                    employeeHolder = (EmployeeHolder) convertView.getTag();
                }
                
                employeeHolder.avatarImg.setImageResource(R.drawable.ico_def_avatar);
                employeeHolder.nameText.setText(item.getEmployeeInfo().getName());
                
                // Every employee avatar shares one listener; the employee ID placed in the
                // avatar's tag lets that listener tell which employee was tapped.
                employeeHolder.avatarImg.setOnClickListener(clickListener);
                employeeHolder.avatarImg.setTag(mItems.get(position).getEmployeeInfo().getEmployeeID());
                
                // A null or empty avatar name, or a file that cannot be decoded, leaves the
                // default avatar.
                if(item.getEmployeeInfo().getUAvatar() != null && !item.getEmployeeInfo().getUAvatar().equals(""))
                {
                	String tmpPath = BaseConfig.IMG_DIR + item.getEmployeeInfo().getUAvatar();
                	Bitmap tmpBitmap = ImageUtil.getBitmapFromSD(tmpPath);
                	if(tmpBitmap != null)
                	{
                		employeeHolder.avatarImg.setImageBitmap(tmpBitmap);
                	}
                	else
                	{
                		employeeHolder.avatarImg.setImageResource(R.drawable.ico_def_avatar);
                	}
                }
                else
                {
                	employeeHolder.avatarImg.setImageResource(R.drawable.ico_def_avatar);
                }
                
                // 签名
                if(item.getEmployeeInfo().getUSign() != null && !item.getEmployeeInfo().getUSign().equals(""))
                {
                	employeeHolder.signText.setText(item.getEmployeeInfo().getUSign());
                }
                else
                {
                	// Cleared explicitly so a recycled row does not keep the previous employee's
                	// signature.
                	employeeHolder.signText.setText("");
                }               
                break;

            default:
                break;
        }

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Any item type other than the two known values falls through to the branch layout.
        int type = EQ_STRUCT_BRANCH;

        switch (mItems.get(position).getType()) {
            case EQ_STRUCT_BRANCH:
                type = EQ_STRUCT_BRANCH;
                break;

            case EQ_STRUCT_EMPLOYEE:
                type = EQ_STRUCT_EMPLOYEE;
                break;
        }

        return type;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Only branch rows are pinned as headers while scrolling.
        return viewType == EQ_STRUCT_BRANCH;
    }

    class EmployeeHolder {
        TextView nameText;
        TextView signText;
        ImageView avatarImg;
    }

    class BranchHolder {
        TextView branchName;
        TextView numText;
        ImageView branchIcon;
        View branchView;
    }
}
