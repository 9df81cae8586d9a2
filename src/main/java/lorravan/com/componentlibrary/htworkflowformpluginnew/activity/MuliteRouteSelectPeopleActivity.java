/*
 * Lets the user pick people for each of several workflow routes received under the "ListRouteInfo"
 * extra, and returns the picks under "SelectRoutes" with result code 1001. initData builds a
 * display list in which a route row may be followed by a name row, which has a null routeID and a
 * routeName joining that route's people. It also seeds SelectRoutes with each route's preset
 * people. Tapping a selectable route row opens the people picker through BookInit, and its
 * callback rewrites that route's name row, SelectRoutes entry and mapSysUser entry together. The
 * confirm button fills in entries for selectable routes never picked, refuses to finish while a
 * free-select route has nobody, and otherwise returns the list.
 */
package lorravan.com.componentlibrary.htworkflowformpluginnew.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.api.BookInit;
import lorravan.com.componentlibrary.base.BaseFragmentActivity;
import lorravan.com.componentlibrary.entity.AuthorInfo;
import lorravan.com.componentlibrary.entity.RouteInfo;
import lorravan.com.componentlibrary.entity.SYS_Department;
import lorravan.com.componentlibrary.entity.SYS_User;
import lorravan.com.componentlibrary.htworkflowformpluginnew.adapter.MuliteRouteSelectPeopleAdapter;
import lorravan.com.componentlibrary.htworkflowformpluginnew.entity.SelectRouteInfo;
import lorravan.com.componentlibrary.listener.CallCheckAllUserListener;
import lorravan.com.componentlibrary.myEnum.ChooseSystemBook;
import lorravan.com.componentlibrary.myEnum.ChooseTreeHierarchy;
import lorravan.com.componentlibrary.myEnum.ChooseWay;
import lorravan.com.componentlibrary.myEnum.ChooseWayEnum;
import lorravan.com.componentlibrary.unit.SystemUser2SYSUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * desc   : 处理多路由的人员选择页面
 */
