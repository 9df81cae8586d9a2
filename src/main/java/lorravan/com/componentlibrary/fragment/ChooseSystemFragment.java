/*
 * Shows a list of system users passed in through the fragment arguments and lets the user search
 * and check them. onAttach binds the host activity as the CallBackChoosePeople receiver, initView
 * looks up the views, and initData wraps a copy of the users in a fresh SYS_Department, binds it
 * to a UserDetailChooseChildAdapter and registers the fragment as the search box's TextWatcher.
 * Each text change runs searchUser over the full list and swaps in a new adapter holding the
 * matches. Checking a user in the adapter comes back through checkUser, which forwards the choice
 * to the activity.
 */
package lorravan.com.componentlibrary.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.adapter.UserDetailChooseChildAdapter;
import lorravan.com.componentlibrary.client.widget.CharacterParser;
import lorravan.com.componentlibrary.entity.SYS_Department;
import lorravan.com.componentlibrary.entity.SYS_User;
import lorravan.com.componentlibrary.listener.CallBackChoosePeople;
import lorravan.com.componentlibrary.listener.CallCheckUserListener;
import lorravan.com.componentlibrary.listener.ChildFragmentListener;
import lorravan.com.componentlibrary.widget.CustomEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 系统人员选择Fragment
 */
public class ChooseSystemFragment extends BaseFragment implements
        CallCheckUserListener,ChildFragmentListener,TextWatcher {
    private ListView child_list;
    /**
     * Set in onAttach; every check event is forwarded to it.
     */
    private CallBackChoosePeople mCallBackChoosePeople;
    /**
     * Serves only as a holder for the users currently shown; its user list is replaced on every
     * search.
     */
    private SYS_Department currentSYS_Department;
    private CustomEditText mCustomEditText;
    private LinearLayout ll_no_neirong;
    /**
     * Full unfiltered list from the arguments; every search starts from it, so filters never
     * narrow an already filtered result.
     */
    private ArrayList<SYS_User> userList ;
    private CharacterParser characterParser;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ht_fragment_choose_system,container,false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        child_list = (ListView) getView().findViewById(R.id.child_list);
        mCustomEditText = (CustomEditText) getView().findViewById(R.id.child_search_input);
        ll_no_neirong = (LinearLayout)getView().findViewById(R.id.ll_no_neirong);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the host does not implement CallBackChoosePeople, the cast fails and is rethrown
            // with the activity's class name in the message.
            mCallBackChoosePeople = (CallBackChoosePeople) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().getClass().getName()
                    + " must implements interface MyListener");
        }
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void initData() {
        Bundle bundle = getArguments();
        characterParser = CharacterParser.getInstance();
        // Expects an ArrayList of SYS_User stored under the key "systemUser".
        userList = (ArrayList<SYS_User>) bundle.getSerializable("systemUser");
        currentSYS_Department = new SYS_Department();
        currentSYS_Department.getSYS_DepartmentList().clear();
        currentSYS_Department.getSYS_User().clear();
        // A copy is stored, so later replacements of the department's list leave userList intact.
        currentSYS_Department.setSYS_User(new ArrayList<SYS_User>(userList));
        //绑定adapter数据适配器
        UserDetailChooseChildAdapter adapter = new UserDetailChooseChildAdapter(currentSYS_Department,this,false,getActivity(),this);
        // Only this first adapter gets system set to true; the adapters created in searchUser do
        // not set it.
        adapter.system = true;
        // From here on, each edit in the search box calls onTextChanged.
        mCustomEditText.addTextChangedListener(this);
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(500);
        // Rows fade in over 500 ms, each starting half a duration (250 ms) after the previous one,
        // so the third row begins at 500 ms.
        LayoutAnimationController controller = new LayoutAnimationController(animation, 0.5f);
        controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
        child_list.setLayoutAnimation(controller);
        child_list.setAdapter(adapter);
    }

    @Override
    public void checkDepartment(SYS_Department crrentDepartment,ArrayList<SYS_Department> checkDepartment, boolean isCheck, ImageView ivAvatar, CheckBox mCb) {}
    /**
     * 校验选中人员数据列表
     * @param mUser
     * @param checkAllUser
     * @param isCheck
     * @param ivAvatar
     */
    @Override
    public void checkUser(SYS_User mUser, ArrayList<SYS_User> checkAllUser,
                          boolean isCheck, ImageView ivAvatar, CheckBox mCb,TextView default_tv,boolean isImage) {
        // Stays null when a user is unchecked, so the callback then receives no bitmap.
        Bitmap bitmap = null;
        if (isCheck) {
            checkAllUser.add(mUser);
            // The drawing cache is turned on just long enough to copy the avatar into a bitmap
            // kept on the user.
            ivAvatar.setDrawingCacheEnabled(true);
            bitmap = Bitmap.createBitmap(ivAvatar.getDrawingCache());
            ivAvatar.setDrawingCacheEnabled(false);
            mUser.setBitmap(bitmap);
        }
        // The list's size is passed as the checked count, so it includes a user added just above.
        mCallBackChoosePeople.callBackChoosePeopleMessage(checkAllUser,checkAllUser.size(),bitmap,ivAvatar,default_tv,isImage,mUser.getColor(),0,isCheck,mCb);
    }

    @Override
    public void notifyDataSetChanged(SYS_Department upSYS_Department, SYS_Department mSYS_Department) {}

    @Override
    public boolean onBackPressed() {
        return false;
    }
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each change searches the whole original list, not the previous result.
        searchUser(s.toString(),userList);
    }
    private void searchUser(final String filterStr, final List<SYS_User> list){
        final List<SYS_User> filterDateList = new ArrayList<>();
        if(TextUtils.isEmpty(filterStr)){
            //判空，之前删除过滤框里面全部内容，自然默认的就是全部显示
            ll_no_neirong.setVisibility(View.GONE);
            // An empty query restores a copy of the full list at once on the calling thread,
            // without the background thread.
            currentSYS_Department.setSYS_User(new ArrayList<SYS_User>(userList));
            UserDetailChooseChildAdapter childAdapter = new UserDetailChooseChildAdapter(currentSYS_Department,ChooseSystemFragment.this,false,getActivity(),this);
            child_list.setAdapter(childAdapter);
        }else{
            // A non-empty query is matched on a background thread, and the adapter is then set on
            // the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (SYS_User s : list) {
                        String fullName = s.getFullName();
                        String suoxie = s.getSuoxie();
                        String mobile = s.getMobile();
                        //1、过滤人员名
                        if((fullName.indexOf(filterStr.toString()) != -1) || (suoxie.indexOf(filterStr.toString()) != -1)){
                            filterDateList.add(s);
                        }//2、过滤简拼
                        else if((suoxie.toLowerCase().indexOf(filterStr.toString()) != -1)){
                            filterDateList.add(s);
                        }
                        //3、过滤全拼
                        else if((characterParser.getSelling(fullName).startsWith(filterStr.toString()))){
                            filterDateList.add(s);
                        }
                        //4、过滤手机号
                        else if((mobile.contains(filterStr))){
                            filterDateList.add(s);
                        }
                    }
                    // Orders matches by the first letter of their header.
                    Collections.sort(filterDateList, new PinyinComparators());
                    currentSYS_Department.setSYS_User(new ArrayList<SYS_User>(filterDateList));
                    // Views may only be changed on the UI thread, so the new adapter is posted
                    // there.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UserDetailChooseChildAdapter childAdapter = new UserDetailChooseChildAdapter(currentSYS_Department,ChooseSystemFragment.this,false,getActivity(),ChooseSystemFragment.this);
                            child_list.setAdapter(childAdapter);
                        }
                    });
                }
            }).start();
        }
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }
    @Override
    public void afterTextChanged(Editable s) {
    }
    public class PinyinComparators implements Comparator<SYS_User> {

        /**
         * Users with a blank header sort first; otherwise only the first uppercased letter counts,
         * so headers "b" and "A" compare as "B" against "A", giving a positive result that puts
         * "A" first.
         */
        public int compare(SYS_User o1, SYS_User o2) {
            String c1 = "";
            String c2 = "";
            if(isEmpty(o1.getHeader())&&isEmpty(o2.getHeader())){
                return 0;
            } else if (isEmpty(o1.getHeader())){
                return -1;
            } else if (isEmpty(o2.getHeader())){
                return 1;
            }
            try{
                c1 = o1.getHeader().toUpperCase().substring(0, 1);
                c2 = o2.getHeader().toUpperCase().substring(0, 1);
            }catch (Exception e){}
            return c1.compareTo(c2);
        }
        private boolean isEmpty(String value){
            // Trims first, so a header made only of spaces counts as empty.
            return value.trim().equals("");
        }
    }
}
