/*
 * Lists the discussion groups held by the core's discussion-group module, lets the user filter
 * them by description, and opens a chat for the tapped group. Nothing is built until
 * onGetEqCoreDone supplies mCore. It then registers this activity as a reply handler, inflates the
 * layout and starts initData, whose background task loads the groups and asks the server for each
 * group's members. onPostExecute swaps the progress view for either the list or the empty view,
 * and a group-list reply from the module repeats the load on the UI thread. Typing in the search
 * box runs the adapter's filter, and tapped positions index mfilteredItems, the list handed to the
 * adapter.
 */
package com.c35.eq.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import com.c35.eq.EQApp;
import com.c35.eq.R;
import com.c35.eq.adapter.DiscussGroupAdapter;
import com.c35.eq.entity.EQContactItem;
import com.c35.eq.entity.EqDiscussionGroupItem;
import com.c35.eq.entity.SelectContactItem;
import com.c35.eq.interfaces.DiscussionGroupListReplyHandler;
import com.c35.eq.interfaces.DiscussionGroupMembersReplyHandler;
import com.c35.eq.server.internal.protobuf.RosterListProtocol;
import com.c35.eq.utils.SPUtil;

import java.util.ArrayList;
import java.util.Locale;

public class DiscussGroupActivity extends BindOnCreateActivity implements OnItemClickListener,DiscussionGroupListReplyHandler, DiscussionGroupMembersReplyHandler{
    private ListView mListView;
    private TextView mEmptyView;
    private View mProgressView;
    private View mScrollView;
    private EditText searchEdit;
    private DiscussGroupAdapter mDiscussGroupAdapter;
    
    /**
     * Full list from the last load; the filter always searches this list, not the filtered one.
     */
    private ArrayList<EqDiscussionGroupItem> mDiscussionGroupItems = new ArrayList<EqDiscussionGroupItem>();
    /**
     * List currently shown. onItemClick indexes it by position, so it is replaced together with
     * the adapter, as onPostExecute and publishResults both do.
     */
    private ArrayList<EqDiscussionGroupItem> mfilteredItems = new ArrayList<EqDiscussionGroupItem>();
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    /**
     * Runs once the core is bound. The handlers are registered before initData so that replies to
     * the member requests it sends reach this activity.
     */
    @Override
    protected void onGetEqCoreDone(){
        super.onGetEqCoreDone();
        // Without a core the layout is never set and no handler is added; onDestroy checks mCore
        // for the same reason.
        if (mCore==null) {
            Log.e(TAG, "mCore is null");
            finish();
        }else{
            mCore.mDiscussionGroupModule.addDiscussionGroupListReplyHandler(this);
            mCore.mDiscussionGroupModule.addDiscussionGroupMembersReplyHandler(this);
            setContentView(R.layout.activity_discuss_group);
            initView();
            initData();
        }
    }
    
