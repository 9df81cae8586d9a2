/*
 * Pager adapter for a banner carousel whose pages are the image views of a fixed list of
 * BinnerBitmapImageView items. instantiateItem adds an item's image view to the pager and attaches
 * a click handler bound to that item. The same view object is returned as the page key, which
 * isViewFromObject compares by identity. A click opens avatarUrl in a web view through BookInit
 * when it is set. Otherwise it looks up the appid through AppliationCenterDao and hands the result
 * to ProxyDealApplicationPlugin.
 */
package lorravan.com.componentlibrary.adapter;

import android.app.Activity;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.mireto.qimofang.LorravanApplication;

import lorravan.com.componentlibrary.ApplicationCenter.ProxyDealApplicationPlugin;
import lorravan.com.componentlibrary.api.BookInit;
import lorravan.com.componentlibrary.dao.AppliationCenterDao;
import lorravan.com.componentlibrary.entity.AppInfo;
import lorravan.com.componentlibrary.exception.NotApplicationException;
import lorravan.com.componentlibrary.homepage.BinnerBitmapImageView;
import lorravan.com.componentlibrary.proxy.managerApp.ClentAppUnit;
import lorravan.com.componentlibrary.proxy.myenum.ApplicationAllEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图适配器
 */
 public  class AdvAdapter extends PagerAdapter {

        private List<BinnerBitmapImageView> views = null;
        private Activity context;
        private LorravanApplication app;
        private ProxyDealApplicationPlugin mProxyDealApplication;
        private AppliationCenterDao mAppliationCenterDao;
        private ArrayList<AppInfo> buttomAppinfoList;
        public AdvAdapter(Activity context,List<BinnerBitmapImageView> views, LorravanApplication app, ProxyDealApplicationPlugin mProxyDealApplication, AppliationCenterDao mAppliationCenterDao, ArrayList<AppInfo> buttomAppinfoList){
            this.views = views;
            this.context=context;
            this.app = app;
            this.mProxyDealApplication = mProxyDealApplication;
            this.mAppliationCenterDao = mAppliationCenterDao;
            this.buttomAppinfoList = buttomAppinfoList;
        }

        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
        }

        @Override
        public void finishUpdate(View arg0) {}

        @Override
        public int getCount() {
            // The page count equals the item count, so positions run from 0 to size minus one.
            return views.size();
        }

        @Override
        public Object instantiateItem(ViewGroup arg0, final int arg1) {
            int size=views.size();
            // Because getCount returns the same size, the modulo leaves the position unchanged:
            // with 3 items, position 2 maps to item 2.
            final BinnerBitmapImageView view=views.get(arg1%size);
            try{
                // The view is inserted at index 0 of the container. Any exception from addView is
                // swallowed, so the view still gets its listener and is still returned as the
                // page.
                arg0.addView(view.mImageView,0);
            }catch(Exception e){
            }
            view.mImageView.setOnClickListener(new OnClickListenerAdapter(view));
            return view.mImageView;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // This matches only because instantiateItem returns the image view itself as the page
            // key.
            return arg0==arg1;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View arg0) {
        }

        public class OnClickListenerAdapter implements View.OnClickListener{

            private BinnerBitmapImageView mHomeGridSysle;

            public OnClickListenerAdapter(BinnerBitmapImageView mHomeGridSysle) {
                this.mHomeGridSysle = mHomeGridSysle;
            }
            @Override
            public void onClick(View v) {
                String  appid = mHomeGridSysle.appid;
                String   avatarUrl = mHomeGridSysle.avatarUrl;
                // A non-empty avatarUrl wins over appid, and if both are empty the click does
                // nothing.
                if(!TextUtils.isEmpty(avatarUrl)){
                    BookInit.getInstance().activityWebView(context, avatarUrl);
                }else if(!TextUtils.isEmpty(appid)){
                    AppInfo  mAppInfo=mAppliationCenterDao.getAppInfo(appid);
                    try {
                        // Long.parseLong throws NumberFormatException for a non-numeric appid. It
                        // is caught here and only printed, and the proxy call below still runs.
                        for (int i = 0; i  < buttomAppinfoList.size(); i++){
                            AppInfo  info =buttomAppinfoList.get(i);
                            if(info.getApp_id() == Long.parseLong(appid)||info.getParent_app_id() == Long.parseLong(appid)){

                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // The returned status decides the follow-up: only DOWNLOAD or UPGRADE set
                        // the ZYYYZX entry on ClentAppUnit. A NotApplicationException is printed
                        // and otherwise ignored.
                        int status = mProxyDealApplication.applicationCenterProxy(mAppInfo);
                        if(status == ProxyDealApplicationPlugin.DOWNLOAD || status == ProxyDealApplicationPlugin.UPGRADE){
                            ClentAppUnit.getInstance(context).setActivity(ApplicationAllEnum.ZYYYZX);
                        }
                    } catch (NotApplicationException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
