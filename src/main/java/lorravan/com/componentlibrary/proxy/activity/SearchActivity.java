/*
 * Lets the user pick a dictionary entry for one form field, either from past picks stored on the
 * device or from a server search. initData reads the field name, flow id and input limit from the
 * launching intent, shows stored history through notifys, and starts a search with an empty
 * keyword; the search button and the keyboard search action repeat it with the typed text. Each
 * search first goes through the proxied network manager under the name "getListContion", whose
 * success callback posts mSearchDoman to the condition endpoint; the second success fills the
 * result list. Picking an item from either list hands it to the listener held by BookInit, saves
 * it to history and closes the screen.
 */
package lorravan.com.componentlibrary.proxy.activity;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import lorravan.com.componentlibrary.MyView.EmptyLayout;
import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.activity.StartDetailSecondActivity;
import lorravan.com.componentlibrary.api.BookInit;
import lorravan.com.componentlibrary.api.OAConText;
import lorravan.com.componentlibrary.base.BaseFragmentActivity;
import lorravan.com.componentlibrary.client.util.FastJsonUtils;
import lorravan.com.componentlibrary.dao.MobileSearchDao;
import lorravan.com.componentlibrary.entity.Dics;
import lorravan.com.componentlibrary.entity.SearchDoman;
import lorravan.com.componentlibrary.entity.SearchResult;
import lorravan.com.componentlibrary.listener.ObserverCallBackType;
import lorravan.com.componentlibrary.proxy.adapter.SearchAdapter;
import lorravan.com.componentlibrary.proxy.interfaces.INetWorkManager;
import lorravan.com.componentlibrary.proxy.myenum.LogManagerEnum;
import lorravan.com.componentlibrary.thread.AnsynHttpRequest;
import lorravan.com.componentlibrary.thread.CHTTP;
import lorravan.com.componentlibrary.thread.GetFinalRefreshTokenAfterRequestValue;
import lorravan.com.componentlibrary.unit.LogManagerProxy;
import lorravan.com.componentlibrary.unit.NetWorkManager;
import lorravan.com.componentlibrary.unit.ServerUrlConstant;
import lorravan.com.componentlibrary.widget.CustomEditText;
import com.welbefen.kit.internal.common.view.XListView;

import java.util.ArrayList;

public class SearchActivity extends BaseFragmentActivity implements ObserverCallBackType, SearchView.OnQueryTextListener {
    private CustomEditText mSearchView;
    private ImageButton title_left_button;
    private TextView tvSoso,tv_check,tv_remove;
    private ListView lv_serach;
    private SearchAdapter mSearchAdapter,mSearchAdapter2;
    /**
     * Stored history for this appId and fieldName, replaced by a fresh list whenever an entry is
     * deleted.
     */
    private ArrayList<Dics> dics;

    private String queryText;


    private XListView lv_serach2;
    /**
     * Request body shared by every search; only the keyword changes between requests.
     */
    private SearchDoman mSearchDoman;

    private EmptyLayout mEmptyLayout2;
    private String fieldName,flowId,keyWord,userId,appId;

    private INetWorkManager netWorkManager;

    private MobileSearchDao mMobileSearchDao;

    /**
     * Server results; this one instance is cleared and refilled, so the result click listener
     * always indexes the list its adapter was built from.
     */
    private ArrayList<Dics> dics2;

    private int maxLength;

    /**
     * Endpoint for the second step of a search.
     */
    private static final String OA_GETDOCINFO_LIST_CONDITION = ServerUrlConstant.SERVER_JAVA_URL()+ "gateway/flowClawController/transmit/getDicListByCondition";

