/*
 * Binds a list of person ids to cells that each show an avatar and a name looked up in the person
 * cache. Tapping an avatar opens that person's info, and ids not found in the cache leave a blank
 * placeholder cell.
 */
package com.welbefen.kit.internal.circle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.util.WBSysUtils;

import java.util.List;

class MyAdapter extends BaseAdapter {

  private Context context;

  /**
   * Must be set before the adapter is queried, since getCount reads its size directly; the item
   * count equals the list size.
   */
  List<String> ids;

  public void setIds(List<String> ids) {
    this.ids = ids;
  }

  MyAdapter(Context context) {
    this.context = context;
  }

  public int getCount() {
    return ids.size();
  }

  public Object getItem(int position) {
    // Returns the position itself, not the person id.
    return position;
  }

  public long getItemId(int position) {
    return position;
  }

  public View getView(final int position, View convertView, ViewGroup parent) {
    // A view is inflated only when none is recycled, and is bound to the person on every call.
    if (null == convertView) {
      convertView = LayoutInflater.from(context).inflate(R.layout.mx_action_join_avatar, null);
    }
      ImageView avatarView = (ImageView) convertView.findViewById(R.id.avatar);
      TextView avatarNameView = (TextView) convertView.findViewById(R.id.avatar_name);
      // Resets the image, the name and the click handling first, because a recycled view may still
      // show a previous person.
      avatarView.setImageResource(R.drawable.mx_default_icon_attach);
      avatarNameView.setText("");
      avatarView.setOnClickListener(null);
      avatarView.setClickable(false);
      String personId = ids.get(position);
      final CachePerson person = MXPersonCacheHolder.getInstance().getCachePersonByID(context, personId);
      // An id missing from the cache returns the placeholder cell, without the layout params set
      // below.
      if (person == null) {
        return convertView;
      }
      WBSysUtils.initHead(person.getAvatar_url(), avatarView);
      avatarView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          WBSysUtils.viewPersonInfo(context, person.getPersonID());
        }
      });
      avatarNameView.setText(person.getName());
      // Each cell is the avatar size wide and the avatar size plus the grid height dimension tall,
      // e.g. 48 and 20 pixels give a 48 by 68 cell.
      int dimension = (int) context.getResources().getDimension(R.dimen.mx_circle_item_action_popup_avatar_size);
      int gridHeight = (int) context.getResources().getDimension(R.dimen.mx_circle_item_action_popup_gridview_height);
      convertView.setLayoutParams(new AbsListView.LayoutParams(dimension, dimension + gridHeight));
    return convertView;
  }
}
