/*
 * Full-screen prompt launched by the connectivity receiver in SafeConfig, which Back does not
 * close; its positive button finishes the activity and then asks MXKit to force the app to exit.
 */
package com.welbefen.kit.SafeConfig;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;

public class SafeDialogActivity extends AppCompatActivity {

  private Button positiveButton;
  private Button negativeButton;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_safe_dialog);
    positiveButton = (Button) findViewById(R.id.positiveButton);
    positiveButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // finish is called before the exit callback, so this activity is already finishing when
        // the callback acts.
        finish();
        MXKit.getInstance().callbackForceExit();
      }
    });
    negativeButton = (Button) findViewById(R.id.negativeButton);
    negativeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ConnectivityManager connectMgr = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = connectMgr.getActiveNetworkInfo();
        if (mNetworkInfo != null) {
          mNetworkInfo.isConnected();
        }
      }
    });
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back returns false without calling super, which skips the default handling that would finish
    // the activity, keeping the prompt on screen.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      return false;
    }
    return super.onKeyDown(keyCode, event);
  }
}