    /**
     * Request name that marks the second step, matched in success.
     */
    private static final String CONDITION = "condition";

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_search);
          initView();
        initData();
    }

    public void initView() {
        mSearchView = (CustomEditText) findViewById(R.id.sv_search);
        tvSoso = (TextView) findViewById(R.id.tv_soso);
        tv_check =(TextView) findViewById(R.id.tv_check);
        tv_remove =(TextView) findViewById(R.id.tv_remove);
        title_left_button = (ImageButton) findViewById(R.id.title_left_button);
        lv_serach = (ListView) findViewById(R.id.lv_serach);
        mEmptyLayout2 = (EmptyLayout) findViewById(R.id.layout_search_no2);
        lv_serach2 = (XListView) findViewById(R.id.lv_serach2);
    }

    public void initData() {
        mMobileSearchDao = new MobileSearchDao(this);
        fieldName = getIntent().getStringExtra("key");
        flowId = getIntent().getStringExtra("flowId");
        // Falls back to 10 characters when the intent carries no limit.
        maxLength = getIntent().getIntExtra("maxLength",10);
        appId = StartDetailSecondActivity.getInstance().app_id;
        userId = OAConText.getInstance(this).UserID;

        //设置一个搜索对象
        mSearchDoman = new SearchDoman();
        mSearchDoman.setAppId(appId);
        mSearchDoman.setUserId(userId);
        mSearchDoman.setFlowid(flowId);
        mSearchDoman.setFieldName(fieldName);
        netWorkManager = LogManagerProxy.getProxyInstance(NetWorkManager.class);
        // The first search goes out with an empty keyword, before the user has typed anything.
        mSearchDoman.setKeyWord("");
        // Unlike later searches, this one shows no progress dialog.
        netWorkManager.logFunactionStart(SearchActivity.this, SearchActivity.this, "getListContion", LogManagerEnum.GGENERAL.functionCode);
        mSearchView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});//限制输入字数

        title_left_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tvSoso.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog();
                // The keyword must be set before the request starts, because success posts
                // mSearchDoman as the body.
                mSearchDoman.setKeyWord(mSearchView.getText().toString());
                netWorkManager.logFunactionStart(SearchActivity.this, SearchActivity.this, "getListContion", LogManagerEnum.GGENERAL.functionCode);
            }
        });

        dics2 = new ArrayList<>();
        dics = (ArrayList<Dics>) mMobileSearchDao.getListSearch(appId,fieldName);
        notifys();
        lv_serach.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The position indexes dics, the list notifys gave to the history adapter.
                BookInit.getInstance().getmISearchResult().searchResult(dics.get(position));
                mMobileSearchDao.saveSearch(dics.get(position),appId,fieldName);

                finish();

            }
        });
        lv_serach2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                BookInit.getInstance().getmISearchResult().searchResult(dics2.get(position));
                mMobileSearchDao.saveSearch(dics2.get(position),appId,fieldName);

                finish();

            }
        });
        tv_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the stored history, then empties the in-memory list and the adapter; the
                // button is only visible when notifys found entries, so mSearchAdapter exists by
                // then.
                mMobileSearchDao.deleteAllSearch();
                dics.clear();
                mSearchAdapter.setData(dics);
                tv_check.setVisibility(View.GONE);
                tv_remove.setVisibility(View.GONE);
            }
        });
        mSearchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the keyboard search action starts a search; returning false leaves the
                // event unconsumed.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    onQueryTextSubmit(mSearchView.getText().toString());
                }

                return false;
            }
        });
    }
    /**
     * Delete callback given to each history adapter: removes one stored entry by id, reloads the
     * list and rebuilds the adapter. notifys only sets an adapter when entries remain, so the
     * extra set below also clears the list after the last entry is removed.
     */
    public  class CSearchDelete implements ISearchDelete{

        @Override
        public void searchDelete(Dics dic) {
            mMobileSearchDao.deleteSearch(appId,fieldName,dic.id);
            dics =(ArrayList<Dics>) mMobileSearchDao.getListSearch(appId,fieldName);
            notifys();
            mSearchAdapter = new SearchAdapter(dics,mSearchView.getText().toString(),SearchActivity.this,1,new CSearchDelete());
            lv_serach.setAdapter(mSearchAdapter);

        }
    }
    /**
     * Shows the history buttons and a new history adapter when stored entries exist; otherwise
     * hides the buttons and leaves the current adapter in place.
     */
    public void notifys(){
        if (dics != null && dics.size() > 0) {
            tv_check.setVisibility(View.VISIBLE);
            tv_remove.setVisibility(View.VISIBLE);

            mSearchAdapter = new SearchAdapter(dics,mSearchView.getText().toString(),SearchActivity.this,1,new CSearchDelete());
            lv_serach.setAdapter(mSearchAdapter);
        } else {
            tv_check.setVisibility(View.GONE);
            tv_remove.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onQueryTextChange(String s) {

        queryText = s;

        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        showDialog();
        mSearchDoman.setKeyWord(s);
        netWorkManager.logFunactionStart(SearchActivity.this, SearchActivity.this, "getListContion", LogManagerEnum.GGENERAL.functionCode);
        return false;
    }

    @Override
    public void success(String result, int type, String requestName) {
        // A search takes two callbacks: the "getListContion" success starts the real POST, tagged
        // CONDITION, whose own success arrives here again.
        if ("getListContion".equals(requestName)) {
            AnsynHttpRequest.requestByPostWithToken(SearchActivity.this,mSearchDoman, OA_GETDOCINFO_LIST_CONDITION, CHTTP.POSTWITHTOKEN,SearchActivity.this,CONDITION,LogManagerEnum.GGENERAL.functionCode);
        } else if (CONDITION.equals(requestName)) {
            // The response text goes through GetFinalRefreshTokenAfterRequestValue, along with the
            // request's URL, body and name, before parsing.
            String rawValue = GetFinalRefreshTokenAfterRequestValue.getFinalRequestValue(SearchActivity.this, result, type, OA_GETDOCINFO_LIST_CONDITION, mSearchDoman,SearchActivity.this,requestName,LogManagerEnum.GGENERAL.functionCode);
            SearchResult mSearchResult = FastJsonUtils.getPerson(rawValue,SearchResult.class);
            // A null parse or any code other than 200 leaves both lists unchanged, though the
            // dialog is still dismissed.
            if (mSearchResult!=null&&mSearchResult.code == 200){
            if (mSearchResult.getResult().size() > 0) {
                mEmptyLayout2.hide();
                dics2.clear();
                for (Dics mDics : mSearchResult.getResult()) {
                    dics2.add(mDics);
                }
                // The adapter also gets the text currently in the input box.
                mSearchAdapter2 = new SearchAdapter(dics2,mSearchView.getText().toString(),SearchActivity.this);
                lv_serach2.setAdapter(mSearchAdapter2);
            }else{
                // An empty result list shows the empty layout with a "no results, try another
                // word" message instead.
                mEmptyLayout2.setEmptyMessage("抱歉，没有找到相关搜索结果\n换个词试一试吧");
                mEmptyLayout2.showEmpty();
            }}


            // Only the second step dismisses the dialog; the first step just starts the POST.
            dismissDialog();

        }
    }

    @Override
    public void fail(String result, int type, String requestName) {
        // Either step failing ends the search with a toast.
        dismissDialog();
        Toast.makeText(SearchActivity.this, "搜索失败，请稍后重试", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void callbackMainUI(String result) {

    }

    @Override
    public void notNetwork() {
        dismissDialog();
        Toast.makeText(SearchActivity.this, "网络不可用，请检查网络设置", Toast.LENGTH_SHORT).show();
    }

    /**
     * Lets the history adapter ask this screen to delete an entry.
     */
    public interface ISearchDelete{
        public void searchDelete(Dics dic);
    }
}