public class MuliteRouteSelectPeopleActivity extends BaseFragmentActivity implements View.OnClickListener{
    private ListView listView;
    /**
     * Kept as received; the confirm check looks routes up here by id to read their allow and
     * free-select flags.
     */
    private ArrayList<RouteInfo> listRouteInfo;//得到的路由信息
    /**
     * Mixes real route rows with name rows, which are marked by a null routeID and sit directly
     * after their route row; the click callback relies on that adjacency when it looks at position
     * + 1.
     */
    private ArrayList<RouteInfo> listRouteInfoTemp;//用于作为listview的data源，list视图显示以它为准
    /**
     * Holds only routes with isAllowSelectUser set; confirm uses it to add an entry for any of
     * them that has none in SelectRoutes.
     */
    private List<RouteInfo> listAllCanSellect;//所有可选择的路由信息集合
    /**
     * Entries are matched by calling equals on routeId, so each entry's routeId must be non-null.
     */
    private ArrayList<SelectRouteInfo> SelectRoutes;//选择之后的实时路由信息列表
    /**
     * Replaced on each non-empty pick, and removed when a pick comes back empty while the route
     * has a name row.
     */
    private Map<String,ArrayList<SYS_User>> mapSysUser;//key值为选中的路由id，value为SYS_User的人员
    private Button buttonConfim;//确定按钮
    /**
     * Wraps listRouteInfoTemp itself, so inserts and removals on that list show after
     * notifyDataSetChanged.
     */
    private MuliteRouteSelectPeopleAdapter adapter;
    private ImageButton title_left_button;
    private TextView title_name;
    /**
     * Set to the tapped route's name just before it is passed to the picker as its title.
     */
    private String selectTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mulite_route_select_people);
        // The layout must be set before initView looks up views, and initView must run before
        // initData, which attaches the adapter to listView.
        initView();
        initData();
    }

    /**
     * 初始化view
     */
    protected void initView(){
        title_left_button = (ImageButton) findViewById(R.id.title_left_button);
        title_left_button.setOnClickListener(this);
        title_name = (TextView) findViewById(R.id.title_name);
        title_name.setText("多路由人员选择");
        listView = (ListView) findViewById(R.id.lv_mulite_route_select_people);
        buttonConfim = (Button) findViewById(R.id.bt_mulite_route_select_people);
        buttonConfim.setOnClickListener(this);
   }
    /**
     * 初始化数据源
     */
    private void initData(){
         listAllCanSellect = new ArrayList<>();
         SelectRoutes = new ArrayList<>();
         mapSysUser = new HashMap<>();
         //1.改变数据源，将多路由人员选择的data数据源增加其名称，与对应的人员信息
         listRouteInfo = (ArrayList<RouteInfo>) getIntent().getSerializableExtra("ListRouteInfo");
         listRouteInfoTemp=new ArrayList<>();
         for (int i=0;i<listRouteInfo.size();i++){
             // Both branches add the same rows and seed the same entries; only selectable routes
             // are also recorded in listAllCanSellect.
             if (listRouteInfo.get(i).isAllowSelectUser){//处理可以选人的路由集合
                 //1.将可以选人的routeInfo信息保存到集合listAllCanSellect中
                 listAllCanSellect.add(listRouteInfo.get(i));
                 //2.处理显示的路由集合
                 listRouteInfoTemp.add(listRouteInfo.get(i));
                 // A route with no preset people gets neither a name row nor a SelectRoutes entry
                 // here.
                 if (listRouteInfo.get(i).routeAuthors!=null&&listRouteInfo.get(i).routeAuthors.size()!=0){
                     RouteInfo r =new RouteInfo();
                     r.routeID = null;
                     r.routeName = "";
                     ArrayList<AuthorInfo> authors =new ArrayList<>();
                     for (int j=0;j<listRouteInfo.get(i).routeAuthors.size();j++){
                         // The separator goes after every name but the last, so preset people A, B
                         // and C give the row "A | B | C".
                         if (j<listRouteInfo.get(i).routeAuthors.size()-1){
                             r.routeName = r.routeName+listRouteInfo.get(i).routeAuthors.get(j).getUserName()+" | ";
                         }else {
                             r.routeName = r.routeName+listRouteInfo.get(i).routeAuthors.get(j).getUserName();
                         }
                         // Fresh AuthorInfo objects carry only the id and name of each preset
                         // author.
                         AuthorInfo authorInfo =new AuthorInfo();
                         authorInfo.setUserId(listRouteInfo.get(i).routeAuthors.get(j).getUserId());
                         authorInfo.setUserName(listRouteInfo.get(i).routeAuthors.get(j).getUserName());
                         authors.add(authorInfo);
                     }
                     // Routes R1 with people A and B, then R2 with none, give rows R1, "A | B", R2
                     // at positions 0 to 2.
                     listRouteInfoTemp.add(r);
                     //3.放入已选择路由的集合中填充默认值
                     SelectRouteInfo selectRoute = new SelectRouteInfo();
                     selectRoute.routeId = listRouteInfo.get(i).routeID;
                     selectRoute.routeName = listRouteInfo.get(i).routeName;
                     // The boolean flags are stored as 1 or 0 in SelectRouteInfo.
                     selectRoute.isAllowSelectUser = listRouteInfo.get(i).isAllowSelectUser?1:0;
                     selectRoute.isFreeSelectUser = listRouteInfo.get(i).isFreeSelectUser?1:0;
                     selectRoute.isMultiSelectUser = listRouteInfo.get(i).isMultiSelectUser?1:0;
                     selectRoute.routeAuthors = authors;
                     SelectRoutes.add(selectRoute);
                 }
             }else {//处理不可以选人的路由集合
                 //1.处理显示的路由集合
                 listRouteInfoTemp.add(listRouteInfo.get(i));
                 if (listRouteInfo.get(i).routeAuthors!=null&&listRouteInfo.get(i).routeAuthors.size()!=0){
                     RouteInfo r =new RouteInfo();
                     r.routeID = null;
                     r.routeName = "";
                     ArrayList<AuthorInfo> authors =new ArrayList<>();
                     for (int j=0;j<listRouteInfo.get(i).routeAuthors.size();j++){
                         if (j<listRouteInfo.get(i).routeAuthors.size()-1){
                             r.routeName = r.routeName+listRouteInfo.get(i).routeAuthors.get(j).getUserName()+" | ";
                         }else {
                             r.routeName = r.routeName+listRouteInfo.get(i).routeAuthors.get(j).getUserName();
                         }
                         AuthorInfo authorInfo =new AuthorInfo();
                         authorInfo.setUserId(listRouteInfo.get(i).routeAuthors.get(j).getUserId());
                         authorInfo.setUserName(listRouteInfo.get(i).routeAuthors.get(j).getUserName());
                         authors.add(authorInfo);
                     }
                     // Routes that forbid picking still show their preset people and carry them in
                     // SelectRoutes, though tapping them does nothing.
                     listRouteInfoTemp.add(r);
                     //放入已选择路由的集合中填充默认值
                     SelectRouteInfo selectRoute = new SelectRouteInfo();
                     selectRoute.routeId = listRouteInfo.get(i).routeID;
                     selectRoute.routeName = listRouteInfo.get(i).routeName;
                     selectRoute.isAllowSelectUser = listRouteInfo.get(i).isAllowSelectUser?1:0;
                     selectRoute.isFreeSelectUser = listRouteInfo.get(i).isFreeSelectUser?1:0;
                     selectRoute.isMultiSelectUser = listRouteInfo.get(i).isMultiSelectUser?1:0;
                     selectRoute.routeAuthors = authors;
                     SelectRoutes.add(selectRoute);
                 }
             }
         }
        //2.创建adapter
        adapter = new MuliteRouteSelectPeopleAdapter(MuliteRouteSelectPeopleActivity.this, listRouteInfoTemp);
        //3.adapter设置给listView
        listView.setAdapter(adapter);
        //4.listView元素点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final  int position, long id) {
                //1.到监听指定路由的路由行是否可以触发
                RouteInfo routeInfo = listRouteInfoTemp.get(position);
                // Name rows have a null routeID, so in the example above a tap on position 1 is
                // ignored.
                if (routeInfo.getRouteID() == null) {
                    return;
                }
                if (!routeInfo.isAllowSelectUser()) {
                    return;
                }

                //设置已选择的人员信息
                ArrayList<SYS_User> list = SystemUser2SYSUser.system2SysUser(routeInfo.routeAuthors);
                ArrayList<SYS_User> list_already = new ArrayList<>();
                if (mapSysUser.get(routeInfo.getRouteID()) != null)
                    list_already.addAll(mapSysUser.get(routeInfo.getRouteID()));
                selectTitle = routeInfo.getRouteName();
                //2.调用选人组件
                BookInit.getInstance().setCallCheckUserListener(MuliteRouteSelectPeopleActivity.this, ChooseWayEnum.PEOPLECHOOSE,
                        routeInfo.isMultiSelectUser ? ChooseWay.MORE_CHOOSE : ChooseWay.SINGLE_CHOOSE, ChooseTreeHierarchy.HIERARCHY, ChooseSystemBook.SYSTEM,
                        selectTitle, routeInfo.isFreeSelectUser, list, null, new CallCheckAllUserListener() {
                            @Override
                            public void checkAll(ArrayList<SYS_User> checkAllUser, ArrayList<SYS_Department> checkAllDepartment) {
                                // An empty pick clears the route's entries, name row and map
                                // entry, but only when a name row follows it; otherwise nothing
                                // changes.
                                if (checkAllUser == null || checkAllUser.size() == 0) {
                                    //如果该路由下一行的routeID为空，必为已经选择人员的显示行
                                    if (position < listRouteInfoTemp.size() - 1 && listRouteInfoTemp.get(position + 1).routeID == null) {
                                        ArrayList<SelectRouteInfo> listTemp = new ArrayList<>();
                                        // A copy is walked so removing from SelectRoutes does not
                                        // shift the indices being read.
                                        listTemp.addAll(SelectRoutes);
                                        //list中删除该routeId信息
                                        for (int i = 0; i < listTemp.size(); i++) {
                                            if (listTemp.get(i).routeId.equals(listRouteInfoTemp.get(position).getRouteID())) {
                                                SelectRoutes.remove(listTemp.get(i));
                                            }
                                        }
                                        // Removing the name row pulls later rows up by one while
                                        // the route row keeps its position.
                                        listRouteInfoTemp.remove(position + 1);
                                        //map移除该key，value键值对
                                        if (mapSysUser.get(routeInfo.getRouteID()) != null)
                                            mapSysUser.remove(routeInfo.getRouteID());
                                        adapter.notifyDataSetChanged();
                                    }
                                } else {//选择了人员之后
                                    //如果该路由下一行为人员显示行，先清除该路由原有的人员信息
                                    if (position < listRouteInfoTemp.size() - 1 && listRouteInfoTemp.get(position + 1).routeID == null) {
                                        ArrayList<SelectRouteInfo> listTemp = new ArrayList<>();
                                        listTemp.addAll(SelectRoutes);
                                        for (int i = 0; i < listTemp.size(); i++) {
                                            if (listTemp.get(i).routeId.equals(listRouteInfoTemp.get(position).getRouteID())) {
                                                SelectRoutes.remove(listTemp.get(i));
                                            }
                                        }
                                        listRouteInfoTemp.remove(position + 1);
                                        if (mapSysUser.get(routeInfo.getRouteID()) != null)
                                            mapSysUser.remove(routeInfo.getRouteID());
                                    }
                                    // Stores the picker's own list object under the route id.
                                    mapSysUser.put(routeInfo.getRouteID(), checkAllUser);
                                    //并修改静态数据源
                                    ArrayList<AuthorInfo> list = new ArrayList<>();
                                    String string = "";
                                    for (SYS_User user : checkAllUser) {
                                        AuthorInfo authorInfo = new AuthorInfo();
                                        authorInfo.setUserId(user.getUserId());
                                        authorInfo.setUserName(user.getFullName());
                                        list.add(authorInfo);
                                        // Names are joined with "|" and no spaces, unlike the " |
                                        // " used when seeding; users X and Y build "X|Y|", which
                                        // is trimmed below to "X|Y".
                                        string = string + user.getFullName() + "|";
                                    }
                                    // Updates the route's remaining entry in place if there is
                                    // one, otherwise appends a new entry carrying only id, name
                                    // and authors.
                                    boolean isFind = false;
                                    for (int i = 0; i < SelectRoutes.size(); i++) {
                                        if (SelectRoutes.get(i).routeId.equals(listRouteInfoTemp.get(position).routeID)) {
                                            if (SelectRoutes.get(i).routeAuthors != null) {
                                                // Clearing and refilling keeps the same list object
                                                // inside the entry.
                                                SelectRoutes.get(i).routeAuthors.clear();
                                                SelectRoutes.get(i).routeAuthors.addAll(list);
                                            } else {
                                                SelectRoutes.get(i).routeAuthors = list;
                                            }
                                            isFind = true;
                                        }
                                    }
                                    if (!isFind) {
                                        SelectRouteInfo selectRouteInfo = new SelectRouteInfo();
                                        selectRouteInfo.routeId = listRouteInfoTemp.get(position).routeID;
                                        selectRouteInfo.routeName = listRouteInfoTemp.get(position).routeName;
                                        selectRouteInfo.routeAuthors = list;
                                        SelectRoutes.add(selectRouteInfo);
                                    }
                                    //在该路由下一行显示已选择的人员名称，下一行不是人员显示行时插入新行
                                    if (position < listRouteInfoTemp.size() - 1) {
                                        if (listRouteInfoTemp.get(position + 1).routeID == null) {
                                            // substring drops the trailing "|"; checkAllUser is
                                            // non-empty in this branch, so the string has at least
                                            // two characters.
                                            listRouteInfoTemp.get(position + 1).routeName = string.substring(0, string.length() - 1);
                                        } else {
                                            RouteInfo routeReuseInfo = new RouteInfo();
                                            routeReuseInfo.routeID = null;
                                            routeReuseInfo.routeName = string.substring(0, string.length() - 1);
                                            listRouteInfoTemp.add(position + 1, routeReuseInfo);
                                        }
                                    } else if (position == listRouteInfoTemp.size() - 1) {
                                        RouteInfo routeReuseInfo = new RouteInfo();
                                        routeReuseInfo.routeID = null;
                                        routeReuseInfo.routeName = string.substring(0, string.length() - 1);
                                        listRouteInfoTemp.add(position + 1, routeReuseInfo);
                                    }

                                    // One refresh covers both the removal and the insertion above.
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
            }
        });

    }

    // Click Event
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.title_left_button) {//关闭页面
            finish();
        } else if (viewId == R.id.bt_mulite_route_select_people) {
            // A snapshot is searched so entries appended by this loop are not scanned again.
            ArrayList<SelectRouteInfo> SelectRoutesTemp = new ArrayList<>();
            SelectRoutesTemp.addAll(SelectRoutes);
            // Each selectable route without an entry gets one with its flags and its original
            // routeAuthors, which may be null or empty, or the preset people when the user cleared
            // a pick.
            for (int i = 0; i < listAllCanSellect.size(); i++) {
                boolean isFind = false;
                for (int j = 0; j < SelectRoutesTemp.size(); j++) {
                    if (SelectRoutesTemp.get(j).routeId.equals(listAllCanSellect.get(i).routeID)) {
                        isFind = true;
                        break;
                    }
                }
                if (!isFind) {
                    SelectRouteInfo selectRouteInfo = new SelectRouteInfo();
                    selectRouteInfo.routeId = listAllCanSellect.get(i).routeID;
                    selectRouteInfo.routeName = listAllCanSellect.get(i).routeName;
                    selectRouteInfo.isAllowSelectUser = listAllCanSellect.get(i).isAllowSelectUser ? 1 : 0;
                    selectRouteInfo.isFreeSelectUser = listAllCanSellect.get(i).isFreeSelectUser ? 1 : 0;
                    selectRouteInfo.isMultiSelectUser = listAllCanSellect.get(i).isMultiSelectUser ? 1 : 0;
                    selectRouteInfo.routeAuthors = listAllCanSellect.get(i).routeAuthors;
                    SelectRoutes.add(selectRouteInfo);
                }
            }
            // An entry with no people blocks confirm only if its route both allows picking and
            // picks freely; empty entries for other routes go through.
            for (int i = 0; i < SelectRoutes.size(); i++) {
                if (SelectRoutes.get(i).routeAuthors == null || SelectRoutes.get(i).routeAuthors.size() == 0) {
                     //判断当前路由是否可选人且可自由选人，满足条件且未选人员时，必须重新选择人员
                     for (int j=0;j<listRouteInfo.size();j++){
                         // getRouteID() is called on every received route, so their ids must be
                         // non-null here.
                         if (listRouteInfo.get(j).getRouteID().equals(SelectRoutes.get(i).routeId)
                                 && listRouteInfo.get(j).isAllowSelectUser&&listRouteInfo.get(j).isFreeSelectUser){
                             Toast.makeText(MuliteRouteSelectPeopleActivity.this,
                                     "您还有路由未选择人员，请检查后重试", Toast.LENGTH_SHORT).show();
                             return;
                         }
                     }
                }
            }
            Intent intent = new Intent();
            intent.putExtra("SelectRoutes", SelectRoutes);
            // The caller receives result code 1001 with the "SelectRoutes" extra; the back button
            // finishes without setting a result.
            setResult(1001, intent);
            finish();
        }
    }

}
