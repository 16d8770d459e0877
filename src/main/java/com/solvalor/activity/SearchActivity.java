/*
 * Runs the search screen: six tabs choose a search type, a text box with a bound suggestion list
 * takes a query, and one list shows a hot-search grid as its header, past searches as rows and a
 * clear button as its footer. Every way of starting a search (Enter key, search button, a
 * suggestion, a hot item or a history row) opens SearchResultActivity with type and name extras.
 * It also moves that pair to the front of the history, empties the box and sets returnToMain so
 * that finish() opens MainActivity too. History is a list of at most 20 SearchHotInfo entries
 * serialized to a per-user file and reloaded into historyList by refreshHistory after each change.
 * Hot items come from CommentApi and reach the views through handler message 1. The activity also
 * listens on CenterBroadcastReceiver action 15 and adds the searches those broadcasts report to
 * the history.
 */
package com.solvalor.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.bean.SearchHotInfo;
import com.solvalor.core.CenterBroadcastReceiver;
import com.solvalor.core.CommentApi;
import com.solvalor.core.MSCApp;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.UserSession;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.utils.FileUtils;
import com.solvalor.sdk.utils.UiUtils;
import com.solvalor.widget.EdittextExSearch;
import com.solvalor.widget.NoScrollGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements ReceiveListener so onAction receives broadcasts registered under action 15. Every
 * button and tab registers this activity as its listener, so their clicks all arrive in the single
 * onClick below.
 */
public class SearchActivity extends BaseActivity implements CenterBroadcastReceiver.ReceiveListener
{
    /**
     * Each constant ties a tab's view id to the type string that is sent as the type extra and
     * passed to searchEdit.search, and to the label put in popText. selectSearchType compares
     * getId with the tab views' ids to decide which tab is selected.
     */
    private enum SearchType
    {
        search_recipe(R.id.search_title00, "recipe", "搜菜谱", "菜谱"),

        search_ingredient(R.id.search_title01, "ingredient", "搜食材", "食材"),

        search_pai(R.id.search_title02, "pai", "搜话题", "话题"),

        search_goods(R.id.search_title03, "goods", "搜商品", "商品"),

        search_collect(R.id.search_title04, "collect", "搜菜单", "菜单"),

        search_vip(R.id.search_title05, "vip", "搜会员", "会员");

        private int	eid;

        private String etype;

        private String etitle;

        private String ebaiduMobType;

        private SearchType( int eid , String etype , String etitle , String ebaiduMobType )
        {
            this.eid = eid;
            this.etype = etype;
            this.etitle = etitle;
            this.ebaiduMobType = ebaiduMobType;
        }

        public int getId()
        {
            return eid;
        }

        public String getType()
        {
            return etype;
        }

        public String getTitle()
        {
            return etitle;
        }

        public String getMobType()
        {
            return ebaiduMobType;
        }
    }

    private TextView recipeTab, ingredientTab, paiTab, goodsTab, collectTab, vipTab;

    private View headerView;

    private NoScrollGridView hotGrid;

    private ListView contentList;

    private EdittextExSearch searchEdit;

    /**
     * Holds this activity, for anonymous classes that need it as a context.
     */
    private BaseActivity activity;

    /**
     * Latest text seen by onTextChanged; afterTextChanged reads it to show or hide the delete
     * button.
     */
    private CharSequence lastInput;

    private ImageView deleteButton;

    private View searchButton;

    private View historyTitle;

    /**
     * Defaults to recipe to match the recipe tab, so selectSearchType ignores a first click on
     * that tab.
     */
    private String searchType = "recipe";

    private TextView showAllButton;

    /**
     * HotSearchAdapter receives this same list object, so refilling it in loadHotSearch changes
     * what the adapter shows.
     */
    private ArrayList<SearchHotInfo>hotSearchList = new ArrayList<SearchHotInfo>();

    private HotSearchAdapter hotAdapter;

    private HistoryAdapter historyAdapter;

    /**
     * Set once by ensureHistoryFile and reused afterwards, so the file stays bound to the user id
     * read at that first call.
     */
    private String historyFilePath = null;

