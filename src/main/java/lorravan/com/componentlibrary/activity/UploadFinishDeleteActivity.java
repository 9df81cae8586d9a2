/*
 * Shows the finished uploads as a checkable list and deletes the checked ones in one batch.
 * onCreate binds the title bar, the delete button and the list. It then loads the finished records
 * from DbUtil into a list, which goes to UploadFinishDeleteAdapter along with this activity as its
 * checkbox listener. Each entry's delectChecked flag carries the selection, and both the title
 * count and the delete pass read those flags from that shared list. A delete reloads the list from
 * the database before refreshing the adapter.
 */
package lorravan.com.componentlibrary.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.feng.skin.manager.base.BaseFragmentActivity;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.adapter.UploadFinishDeleteAdapter;
import lorravan.com.componentlibrary.db.DbUtil;
import lorravan.com.componentlibrary.entity.UploadFileInfoBean;
import lorravan.com.componentlibrary.listener.UploadFinishDeleteCheckBoxClickListener;
import lorravan.com.componentlibrary.log.DeleteFileUtil;

import java.util.ArrayList;
import java.util.List;

public class UploadFinishDeleteActivity extends BaseFragmentActivity implements View.OnClickListener,UploadFinishDeleteCheckBoxClickListener{

    private ListView listView;
    //已选择的文件个数在title中的显示内容
    private TextView tvName;
    private Button buttonDelete;
    private TextView textViewCancle,textViewSelectAll;
    private ImageButton imageButtonBack;

    /**
     * This is the instance handed to the adapter in initDate, and delectFile refills it in place,
     * so that reference keeps pointing at the current rows.
     */
    private List<UploadFileInfoBean> uploadFileInfoBeanList;

    private UploadFinishDeleteAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_finish_delete);
        // initView must run first, because initDate sets the adapter on the listView that initView
        // looks up.
        initView();
        initDate();
    }

     //初始化视图
    private void initView(){
        tvName = (TextView) findViewById(R.id.title_name);
        tvName.setText("已选择0个文件");
        textViewCancle = (TextView) findViewById(R.id.title_left_text_button);
        textViewCancle.setVisibility(View.VISIBLE);
        textViewCancle.setOnClickListener(this);
        findViewById(R.id.iv_more).setVisibility(View.GONE);
        textViewSelectAll = (TextView) findViewById(R.id.title_right_text_button);
        textViewSelectAll.setVisibility(View.VISIBLE);
        textViewSelectAll.setText("全选");
        textViewSelectAll.setOnClickListener(this);
        imageButtonBack = (ImageButton) findViewById(R.id.title_left_button);
        imageButtonBack.setVisibility(View.GONE);

        buttonDelete = (Button) findViewById(R.id.bt_upload_finish_delete);
        buttonDelete.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.lv_upload_finish_delete);

    }

//    加载数据源和填充适配器
    private void initDate(){
       uploadFileInfoBeanList =  new ArrayList<>();
       uploadFileInfoBeanList = DbUtil.getUploadFileInfoFinishList();
       adapter = new UploadFinishDeleteAdapter(this,uploadFileInfoBeanList,this);
       listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
      if (view.getId() == R.id.title_left_text_button){
          finish();
      }  else if (view.getId()==R.id.title_right_text_button){
          //全选或者取消全选
          if (textViewSelectAll.getText().equals("全选")){
            textViewSelectAll.setText("取消全选");
            adapter.selectAll();
          }else if(textViewSelectAll.getText().equals("取消全选")){
            textViewSelectAll.setText("全选");
            adapter.cancleAll();
          }
      }else if(view.getId()==R.id.bt_upload_finish_delete){
          delectFile();
      }
    }

     //批量删除已上传的文件
    public void delectFile(){
        boolean isSelected = false;
        // Each checked entry loses both its database record, keyed by TASK_ID, and its local file
        // at filePath, while unchecked entries are left alone.
        for (int i = 0; i< uploadFileInfoBeanList.size();i++){
            if (uploadFileInfoBeanList.get(i).delectChecked){
                Log.e("DelectFile",uploadFileInfoBeanList.get(i).createTime);
                DbUtil.delectFile(uploadFileInfoBeanList.get(i).TASK_ID);
                DeleteFileUtil.deleteFile(uploadFileInfoBeanList.get(i).filePath);
                isSelected = true;
            }
        }
        // With nothing checked the user only gets a toast, and the list is not reloaded.
        if (!isSelected){
            Toast.makeText(this,"您还未选择要删除的文件，请选择！",Toast.LENGTH_SHORT).show();
        } else {
           // After deleting, the finished list is read again from the database, and its contents
           // replace the old ones inside the same list object, so the rows shown match what the
           // database now holds.
           List<UploadFileInfoBean> uploadFileInfoBeanListNew =  DbUtil.getUploadFileInfoFinishList();
           if (uploadFileInfoBeanList!=null){
               uploadFileInfoBeanList.clear();
               uploadFileInfoBeanList.addAll(uploadFileInfoBeanListNew);
           }
            adapter.notifyDataSetChanged();
        }
    }


    //每次点击checkbox都更改一次title显示的个数
    @Override
    public void onCheckBoxClickListener() {
        int count = 0;
        // Counts the checked flags across the whole list, so with 2 of 5 rows checked the title
        // reads "已选择2个文件".
        for (int i = 0; i< uploadFileInfoBeanList.size();i++){
            if (uploadFileInfoBeanList.get(i).delectChecked){
               count++;
            }
       }
        tvName.setText("已选择"+count+"个文件");
    }
}
