/*
 * Shows a paged, searchable list of form dictionary entries fetched from a server and lets the
 * user pick one. onCreate calls initView, which reads the intent extras, wires the search field
 * and buttons, then calls initData to build the adapter and list before requesting the first page
 * through getData. getData posts the search text and query type, appends each returned page to the
 * shared mDatas list and clears isHasMore when a page comes back short. Tapping an entry passes it
 * to the BookInit search-result handler, saves it as search history and stores its name in the
 * "form_504_505_506" preferences before closing. getData later reads a value from those same
 * preferences.
 */
package lorravan.com.componentlibrary.proxy.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import lorravan.com.componentlibrary.MyView.EmptyLayout;
import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.api.BookInit;
import lorravan.com.componentlibrary.api.ComponentInit;
import lorravan.com.componentlibrary.api.OAConText;
import lorravan.com.componentlibrary.base.BaseFragmentActivity;
import lorravan.com.componentlibrary.dao.MobileSearchDao;
import lorravan.com.componentlibrary.entity.Dics;
import lorravan.com.componentlibrary.entity.Form504_505_506;
import lorravan.com.componentlibrary.entity.SearchDoman;
import lorravan.com.componentlibrary.proxy.adapter.SearchAdapter;
import lorravan.com.componentlibrary.proxy.interfaces.INetWorkManager;
import lorravan.com.componentlibrary.unit.KeyWordUtil;
import lorravan.com.componentlibrary.unit.LogManagerProxy;
import lorravan.com.componentlibrary.unit.NetRequestUtil;
import lorravan.com.componentlibrary.unit.NetWorkManager;
import lorravan.com.componentlibrary.unit.ResourceUtil;
import lorravan.com.componentlibrary.widget.CustomEditText;
import lorravan.com.componentlibrary.widget.LoadingView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class FormSkip504_505_506 extends BaseFragmentActivity implements SearchView.OnQueryTextListener{

    /**
     * Stores each chosen entry as search history, together with appId and fieldName.
     */
    private MobileSearchDao mMobileSearchDao;
    private TextView tvSoso;
    private ImageButton title_left_button;
    /**
     * Longest text allowed in the search field; comes from the "maxLength" extra and defaults to
     * 10.
     */
    private int maxLength;
    private XRecyclerView rcView;
    private List<Dics> mDatas;
    /**
     * Query type from the intent. It is sent as queryType, and its value is also the preferences
     * key under which the chosen entry's name is stored.
     */
    private String key;
    /**
     * Page last requested, starting at 1. Load-more increments it and refresh resets it; the
     * search paths call getData with page 1 directly and leave it unchanged.
     */
    private int pageNum = 1;
    private int pageSize = 15;
    /**
     * Cleared when a response holds fewer than pageSize entries; load-more then shows a last-page
     * toast instead of requesting again.
     */
    public boolean isHasMore = true;
    private CommonAdapter<Dics> mAdapter;
    private SearchAdapter mSearchAdapter;
    private String queryText;
    private CustomEditText mSearchView;
    /**
     * Carries appId, userId, fieldName and keyword, but getData builds its request without it.
     */
    private SearchDoman mSearchDoman;
    private String appId;
    private String fieldName;
    private static final String CONDITION = "condition";
    private EmptyLayout mEmptyLayout;
    private String input;
    private String keyWord;
    private ArrayList<Dics> dics;
    /*获取网络请求实现方法*/
    private INetWorkManager netWorkManager;
    private LoadingView mLoadingView;
    private String userId;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.form_skip_layout);
        mDatas = new ArrayList<>();
        mDatas.clear();
        initView();
    }

    /**
     * Every listener is wired before initData runs, and initData must run before the first getData
     * because the response handler notifies mAdapter.
     */
    protected void initView() {
        //获取intent传递的key值
        input = getIntent().getStringExtra("input");
        key = getIntent().getStringExtra("key");
        showDialog();
        rcView = (XRecyclerView) findViewById(R.id.rcView);
        mSearchView = (CustomEditText) findViewById(R.id.sv_search);
        mEmptyLayout = (EmptyLayout) findViewById(R.id.layout_search_no);
        tvSoso = (TextView) findViewById(R.id.tv_soso);
        title_left_button = (ImageButton) findViewById(R.id.title_left_button);
        mMobileSearchDao = new MobileSearchDao(FormSkip504_505_506.this);
        fieldName = getIntent().getStringExtra("fieldName");
        maxLength = getIntent().getIntExtra("maxLength", 10);
        appId = ComponentInit.getInstance().getAppId();
        userId = OAConText.getInstance(this).UserID;
        mSearchDoman = new SearchDoman();
        mSearchDoman.setAppId(appId);
        mSearchDoman.setUserId(userId);
        mSearchDoman.setFieldName(fieldName);
        netWorkManager = LogManagerProxy.getProxyInstance(NetWorkManager.class);
        // Input longer than maxLength is cut off as it is typed, so searchTitle never exceeds it.
        mSearchView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        mSearchDoman.setKeyWord(mSearchView.getText().toString());
        //返回按钮
        title_left_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //输入框失去焦点时收起键盘
        mSearchView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    EditText textView = (EditText) v;
                    hiddenSoftInputFromWindow(textView);
                }
            }
        });

        //输入框文字
        mSearchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Emptying the field drops the filtered rows and reloads page 1 unfiltered, since
                // searchTitle is then empty.
                if (TextUtils.isEmpty(s)) {
                    mDatas.clear();
                    mAdapter.notifyDataSetChanged();
                    getData(1, pageSize);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        //软键盘搜索
        mSearchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed; any other action returns false so
                // the default handling still applies.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    mDatas.clear();
                    getData(1, pageSize);
                    hiddenSoftInputFromWindow((EditText) v);
                    return true;
                }

                return false;
            }
        });
        //点击按钮搜索
        tvSoso.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
                // Each new search empties the list first, because responses are appended to mDatas
                // rather than replacing it.
                mSearchDoman.setKeyWord(mSearchView.getText().toString());
                mDatas.clear();
                mAdapter.notifyDataSetChanged();
                getData(1,pageSize);
            }
        });
        initData();
        getData(pageNum, pageSize);
    }

    /**
     * 请求数据
     */
    private void getData(int pageNum, final int pageSize) {

        // The search text is read straight from the field at call time, not from mSearchDoman.
        Map<String, Object> params = new HashMap<>();
        params.put("userId", OAConText.getInstance(FormSkip504_505_506.this).UserID);
        params.put("searchTitle", mSearchView.getText().toString());
        params.put("queryType", key);
        SharedPreferences sp = getSharedPreferences("form_504_505_506", MODE_PRIVATE);
        // This is the value saved by a tap on a CLEARINGUNIT entry; it falls back to an empty
        // string if nothing was saved.
        String jsdw_value = sp.getString("xydw_value","");
        // For receiving-unit queries, the request gains a nested queryCod map {jsdw: value}, so
        // results are narrowed by the clearing unit picked earlier.
        if ("RECRIVINGUNIT".equalsIgnoreCase(key)){
            Map<String,Object> queryCod = new HashMap<>();
            queryCod.put("jsdw",jsdw_value);
            params.put("queryCod",queryCod);
        }
        params.put("pageNum",pageNum);
        params.put("pageSize",pageSize);
        String url = ResourceUtil.getConfString(this, "client_conf_dz_ip")+"/restApi/getFormDics";
        NetRequestUtil.postString(url, params, new Form_504_505_506Callback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                System.out.print("failed");
            }

            @Override
            public void onResponse(Form504_505_506 response, int id) {
               // The loading dialog and the empty view are cleared for any response code; only
               // codes 200 and 400 change the list or message after this.
               dismissDialog();
                mEmptyLayout.hide();
                // Both spinners are stopped on success, because this one callback serves the
                // initial load, refresh and load-more.
                if (response.getCode() == 200) {
                    rcView.refreshComplete();
                    rcView.loadMoreComplete();
                    if (response.getResult().getDics() != null && response.getResult().getDics().size() !=0) {

                        // With pageSize 15, a page of 9 entries marks the end, so the next
                        // load-more shows the toast instead of requesting page 2.
                        if (response.getResult().getDics().size() < pageSize) {
                            isHasMore = false;
                        }
                        for (int i = 0; i < response.getResult().getDics().size(); i++) {
                            mDatas.add(response.getResult().getDics().get(i));
                        }
                        mAdapter.notifyDataSetChanged();

                    } else {

                        mEmptyLayout.setEmptyMessage("当前数据为空，请搜索！");
                        mEmptyLayout.showEmpty();
                    }
                }
                if (response.getCode() == 400){
                    mEmptyLayout.setEmptyMessage("当前数据为空");
                    mEmptyLayout.showEmpty();
                }
            }

        });
    }

    private void initData() {
        // Binds directly to mDatas, so every change to that list needs a notifyDataSetChanged to
        // show up.
        mAdapter = new CommonAdapter<Dics>(getApplication(), R.layout.simple_list_item, mDatas) {

            @Override
            protected void convert(ViewHolder holder, Dics dics, int position) {

                // While the field has text, the part of each name that matches it is coloured
                // #DC5656; otherwise the plain name is shown.
                if (!TextUtils.isEmpty(mSearchView.getText().toString())) {
                    SpannableString dept = KeyWordUtil.matcherSearchTitle(Color.parseColor("#DC5656"), dics.getName().toString(), mSearchView.getText().toString());
                    ((TextView) holder.getView(R.id.tv_content)).setText(dept);
                }else {
                    holder.setText(R.id.tv_content, dics.getName());
                }

            }
        };
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        rcView.setLayoutManager(manager);
        rcView.setRefreshProgressStyle(22);
        rcView.setLoadingMoreProgressStyle(22);
        rcView.setPullRefreshEnabled(false);
        rcView.setAdapter(mAdapter);
        // Refresh restarts from page 1 with an empty list; load-more requests the next page only
        // while isHasMore is set.
        rcView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                isHasMore = true;
                pageNum = 1;
                if (mDatas != null && mDatas.size() > 0) {
                    mDatas.clear();
                    mAdapter.notifyDataSetChanged();
                }
                getData(pageNum, pageSize);
            }

            @Override
            public void onLoadMore() {
                if (isHasMore) {
                    pageNum++;
                    getData(pageNum, pageSize);
                }else {
                    rcView.loadMoreComplete();
                    Toast.makeText(FormSkip504_505_506.this,"已经是最后一页了",Toast.LENGTH_SHORT).show();
                }
            }
        });
        mAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // The clicked position is one ahead of the data index, so position 1 selects
                // mDatas.get(0).
                BookInit.getInstance().getmISearchResult().searchResult(mDatas.get(position - 1));
                mMobileSearchDao.saveSearch(mDatas.get(position - 1), appId, fieldName);
                SharedPreferences sp = getSharedPreferences("form_504_505_506", MODE_PRIVATE);
                SharedPreferences.Editor edit = sp.edit();
                edit.putString(key,mDatas.get(position-1).getName());
                // Only a CLEARINGUNIT pick also saves the entry's value under "xydw_value", which
                // a later RECRIVINGUNIT query sends as jsdw.
                if ("CLEARINGUNIT".equals(key)){
                    edit.putString("xydw_value",mDatas.get(position - 1).value);
                }

                // apply writes the preferences in the background, so they are queued before finish
                // closes the screen.
                edit.apply();
                finish();
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }


    @Override
    public boolean onQueryTextSubmit(String query) {
        // The page number in use is kept and the list is not cleared, so results are appended to
        // the current mDatas.
        showDialog();
        mSearchDoman.setKeyWord(query);
        getData(pageNum, pageSize);
        return false;
    }

    /**
     * Hides the soft keyboard tied to the given field's window token; it is used on focus loss and
     * on a keyboard search.
     */
    public static void hiddenSoftInputFromWindow(EditText mEdittext) {
        // 如果软件盘弹出就收缩起来
        InputMethodManager immhide = (InputMethodManager) mEdittext
                .getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
        immhide.hideSoftInputFromWindow(mEdittext.getWindowToken(), 0);
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        return false;
    }
}
