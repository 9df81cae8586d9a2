/*
 * Renders a location chat message from a JSON string. getPluginView parses the key with fastjson,
 * inflates mx_chat_map_view, and fills in the place name, the address and a Base64-encoded
 * snapshot image. Tapping the view marks the message read and opens LocationShowActivity, passing
 * the coordinates and texts as extras. The method returns null when the key does not parse, and
 * createPluginMessage sends nothing.
 */
package com.welbefen.kit.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;

public class MapLocationPlugin extends MXChatPlugin {

    @Override
    public View getPluginView(final Context context, String key, final int messageId) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        JSONObject jsonObject = null;
        try {
            // A parse failure is caught and logged, which leaves jsonObject null so the method
            // returns a null view.
            jsonObject = JSONObject.parseObject(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        View createdView = null;
        if (jsonObject != null) {

            createdView = layoutInflater.inflate(R.layout.mx_chat_map_view, null);
            TextView locationTitle = (TextView) createdView.findViewById(R.id.locaton_title);
            TextView smallTitle = (TextView) createdView.findViewById(R.id.small_title);
            ImageView locationImage = (ImageView) createdView.findViewById(R.id.location_image);

            final String titleLocation = jsonObject.getString("MXLocationName");
            final String smallTitleLocation = jsonObject.getString("MXLocationAddress");
            final String imageString = jsonObject.getString("MXLocationImage");
            final double latitude = jsonObject.getDouble("MXLatitude");
            final double longitude = jsonObject.getDouble("MXLongitude");
            // When the image field is missing, the fail/resend drawable is shown in place of a
            // snapshot.
            if (imageString == null) {
                locationImage.setImageDrawable(context.getResources().getDrawable(R.drawable.mx_msg_state_fail_resend));
            } else {
                locationImage.setImageBitmap(base64ToBitmap(imageString));
            }
            // With an address, both lines are shown and the title gets mx_map_left_padding on the
            // left and mx_map_has_small_bottom below it. Without one, the subtitle is gone and the
            // title is padded with mx_map_bottom on the left and below.
            if (smallTitleLocation != null) {
                locationTitle.setVisibility(View.VISIBLE);
                locationTitle.setPadding((int) context.getResources().getDimension(R.dimen.mx_map_left_padding), 0, 0, (int) context.getResources().getDimension(R.dimen.mx_map_has_small_bottom));
                smallTitle.setVisibility(View.VISIBLE);
                locationTitle.setText(titleLocation);
                smallTitle.setText(smallTitleLocation);
            } else {
                locationTitle.setVisibility(View.VISIBLE);
                locationTitle.setPadding((int) context.getResources().getDimension(R.dimen.mx_map_bottom), 0, 0, (int) context.getResources().getDimension(R.dimen.mx_map_bottom));
                smallTitle.setVisibility(View.GONE);
                locationTitle.setText(titleLocation);
            }
            // The listener uses the values captured when the view was built. Latitude and
            // longitude travel under the keys "v" and "v1", so the receiving screen must read
            // those exact names.
            createdView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    markReadMessage(context, messageId);
                    Intent intent = new Intent(context, LocationShowActivity.class);
                    intent.putExtra("v", latitude);
                    intent.putExtra("v1", longitude);
                    intent.putExtra("messageId", messageId);
                    intent.putExtra("locationName", titleLocation);
                    intent.putExtra("locationAddress", smallTitleLocation);
                    intent.putExtra("locationImage", imageString);
                    context.startActivity(intent);
                }
            });
        }
        return createdView;
    }


    @Override
    public void createPluginMessage(Context context, MXChatPluginMessageSender messageSender) {

    }


    /**
     * Decodes with Base64.DEFAULT and returns whatever BitmapFactory produces. BitmapFactory gives
     * null for bytes it cannot decode, and Base64.decode throws IllegalArgumentException on
     * malformed input.
     */
    public static Bitmap base64ToBitmap(String base64Data) {
        byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }


}