    /**
     * Replaced on each refreshHistory by what loadHistory returns; it is null when the history
     * directory could not be created.
     */
    private List<SearchHotInfo>historyList = null;

    private LinearLayout indicatorLine;

    /**
     * Index 0 to 5 of the tab the indicator line currently sits under.
     */
    private int currentTabIndex = 0;

    /**
     * Cap of 20 applied both to the saved history and to the hot-search list.
     */
    private final int maxCount = 20;

    private LinearLayout clearHistoryFooter;

    private TextView popText;

    private View popupView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_search);
        activity = this;
        setupWindow(false);
        // initViews looks views up in the layout, so setContentView must run first.
        initViews();
        // onDestroy removes the listener with the same action number 15, so this instance is
        // unregistered.
        CenterBroadcastReceiver.requireInstance().addListener(15, this);
    }

    @Override
    protected void onDestroy()
    {
        CenterBroadcastReceiver.requireInstance().removeListener(15, this);
        super.onDestroy();
    }

    public void initViews()
    {
        // Inflated without a parent and added to contentList as its header; the hot grid, the grid
        // title and the history title all live in it.
        headerView = this.getLayoutInflater().inflate(R.layout.lay_search_headview,
                                                      null);
        searchButton = findViewById(R.id.search_btn);
        searchButton.setOnClickListener(this);
        historyTitle = headerView.findViewById(R.id.search_hotsearch_history_title);
        showAllButton = (TextView) headerView.findViewById(R.id.search_hotsearch_showall);
        showAllButton.setOnClickListener(this);
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) showAllButton.getLayoutParams();
        // Example: with screenWidth 1080, 1080 / 5 * 3 = 216 * 3 = 648 px, because the integer
        // division runs before the multiply.
        param.width = screenWidth / 5 * 3;
        showAllButton.setLayoutParams(param);
        hotGrid = (NoScrollGridView) headerView.findViewById(R.id.search_hotsearch_gridview);
        hotGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick( AdapterView<?> parent , View view , int position , long id )
            {
                // Bounds guard, so a click never reads past the end of hotSearchList.
                if (position < 0 || position >= hotSearchList.size())
                {
                    return;
                }
                String name = hotSearchList.get(position).name;

                if (StringUtils.isEmpty(name)) return;
                // Only the first 20 positions are tracked, each with a 1-based suffix: position 0
                // gives suffix 1.
                if (position >= 0 && position < 20)
                {
                    MSCApp.trackEvent("搜索_热门搜索_" + (position + 1),
                                               "搜索_热门搜索_" + (position + 1));
                }
                Intent showIntent = new Intent(SearchActivity.this,
                                               SearchResultActivity.class);
                showIntent.putExtra("type", hotSearchList.get(position).type);
                showIntent.putExtra("name", name);
                startActivity(showIntent);
                // Marks that a search was launched, so finish() also opens MainActivity.
                returnToMain = true;
                addHistory(name, hotSearchList.get(position).type);
                // The simulated click runs the search_delete case in onClick, which empties the
                // box.
                deleteButton.performClick();
            }
        });
        contentList = (ListView) findViewById(R.id.search_content_listview);
        // Header and footer are added before setAdapter below, which ListView requires on older
        // platform versions.
        contentList.addHeaderView(headerView);
        searchEdit = (EdittextExSearch) findViewById(R.id.search_et);

        ListView lv = (ListView) findViewById(R.id.search_content_listview_tip);
        // Binds the suggestion ListView to the box; a picked suggestion comes back through
        // onItemSelected.
        searchEdit.bindList(activity, lv);
        searchEdit.set_listener(new EdittextExSearch.OnSearchItemListener()
        {
            @Override
            public void onItemSelected( String searchWords )
            {
                MSCApp.trackEvent("搜索_匹配关键词",
                                           "搜索_匹配关键词");
                // Passing non-empty words makes search skip reading the text box.
                search(searchWords);
            }
        });
        deleteButton = (ImageView) findViewById(R.id.search_delete);
        findViewById(R.id.search_back).setOnClickListener(this);
        popText = (TextView) findViewById(R.id.search_pop_text);
        // Stays hidden until the text watcher sees input.
        deleteButton.setVisibility(View.GONE);
        // Footer built in code: a 90dp-tall container holding a 44dp clear button with margins. A
        // tap anywhere on the container clears the history.
        clearHistoryFooter = new LinearLayout(this);
        clearHistoryFooter.setOrientation(LinearLayout.VERTICAL);
        AbsListView.LayoutParams param2 = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                                               UiUtils.dip2px(this, 90.0F));
        clearHistoryFooter.setLayoutParams(param2);
        TextView clearButton = new TextView(this);
        LinearLayout.LayoutParams param3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                                         UiUtils.dip2px(this, 44.0F));
        param3.topMargin = UiUtils.dip2px(this, 25.0F);
        param3.leftMargin = UiUtils.dip2px(this, 10.0F);
        param3.rightMargin = UiUtils.dip2px(this, 10.0F);
        param3.bottomMargin = UiUtils.dip2px(this, 15.0F);
        clearButton.setLayoutParams(param3);
        clearButton.setTextColor(Color.WHITE);
        clearButton.setTextSize(15);
        clearButton.setBackgroundResource(R.drawable.search_clear_history);
        clearButton.setGravity(Gravity.CENTER);
        clearButton.setText("清除历史");
        clearHistoryFooter.addView(clearButton);

        contentList.addFooterView(clearHistoryFooter);
        clearHistoryFooter.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                clearHistory();
            }
        });
        deleteButton.setOnClickListener(this);
        historyAdapter = new HistoryAdapter();
        contentList.setAdapter(historyAdapter);
        recipeTab = (TextView) findViewById(R.id.search_title00);
        ingredientTab = (TextView) findViewById(R.id.search_title01);
        paiTab = (TextView) findViewById(R.id.search_title02);
        goodsTab = (TextView) findViewById(R.id.search_title03);
        collectTab = (TextView) findViewById(R.id.search_title04);
        vipTab = (TextView) findViewById(R.id.search_title05);
        indicatorLine = (LinearLayout) findViewById(R.id.search_line_red);
        FrameLayout.LayoutParams param1 = (FrameLayout.LayoutParams) indicatorLine.getLayoutParams();
        // One sixth of the screen width, one slot per tab; moveIndicator shifts the line in steps
        // of this width.
        param1.width = screenWidth / 6;
        indicatorLine.setLayoutParams(param1);
        // currentTabIndex starts at 0, so this call returns at once and the line stays under the
        // first tab.
        moveIndicator(0);
        recipeTab.setOnClickListener(this);
        ingredientTab.setOnClickListener(this);
        paiTab.setOnClickListener(this);
        goodsTab.setOnClickListener(this);
        collectTab.setOnClickListener(this);
        vipTab.setOnClickListener(this);
        // Set directly because selectSearchType returns early for the default recipe type and
        // would not mark this tab.
        recipeTab.setSelected(true);
        searchEdit.setTextWatcher(new TextWatcher()
        {
            @Override
            public void onTextChanged( CharSequence s , int start , int before , int count )
            {
                lastInput = s;
            }

            @Override
            public void beforeTextChanged( CharSequence s , int start , int count , int after )
            {
            }

            @Override
            public void afterTextChanged( Editable s )
            {
                // Null or empty text hides the delete button; any character shows it.
                if (lastInput == null || lastInput.length() < 1)
                {
                    deleteButton.setVisibility(View.GONE);
                }
                else
                {
                    deleteButton.setVisibility(View.VISIBLE);
                }
            }
        });
        searchEdit.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v , int keyCode , KeyEvent event )
            {
                // Only the key-up of Enter searches, so one press gives one search. Returning
                // false lets the event continue to other handlers.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER)
                {
                    MSCApp.trackEvent("搜索_搜索按钮",
                                               "搜索_搜索按钮");
                    search(null);
                }
                return false;
            }
        });
        // A searchType extra of 0 to 5 selects a tab through a simulated click; any other value
        // keeps recipe.
        int tempType = getIntent().getIntExtra("searchType", 0);
        String name = getIntent().getStringExtra("name");
        if (!StringUtils.isEmpty(name))
        {
            searchEdit.setText(name);
            // Puts the cursor after the prefilled name.
            searchEdit.setSelection(name.length());
        }
        switch (tempType)
        {
            case 0:
                // Already the current type, so this click changes neither the tab state nor the
                // indicator.
                recipeTab.performClick();
                break;
            case 1:
                ingredientTab.performClick();
                break;
            case 2:
                paiTab.performClick();
                break;
            case 3:
                goodsTab.performClick();
                break;
            case 4:
                collectTab.performClick();
                break;
            case 5:
                vipTab.performClick();
                break;
            default:
                break;
        }
        searchEdit.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                UiUtils.showKeyboard(searchEdit, activity);
            }
        }, 100);
        // refreshHistory uses historyAdapter, historyTitle and clearHistoryFooter, all set above,
        // so it must run after them.
        refreshHistory();
        loadHotSearch();
        // Replaces nothing from the hot grid; the grid has its own listener inside the header.
        contentList.setOnItemClickListener(historyItemClickListener);
        popupView = getLayoutInflater().inflate(R.layout.lay_area_popupwindow,
                                                null);
    }

    private void selectSearchType( SearchType type )
    {
        // Choosing the current type again does nothing, so searchEdit.search runs only on a real
        // change.
        if (searchType.equals(type.getType())) return;
        // Each tab is selected only when its view id equals the constant's id, so the chosen tab
        // is marked and the other five are cleared.
        recipeTab.setSelected(type.getId() == recipeTab.getId());
        ingredientTab.setSelected(type.getId() == ingredientTab.getId());
        paiTab.setSelected(type.getId() == paiTab.getId());
        goodsTab.setSelected(type.getId() == goodsTab.getId());
        collectTab.setSelected(type.getId() == collectTab.getId());
        vipTab.setSelected(type.getId() == vipTab.getId());
        searchType = type.getType();
        popText.setText(type.getTitle());
        searchEdit.search(type.getType());
    }

    private void moveIndicator( int newIndex )
    {
        if (newIndex == currentTabIndex) return;
        int fromIndex = currentTabIndex;
        currentTabIndex = newIndex;
        // Example with screenWidth 1080, moving from tab 1 to tab 4: x runs from 180 to 720 over
        // 500 ms. Fill-after keeps the line drawn at the end point while its layout stays at slot
        // 0, so the next move starts from the old index's offset.
        TranslateAnimation tlAnim = new TranslateAnimation(screenWidth / 6 * fromIndex,
                                                           screenWidth / 6 * newIndex,
                                                           0,
                                                           0);
        tlAnim.setDuration(500);
        tlAnim.setFillAfter(true);
        indicatorLine.startAnimation(tlAnim);
    }

    public void search( String searchWords )
    {
        // Null or empty words mean the call came from the button or the Enter key, so the box text
        // is read and trimmed; "  soup " becomes "soup".
        boolean isByClick = StringUtils.isEmpty(searchWords);
        if (isByClick)
        {
            searchWords = searchEdit.getText().toString().trim();
        }
        if (!StringUtils.isEmpty(searchWords))
        {
            Intent showIntent = new Intent(this, SearchResultActivity.class);
            // Uses the type of the currently selected tab.
            showIntent.putExtra("type", searchType);
            showIntent.putExtra("name", searchWords);
            startActivity(showIntent);
            returnToMain = true;
            addHistory(searchWords, searchType);
            deleteButton.performClick();
        }
        else
        {
            // Empty input only shows a toast; nothing is launched or stored.
            UiUtils.showToast(this, "请输入关键词！");
        }
    }

    public boolean ensureHistoryFile()
    {
        // Once the path is known, later calls return true without touching the disk.
        if (!StringUtils.isEmpty(historyFilePath)) return true;
        File dir = new File(getFilesDir(), "searchhistory");
        if (!dir.exists())
        {
            // If the directory cannot be created, the method returns false and callers skip
            // reading or writing.
            if (!dir.mkdirs()) return false;
        }
        // One file per user id, so each account keeps its own history.
        historyFilePath = new File(dir, "search.history." + UserSession.getUid()).getAbsolutePath();
        return true;
    }

    public ArrayList<SearchHotInfo> loadHistory()
    {
        if (ensureHistoryFile())
        {
            // The cast is unchecked, so elements are only type-checked when read;
            // HistoryAdapter.getView catches the ClassCastException that can follow.
            @SuppressWarnings("unchecked")
            ArrayList<SearchHotInfo>hists = (ArrayList<SearchHotInfo>) FileUtils.readObject(historyFilePath,
                                                                                   0);
            // An empty list means nothing is saved yet. The null returned below means storage is
            // unavailable, and refreshHistory treats both as no history.
            if (hists == null) return new ArrayList<SearchHotInfo>();
            return hists;
        }
        else
        {
            return null;
        }
    }

    public void addHistory( String name , String type )
    {
        if (ensureHistoryFile())
        {
            if (historyList == null)
            {
                historyList = new ArrayList<SearchHotInfo>();
            }
            SearchHotInfo shi = new SearchHotInfo(name, type);
            // Matching uses SearchHotInfo.equals, so an equal entry is removed and re-inserted at
            // the front instead of appearing twice.
            int index = -1;
            for (int i = 0 ; i < historyList.size() ; i++)
            {
                if (historyList.get(i).equals(shi))
                {
                    index = i;
                    break;
                }
            }
            if (index >= 0)
            {
                historyList.remove(index);
            }
            historyList.add(0, shi);
            // Example: 20 saved entries plus a new one give 21, and the copy of the first 20 drops
            // the oldest. A copy is made because subList is only a view of the longer list.
            if (historyList != null && historyList.size() > maxCount)
            {
                historyList = new ArrayList<SearchHotInfo>(historyList.subList(0,
                                                                               maxCount));
            }
            FileUtils.writeObject(historyFilePath, historyList, false);
        }
        // Runs even when storage is unavailable and replaces historyList with what is reloaded
        // from the file, so the screen shows the stored list.
        refreshHistory();
    }

    public void clearHistory()
    {
        if (ensureHistoryFile())
        {
            // Writing an empty list, rather than deleting the file, makes the reload in
            // refreshHistory hide the footer and the history title.
            historyList = new ArrayList<SearchHotInfo>();
            FileUtils.writeObject(historyFilePath, historyList, false);
        }
        refreshHistory();
    }

    public void loadHotSearch()
    {
        // The result arrives in a callback; the list is filled there and the grid is updated
        // through handler message 1.
        CommentApi.getHotSearch(this, new ResultCallback() {
            @Override
            public void onResult( Object result )
            {
                @SuppressWarnings("unchecked")
                ArrayList<SearchHotInfo>hots = (ArrayList<SearchHotInfo>) result;
                // A null result keeps the previous hot list but still sends the message, so the
                // grid and its title are shown either way. onError does nothing and leaves them as
                // they are.
                if (hots != null)
                {
                    hotSearchList.clear();
                    // Example: 35 hot items are cut to the first 20.
                    if (hots.size() > maxCount)
                    {
                        hotSearchList.addAll(hots.subList(0, maxCount));
                    }
                    else
                    {
                        hotSearchList.addAll(hots);
                    }
                }
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onError( int statusCode )
            {
            }
        });
    }

    public void refreshHistory()
    {
        historyList = loadHistory();
        if (historyList == null || historyList.size() <= 0)
        {
            // The footer turns INVISIBLE rather than GONE, so it keeps its 90dp height.
            clearHistoryFooter.setVisibility(View.INVISIBLE);
            historyTitle.setVisibility(View.GONE);
        }
        else
        {
            clearHistoryFooter.setVisibility(View.VISIBLE);
            historyTitle.setVisibility(View.VISIBLE);
        }
        // The header and footer are not counted here; only historyList rows come from the adapter.
        historyAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAction( int action , Intent intent )
    {
        if (intent != null)
        {
            // Broadcasts on action 15 carry type and name extras, and addHistory takes the name
            // first.
            String sType = intent.getStringExtra("type");
            String sName = intent.getStringExtra("name");
            addHistory(sName, sType);
        }
    }

    @Override
    public void finish()
    {
        // After a search was started, leaving goes back to the main screen
        if (returnToMain)
        {
            startActivity(new Intent(activity, MainActivity.class));
        }
        super.finish();
    }

    /**
     * Set by every path that opens SearchResultActivity; read by finish().
     */
    private boolean returnToMain = false;

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected boolean allowsSwipeBack()
    {
        // Swipe-back is turned off; leaving goes through onBackAction or the back button.
        return false;
    }

    @Override
    public void onBackAction()
    {
        // Back goes through finish(), so after a search it also opens MainActivity.
        finish();
    }

    @Override
    public void onClick( View v )
    {
        switch (v.getId())
        {
            case R.id.search_back:
                finish();
                break;
            case R.id.search_title00:
                // Each tab updates the type first, then slides the indicator to that tab's index,
                // 0 to 5.
                selectSearchType(SearchType.search_recipe);
                moveIndicator(0);
                break;
            case R.id.search_title01:
                selectSearchType(SearchType.search_ingredient);
                moveIndicator(1);
                break;
            case R.id.search_title02:
                selectSearchType(SearchType.search_pai);
                moveIndicator(2);
                break;
            case R.id.search_title03:
                selectSearchType(SearchType.search_goods);
                moveIndicator(3);
                break;
            case R.id.search_title04:
                selectSearchType(SearchType.search_collect);
                moveIndicator(4);
                break;
            case R.id.search_title05:
                selectSearchType(SearchType.search_vip);
                moveIndicator(5);
                break;
            case R.id.search_hotsearch_showall:
                MSCApp.trackEvent("搜索_全部菜谱分类",
                                           "搜索_全部菜谱分类");
                // Opens MainActivity, then sends the receiver's intent for action 12 with
                // pagerIndex 1; this activity is not finished here.
                startActivity(new Intent(this, MainActivity.class));
                Intent intent = CenterBroadcastReceiver.requireInstance().getIntent(12);
                intent.putExtra("pagerIndex", 1);
                sendBroadcast(intent);
                break;
            case R.id.search_delete:
                // Emptying the box makes the text watcher hide this button again.
                searchEdit.setText("");
                break;
            case R.id.search_btn:
                MSCApp.trackEvent("搜索_搜索按钮",
                                           "搜索_搜索按钮");
                search(null);
                break;
            default:
                break;
        }
    }

    /**
     * Created on the main thread, so handleMessage runs there and may touch views; message 1 is
     * the only case handled.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage( Message msg )
        {
            switch (msg.what)
            {
                case 1:
                    headerView.findViewById(R.id.search_hotsearch_gridview_title).setVisibility(View.VISIBLE);
                    // A new adapter wrapping the same hotSearchList is set on each message.
                    hotAdapter = new HotSearchAdapter(SearchActivity.this, hotSearchList);
                    hotGrid.setVisibility(View.VISIBLE);
                    hotGrid.setAdapter(hotAdapter);
                    break;
                default:
                    break;
            }
        };
    };


    /**
     * Rows read historyList directly; getItem and getItemId return placeholders, and the click
     * listener also indexes historyList by position.
     */
    class HistoryAdapter extends BaseAdapter
    {

        @Override
        public int getCount()
        {
            // Null-safe, because refreshHistory can leave historyList null.
            return historyList == null ? 0 : historyList.size();
        }

        @Override
        public Object getItem( int position )
        {
            return null;
        }

        @Override
        public long getItemId( int position )
        {
            return 0;
        }

        @Override
        public View getView( int position , View convertView , ViewGroup parent )
        {
            HistoryViewHolder holder = null;
            // Reuses the holder stored in the tag of recycled rows, so findViewById runs only when
            // a row is first inflated.
            if (convertView == null)
            {
                convertView = getLayoutInflater().inflate(R.layout.item_search,
                                                          null);
                holder = new HistoryViewHolder(convertView);
                convertView.setTag(holder);
            }
            else
            {
                holder = (HistoryViewHolder) convertView.getTag();
            }
            // The element cast hidden by the unchecked read in loadHistory happens here.
            try
            {
                holder.nameText.setText(historyList.get(position).name);
            }
            catch (ClassCastException e)
            {
                e.printStackTrace();
                // The history file holds entries of another type: drop it
                File file = new File(historyFilePath);
                if (file.exists()) file.delete();
                holder.nameText.setText("");
                holder.typeText.setText("");
                // Reloads from the deleted path and notifies the adapter, so the bad entries leave
                // the screen.
                refreshHistory();
                return convertView;
            }
            String type =  historyList.get(position).type;
            // Concatenating with "" turns a null type into the text null, which matches no case
            // and falls to the last branch.
            if ("pai".equals(""+type))
            {
                holder.typeText.setText("话题");
            }
            else if ("ingredient".equals(""+type))
            {
                holder.typeText.setText("食材");
            }
            else if ("vip".equals(""+type))
            {
                holder.typeText.setText("会员");
            }
            else if ("mofang".equals(""+type))
            {
                holder.typeText.setText("专题");
            }
            else if ("goods".equals(""+type))
            {
                holder.typeText.setText("商品");
            }
            else if ("collect".equals(""+type))
            {
                holder.typeText.setText("菜单");
            }
            else // recipe and any other type
            {
                holder.typeText.setText("菜谱");
            }
            return convertView;
        }

        class HistoryViewHolder
        {
            public TextView typeText, nameText;

            public HistoryViewHolder( View root )
            {
                typeText = (TextView) root.findViewById(R.id.item_search_history_type);
                nameText = (TextView) root.findViewById(R.id.item_search_history_name);
            }
        }
    }

    AdapterView.OnItemClickListener historyItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick( AdapterView<?> parent , View view , int position , long id )
        {
            // Positions include the header view. With one header, the first history row arrives as
            // 1 and becomes 0, while the header (-1) and the footer (equal to the list size) fall
            // outside the range and are ignored.
            position = position - contentList.getHeaderViewsCount();
            if (position < 0 || position >= historyList.size()) return;

            String name = historyList.get(position).name;

            if (!StringUtils.isEmpty(name))
            {
                Intent showIntent = new Intent(SearchActivity.this,
                                               SearchResultActivity.class);
                showIntent.putExtra("type", historyList.get(position).type);
                showIntent.putExtra("name", name);
                startActivity(showIntent);
                returnToMain = true;
                // Moves this entry to the front of the history.
                addHistory(name, historyList.get(position).type);

                deleteButton.performClick();
            }
        }
    };

    class HotSearchAdapter extends BaseAdapter
    {

        /**
         * The same list object as hotSearchList in the activity.
         */
        private ArrayList<SearchHotInfo>hotItems;

        private Context context;

        private int padding;

        public HotSearchAdapter( Context context , ArrayList<SearchHotInfo>data )
        {
            this.hotItems = data;
            this.context = context;
            // 10dp in pixels, applied to all four sides of each label.
            padding = UiUtils.dip2px(context, 10.0F);
        }

        @Override
        public int getCount()
        {
            return hotItems.size();
        }

        @Override
        public Object getItem( int position )
        {
            return null;
        }

        @Override
        public long getItemId( int position )
        {
            return 0;
        }

        @Override
        public View getView( int position , View convertView , ViewGroup parent )
        {
            String name = hotItems.get(position).name;
            // Reuses convertView only when it is a TextView; otherwise it builds a centred 12sp
            // label with a 4dp-border background.
            if (convertView == null || !(convertView instanceof TextView))
            {
                convertView = new TextView(context);
                ((TextView) convertView).setTextColor(0xFF111111);
                ((TextView) convertView).setTextSize(12);
                ((TextView) convertView).setPadding(padding,
                                                    padding,
                                                    padding,
                                                    padding);
                ((TextView) convertView).setGravity(Gravity.CENTER);
                convertView.setBackgroundResource(R.drawable.border_4dp);
            }
            ((TextView) convertView).setText(name);
            return convertView;
        }
    }
}
