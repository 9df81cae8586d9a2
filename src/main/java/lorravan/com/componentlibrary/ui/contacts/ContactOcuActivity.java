/*
 * Shows the subscription grid (ContactOcuView) for one category, whose id arrives as an int intent
 * extra. The header has a back image that closes the screen and an add image that asks the contact
 * manager to add an entry to that category. While the grid is in edit mode, the add image is
 * swapped for a finish button that ends editing. The grid's change monitor is switched on in
 * onCreate and off in onDestroy, and any edit in progress is ended in onPause.
 */
package lorravan.com.componentlibrary.ui.contacts;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.ui.contacts.ContactOcuView;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.base.BaseFragmentActivity;

public class ContactOcuActivity extends BaseFragmentActivity {
    /**
     * Intent extra key that callers use to pass the category id read in initView.
     */
    public static String OCU_CATEGORY_ID = "ocu_category_id";
    private ContactOcuView ocuView = null;
    private ImageView leftbutton = null;
    private ImageView rightbutton = null;
    private Button finishButton = null;
    private TextView system_titleName = null;
    private int categoryId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contactocu);
        // views and categoryId must be set up before the ocu view is used
        initView();
        // Paired with disableOcuChangeMonitor in onDestroy, so the monitor lives exactly as long
        // as the activity.
        ocuView.enableOcuChangeMonitor();
        ocuView.setCategoryId(categoryId);
        ocuView.loadData(true);
    }

    @Override
    protected void onDestroy() {
        ocuView.disableOcuChangeMonitor();
        super.onDestroy();
    }

    private void initView() {
        leftbutton = (ImageView) this.findViewById(R.id.btn_ocu_person);
        leftbutton.setVisibility(View.VISIBLE);
        leftbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactOcuActivity.this.finish();
            }
        });
        rightbutton = (ImageView) this.findViewById(R.id.imageview_ocu_add);
        rightbutton.setVisibility(View.VISIBLE);
        // Defaults to -1 when the extra is absent, and that -1 then reaches both setCategoryId and
        // addOcu unchanged.
        categoryId = this.getIntent().getIntExtra(OCU_CATEGORY_ID, -1);
        rightbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MXUIEngine.getInstance().getContactManager().addOcu(ContactOcuActivity.this, categoryId);
                // Called right after addOcu, so the slide animation applies to the transition that
                // addOcu may start.
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
        });

        finishButton = (Button) findViewById(R.id.finish_edit_btn);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ocuView.endEdit();
            }
        });
        system_titleName = (TextView) findViewById(R.id.btn_ocu_title);
        system_titleName.setText("订阅");
        // Assigned last, but the click listeners above only dereference it when tapped, after
        // initView has finished.
        ocuView = (ContactOcuView) findViewById(R.id.ocu_grid_view);
        // Edit mode hides the add image and shows the finish button; ending edit restores the
        // opposite state.
        ocuView.setEditListener(new ContactOcuView.OnEditListener() {
            @Override
            public void onStartEdit() {
                rightbutton.setVisibility(View.GONE);
                finishButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onEndEdit() {
                rightbutton.setVisibility(View.VISIBLE);
                finishButton.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onPause() {
        // Ends editing whenever the activity leaves the foreground, so the user comes back to the
        // normal, non-edit layout.
        ocuView.endEdit();
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity and consumes the event; every other key is passed on to the
        // default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                this.finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
