/*
 * Hosts a GeneralFunctionFragment in R.id.content, handing it the intent's integer "size" extra
 * (default 0) as an argument, and finishes on back press.
 */
package lorravan.com.componentlibrary.addressbook;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.base.BaseFragmentActivity;
import lorravan.com.componentlibrary.fragment.BaseFragment;
import lorravan.com.componentlibrary.fragment.GeneralFunctionFragment;
import lorravan.com.componentlibrary.listener.BackHandledInterface;

public class GeneralFunctionActivity extends BaseFragmentActivity implements BackHandledInterface {
    public BaseFragment mBaseFragment;
    private GeneralFunctionFragment mGeneralFunctionFragment;
    /**
     * Filled from the intent in onCreate before initContent reads it.
     */
    public int size=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ht_activity_main);
        size=getIntent().getIntExtra("size",0);
        initContent();
    }

    private void initContent() {

          mGeneralFunctionFragment = new GeneralFunctionFragment();
        Bundle args = new Bundle();
        args.putInt("size", size);
        mGeneralFunctionFragment.setArguments(args);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.content, mGeneralFunctionFragment);
        // A plain commit throws once state is saved; running from onCreate keeps it ahead of that
        // point.
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        finish();
    }


    @Override
    public void setSelectedFragment(BaseFragment selectedFragment) {
      this.mBaseFragment=selectedFragment;
    }

}
