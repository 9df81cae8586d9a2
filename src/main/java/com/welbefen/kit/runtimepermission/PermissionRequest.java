/*
 * Asks for Android runtime permissions through a headless PermissionFragment attached to the given
 * activity, and builds and shows the message that sends the user to system settings after a
 * denial. The constructor finds or adds the fragment and stores the activity in a static context.
 * The static deniedPermissionToMsg reads that context, so a PermissionRequest must be built before
 * that method is called. requestPermissions hands the listener and permissions to the fragment,
 * while showDialog takes its own context.
 */
package com.welbefen.kit.runtimepermission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.welbefen.kit.R;
import com.welbefen.kit.utils.ResourceUtil;

import java.util.List;

public class PermissionRequest {

    /**
     * Fragment manager tag under which the fragment is added, so a later construction on the same
     * activity can find and reuse the attached fragment instead of adding another.
     */
    private static final String TAG = "PermissionsUtil";

    /**
     * Static, so it holds the activity of the most recently constructed PermissionRequest and is
     * shared by every instance and by the static message builder.
     */
    private static Context context;

    private PermissionFragment fragment;

    public PermissionRequest(Activity activity) {
        this.fragment = getPermissionsFragment(activity);
        this.context = activity;
    }

    private PermissionFragment getPermissionsFragment(Activity activity) {
        PermissionFragment fragment = (PermissionFragment) activity.getFragmentManager().findFragmentByTag(TAG);

        if (fragment == null) {
            fragment = new PermissionFragment();
            // Added without a view under TAG; the commit is asynchronous, so the fragment is
            // attached later on the main thread.
            activity.getFragmentManager().beginTransaction().add(fragment, TAG).commit();
        }

        return fragment;
    }

    public void requestPermissions(String[] permissions, PermissionListener listener) {

        // The listener is set before the request starts, so the fragment already has it when the
        // results arrive.
        fragment.setListener(listener);
        fragment.requestPermissions(context, permissions);

    }


    /**
     * Builds one string: a header with the app name filled in twice, one sentence per denied
     * permission group in fixed order, then two fixed closing strings. Location and storage each
     * cover two permissions but add only one sentence, e.g. [CAMERA, ACCESS_FINE_LOCATION,
     * ACCESS_COARSE_LOCATION] gives header, camera text, location text once, then the closing
     * texts. An empty list gives only the header and closing texts, and permissions not checked
     * here add nothing.
     */
    public static String deniedPermissionToMsg(List<String> deniedPermission) {
        StringBuffer sb = new StringBuffer();
        sb.append(String.format(context.getString(R.string.mx_run_permission_open), ResourceUtil.getConfString(context, "app_name"), ResourceUtil.getConfString(context, "app_name")));
        if (deniedPermission.contains(Manifest.permission.CAMERA)) {
            sb.append(context.getResources().getString(R.string.mx_run_permission_camera));
        }

        if (deniedPermission.contains(Manifest.permission.READ_CONTACTS)) {
            sb.append(context.getResources().getString(R.string.mx_run_permission_read_contacts));
        }

        if (deniedPermission.contains(Manifest.permission.WRITE_CONTACTS)) {
            sb.append(context.getResources().getString(R.string.mx_run_permission_write_contacts));
        }

        if (deniedPermission.contains(Manifest.permission.RECORD_AUDIO)) {
            sb.append(context.getResources().getString(R.string.mx_run_permission_record_audio));
        }

        if (deniedPermission.contains(Manifest.permission.ACCESS_FINE_LOCATION) || deniedPermission.contains(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            sb.append(context.getResources().getString(R.string.mx_run_permission_access_location));
        }

        if (deniedPermission.contains(Manifest.permission.CALL_PHONE)) {
            sb.append(context.getResources().getString(R.string.mx_run_permission_call_phone));
        }

        if (deniedPermission.contains(Manifest.permission.BODY_SENSORS)) {
            sb.append(context.getResources().getString(R.string.mx_run_permission_body_sensors));
        }

        if (deniedPermission.contains(Manifest.permission.READ_EXTERNAL_STORAGE) || deniedPermission.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            sb.append(context.getResources().getString(R.string.mx_run_permission_external_storage));
        }

        if (deniedPermission.contains(Manifest.permission.SEND_SMS)) {
            sb.append(context.getResources().getString(R.string.mx_run_permission_send_sms));
        }

        if (deniedPermission.contains(Manifest.permission.READ_SMS)) {
            sb.append(context.getResources().getString(R.string.mx_run_permission_read_sms));
        }

        if (deniedPermission.contains(Manifest.permission.READ_PHONE_STATE)) {
            sb.append(context.getResources().getString(R.string.mx_run_permission_read_phone_status));
        }

        sb.append(context.getResources().getString(R.string.mx_run_permission));

        sb.append(context.getString(R.string.mx_run_permission_normal_function));

        return sb.toString();
    }

    /**
     * Shows a non-cancelable dialog whose positive button opens the general system Settings screen
     * rather than an app-specific page; the negative button has a literal label and no listener,
     * so it only closes the dialog.
     */
    public static void showDialog(final Context c, String msg) {
        AlertDialog dialog = new AlertDialog.Builder(c).setTitle(c.getResources().getString(R.string.mx_run_permission_request))
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(c.getResources().getString(R.string.mx_run_permission_setting), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_SETTINGS);
                        c.startActivity(intent);
                    }
                }).setNegativeButton("取消",null).create();
        dialog.show();
        // Colors are applied after show(), because AlertDialog creates its buttons and message
        // view only then, and getButton would return null earlier.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(c.getResources().getColor(R.color.news_text_selected));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(c.getResources().getColor(R.color.news_detail_reading_color));
        TextView messageText = dialog.findViewById(android.R.id.message);
        messageText.setTextColor(c.getResources().getColor(R.color.news_detail_reading_color));
    }
}
