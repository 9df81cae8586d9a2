/*
 * Shows a list of people returned by ViewSYS_OrgUserDAO, with an optional search box that queries
 * again on every edit. onCreateView builds the search box and list in code, and initView attaches
 * the adapter and listeners. initData then creates the DAO and runs the first search; search needs
 * both the adapter and the DAO, so it must not run before initData. users and the adapter rows are
 * kept in the same order, so a click can index into users to pick the person handed to BookInit
 * before the details screen opens.
 */
package lorravan.com.componentlibrary.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import lorravan.com.componentlibrary.addressbook.UserDetailsActivity;
import lorravan.com.componentlibrary.api.BookInit;
import lorravan.com.componentlibrary.api.Constant;
import lorravan.com.componentlibrary.dao.ViewSYS_OrgUserDAO;
import lorravan.com.componentlibrary.entity.SYS_User;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用人员列表：列出本地通讯录中全集团的人员，参数 size 大于 0 时显示搜索框按姓名过滤；
 * 点击人员打开人员详情。
 */
public class GeneralFunctionFragment extends BaseFragment {

    private EditText etSearch;
    private ListView listView;
    private ViewSYS_OrgUserDAO mUserDao;
    /**
     * Parallel to the adapter: entry i is the person whose name is shown in row i.
     */
    private final List<SYS_User> users = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        etSearch = new EditText(inflater.getContext());
        etSearch.setHint("搜索");
        root.addView(etSearch);
        listView = new ListView(inflater.getContext());
        // A height of 0 with weight 1 lets the list take all the height left below the search box.
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    @Override
    protected void initView() {
        // Missing arguments count as size 0, which hides the search box.
        int size = getArguments() == null ? 0 : getArguments().getInt("size", 0);
        etSearch.setVisibility(size > 0 ? View.VISIBLE : View.GONE);
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes users directly because search fills the adapter from users in
                // the same order.
                BookInit.getInstance().setCurrentUser(users.get(position));
                startActivity(new Intent(getActivity(), UserDetailsActivity.class));
            }
        });
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each change reruns the query with the whole current text, so clearing the box
                // returns to the query with an empty key.
                search(s.toString());
            }
        });
    }

    @Override
    protected void initData() {
        mUserDao = new ViewSYS_OrgUserDAO(getActivity());
        // The first load uses an empty key, so findIdByUser receives false as its third argument.
        search("");
    }

    private void search(String key) {
        users.clear();
        // The third argument is true only for a non-empty key: for example "Li" gives true and ""
        // gives false.
        ArrayList<SYS_User> result = mUserDao.findIdByUser(Constant.GROUP_TREE_CODE, key, key.length() > 0, "");
        // A null result leaves users empty, so the list shows no rows.
        if (result != null) {
            users.addAll(result);
        }
        // The adapter is rebuilt from users, which keeps its rows aligned with the index the click
        // handler uses.
        adapter.clear();
        for (SYS_User user : users) {
            adapter.add(user.getFullName());
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
