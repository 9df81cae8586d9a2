/*
 * Asks the system only for the permissions not yet held, then turns its answer into one of three
 * listener calls. setListener must come first, because requestPermissions calls the listener
 * directly when nothing is missing. The answer is handled only when it carries this fragment's
 * request code. Denials the system would explain win over plain denials, so each request ends in
 * one outcome.
 */
package com.welbefen.kit.runtimepermission;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Headless fragment that asks for runtime permissions and reports the answer to its listener.
 * Permissions already held are not asked for again.
 */
public class PermissionFragment extends Fragment {

    private static final int REQUEST_CODE = 42;

    private PermissionListener listener;

    public void setListener(PermissionListener listener) {
        this.listener = listener;
    }

    public void requestPermissions(Context context, String[] permissions) {
        List<String> needed = new ArrayList<String>();
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                needed.add(permission);
            }
        }
        if (needed.isEmpty()) {
            listener.onGranted();
            return;
        }
        // The fragment was added with commit(); it must be attached before it can ask.
        ((Activity) context).getFragmentManager().executePendingTransactions();
        requestPermissions(needed.toArray(new String[needed.size()]), REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || listener == null) {
            return;
        }
        List<String> denied = new ArrayList<String>();
        List<String> rationale = new ArrayList<String>();
        for (int i = 0; i < permissions.length; i++) {
            // Each refused permission goes to rationale when the system would explain it, and to
            // denied otherwise. For example, two refusals of which one has a rationale call
            // onShouldShowRationale with that one alone, and the other is not reported.
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                (shouldShowRequestPermissionRationale(permissions[i]) ? rationale : denied).add(permissions[i]);
            }
        }
        if (denied.isEmpty() && rationale.isEmpty()) {
            listener.onGranted();
        } else if (!rationale.isEmpty()) {
            listener.onShouldShowRationale(rationale);
        } else {
            listener.onDenied(denied);
        }
    }
}