    private void initView(){
        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP|ActionBar.DISPLAY_SHOW_TITLE|ActionBar.DISPLAY_SHOW_HOME|ActionBar.DISPLAY_USE_LOGO);
        mListView = (ListView) findViewById(R.id.discuss_group_listview);
        mListView.setOnItemClickListener(this);
        mEmptyView = (TextView)findViewById(R.id.discuss_group_empty_view);
        mProgressView = findViewById(R.id.discuss_group_progress_view);
        mScrollView=findViewById(R.id.discuss_group_view);
        searchEdit=(EditText)findViewById(R.id.discussion_group_search_edit);
        searchEdit.addTextChangedListener(filterTextWatcher); 
        // Start state: only the progress view is visible until onPostExecute picks either the list
        // or the empty view.
        mScrollView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
        mProgressView.setVisibility(View.VISIBLE);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.discuss_group, menu);
        return true;
    }
    
    private void initData(){
        // Groups are fetched and member requests are sent on a background thread; views are
        // touched only in onPostExecute, which runs on the UI thread.
        new AsyncTask<String, Integer, ArrayList<EqDiscussionGroupItem>>(){

            @Override
            protected ArrayList<EqDiscussionGroupItem> doInBackground(String... params) {
                ArrayList<EqDiscussionGroupItem> items = mCore.mDiscussionGroupModule.getDiscussionGroupItems();
                //获取讨论组的成员(从服务端)
                if(items!=null){
                    // One server request per group: with three groups, three member requests go
                    // out before the list is returned.
                    for (int i = 0; i < items.size(); i++) {
                        mCore.mDiscussionGroupModule.getDiscussionGroupMemberFromServer(items.get(i).getGid());
                    }
                }
                return items;
            }
            
            @Override
            protected void onPostExecute(ArrayList<EqDiscussionGroupItem> result) {
                // The adapter is created only when at least one group exists, so search does
                // nothing until a non-empty list has loaded.
                // Set on the UI thread, where the search box starts its filter.
                mDiscussionGroupItems=result;
                // Both fields now reference the same list object, so an empty search shows exactly
                // the loaded groups.
                mfilteredItems=result;
                if (mfilteredItems.size()>0) {
                    mDiscussGroupAdapter = new DiscussGroupAdapter(DiscussGroupActivity.this,mfilteredItems, mCore);
                    mListView.setAdapter(mDiscussGroupAdapter);
                    mScrollView.setVisibility(View.VISIBLE);
                    mEmptyView.setVisibility(View.GONE);
                    mProgressView.setVisibility(View.GONE);
                }else{
                    mScrollView.setVisibility(View.GONE);
                    mEmptyView.setVisibility(View.VISIBLE);
                    mProgressView.setVisibility(View.GONE);
                }
            }
            
        }.execute();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        if(item.getItemId()==android.R.id.home){
            finish();
        }
        else if (item.getItemId()==R.id.discuss_group_add) {
            // The shared selection map is cleared and seeded with this user, keyed by the
            // LOGIN_ACCOUNT preference, marked selected and shown offline, so
            // SelectContactActivity opens with this user already chosen.
            EQApp.selectedContactItems.clear();
            RosterListProtocol.EmployeeInfoMessage emp = mCore.mEnterpriseInfoModule.getEmployeeInfoByEmail(SPUtil.getString("LOGIN_ACCOUNT", ""));
            String pinYin = mCore.mEnterpriseInfoModule.getPinYinByName(emp.getName());
            EQContactItem eqContactItem = new EQContactItem(emp, RosterListProtocol.UserStatusType.USER_STATUS_TYPE_OFFLINE, pinYin);
            SelectContactItem selectContactItem = new SelectContactItem(true, eqContactItem);
            EQApp.selectedContactItems.put(SPUtil.getString("LOGIN_ACCOUNT", ""), selectContactItem);
            Intent intent = new Intent(DiscussGroupActivity.this,SelectContactActivity.class);
            startActivity(intent);
        } else {
            // Any other menu item is handled by the base class.
            result =super.onOptionsItemSelected(item);
        }
        return result;
    }
    
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // position indexes mfilteredItems because the adapter was built from that list. The
        // group's gid is passed to ChatDiscussActivity as DISCUSS_GROUP_ID.
        EqDiscussionGroupItem item = mfilteredItems.get(position);
        Intent intent=new Intent(this,ChatDiscussActivity.class);
        intent.putExtra("DISCUSS_GROUP_ID", item.getGid());
        startActivity(intent);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Handlers were only added when mCore was present, so removal is guarded the same way.
        if (mCore!=null) {
            mCore.mDiscussionGroupModule.removeDiscussionGroupListReplyHandler(this);
            mCore.mDiscussionGroupModule.removeDiscussionGroupMembersReplyHandler(this);
        }
    }
    
    @Override
    public void getMyDiscussionGroupListReply() {
        // Posting to the UI thread lets initData start its AsyncTask and update views from there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initData();
            }
        });
    }
    
    /**
     * Case-insensitive substring match of the constraint against each group's description, using
     * the default locale, over the full list. For example, typing "Dev" becomes "dev" and keeps a
     * group described as "Android Devs".
     */
    public class ListFilter extends Filter{
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            
            FilterResults results=new FilterResults();
            ArrayList<EqDiscussionGroupItem> filt=new ArrayList<EqDiscussionGroupItem>();
            synchronized (this) {
                if(constraint!=null&&constraint.toString().length()>0){
                    for (int i = 0; i < mDiscussionGroupItems.size(); i++) {
                        EqDiscussionGroupItem eqDiscussionItem=mDiscussionGroupItems.get(i);
                        String cons=constraint.toString().toLowerCase(Locale.getDefault());
                        if(eqDiscussionItem.getGroupDesc().toLowerCase(Locale.getDefault()).contains(cons)){
                            filt.add(eqDiscussionItem);
                        }
                    }
                    results.count=filt.size();
                    results.values=filt;
                }else{
                    // With a null or empty constraint, the full list object itself is returned
                    // rather than a copy.
                    results.count=mDiscussionGroupItems.size();
                    results.values=mDiscussionGroupItems;
                }
            }
            
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread. A new adapter is built on the filtered list so that
            // onItemClick positions stay aligned with what is shown.
            mfilteredItems =(ArrayList<EqDiscussionGroupItem>) results.values;
            mDiscussGroupAdapter = new DiscussGroupAdapter(DiscussGroupActivity.this,mfilteredItems, mCore);
            mListView.setAdapter(mDiscussGroupAdapter);
            
        }
       
    }
    
    /**
     * 搜索监听
     */
    private TextWatcher filterTextWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable editable) {
            String str=editable.toString();
            // Filtering only starts once an adapter exists. The text goes to whichever adapter is
            // current, including one rebuilt by publishResults.
            if (mDiscussGroupAdapter != null&&str!=null) {
                mDiscussGroupAdapter.getFilter().filter(str);
            }
           
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            
        }
    };

    @Override
    public void getDiscussionGroupMembersReply() {
       
        
    }


    
}
