package lorravan.com.componentlibrary.ui.daiban;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import lorravan.com.componentlibrary.MyView.GlideRoundTransform;
import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.activity.ClientTabActivity;
import lorravan.com.componentlibrary.entity.Doc;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

//表单数据集合适配
public class DocAdapter extends BaseAdapter {
	class ViewHolder {
		TextView titleTextView;
		TextView infoTextView;
		TextView timeTextView;
		ImageView imgView;
	}
	private static int colorSwap;
	private ArrayList<Doc> entityList = new ArrayList<Doc>();
	private Context mContext;
	boolean isHaveBg = false;
	/**
	 * Fixed at construction; it picks the icon placeholder for every row, so one adapter shows
	 * either all read or all unread icons.
	 */
	Boolean isHaveRead;

	public DocAdapter(Context c, Boolean isHaveRead) {
		this.mContext = c;
		this.isHaveRead =isHaveRead;

	}

	public void clearData() {
		entityList.clear();
		this.notifyDataSetChanged();

	}

	/**
	 * With isClear true the list is replaced, otherwise infos are appended after the existing
	 * entries.
	 */
	public void setData(boolean isClear, Vector<Doc> infos) {
		if (isClear) {
			entityList.clear();
		}
		for (Doc map : infos) {
			entityList.add(map);
		}
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return entityList != null ? entityList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return entityList.get(position);
	}

	@Override
	public long getItemId(int pos) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	/**
	 * 格式化时间显示
	 *
	 * @param date 服务器返回的时间，格式如 yyyy-MM-dd HH:mm
	 * @return      今天或昨天显示为"今天   HH:mm"/"昨天   HH:mm"，否则为"MM-dd HH:mm"
	 */
	private String formatDate(String date) {
		//首先要拆分日期：
		String[] split = date.split(" ");
		// Expects "yyyy-MM-dd HH:mm"; input with no space or no "-" throws
		// ArrayIndexOutOfBoundsException here or on the next line.
		String[] split1 = split[0].split("-");
		String[] split2 = split[1].split(":");

		Calendar calendar = Calendar.getInstance();
		Date date1 = new Date();
		calendar.setTime(date1);  //设置时间为当前时间
		int dayand1 = calendar.get(Calendar.DAY_OF_MONTH);  //今天几号

		// Rolls over month ends: on the 1st, yesterday's day becomes the previous month's last
		// day, such as 31.
		calendar.add(Calendar.DAY_OF_MONTH, -1);    //当前时间前去一天
		int dayand2 = calendar.get(Calendar.DAY_OF_MONTH);
		// Pads single-digit days so they match the two-digit day text, so 5 becomes "05".
		String index1 = dayand2<10?"0":"";
		String index2 = dayand1<10?"0":"";
		String dateResult = ""+split1[1]+"-"+split1[2]+" "+split2[0]+":"+split2[1];
		// Only the day field is matched: with today the 5th, "…-05 08:30" gives "今天   08:30" and
		// "…-04 08:30" gives "昨天   08:30".
		if ((""+split1[2]).equals(index2+""+dayand1)) {
			dateResult = "今天" + " " + "  " + split2[0]+ ":" + split2[1];
		} else if ((""+split1[2]).equals(index1+""+dayand2)) {
			dateResult = "昨天" + " " + "  " + split2[0]+ ":" + split2[1];
		}
		return dateResult;
	}
	@Override
	public int getItemViewType(int position) {
		// The same type is returned for every position.
		return isHaveRead?1:0;
	};
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		//根据待办数量显示或隐藏标签页上的标记
		if (DaiBanListFragment.getItemtCount()>0){//看看有没有数据
			if (ClientTabActivity.todoTabItem != null) {
				ClientTabActivity.todoTabItem.showMarker();
			}
		} else {
			if (ClientTabActivity.todoTabItem != null) {
				ClientTabActivity.todoTabItem.hideMarker();
			}
		}

		// A new row is inflated only when there is no view to recycle; its holder is stored as the
		// tag so recycled rows skip findViewById.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			LayoutInflater nflater = LayoutInflater.from(mContext);
			convertView = nflater.inflate(R.layout.todolist_item, null);
			viewHolder.titleTextView = (TextView) convertView
					.findViewById(R.id.title);
			viewHolder.infoTextView = (TextView) convertView
					.findViewById(R.id.info);
			viewHolder.timeTextView = (TextView) convertView
					.findViewById(R.id.time);
			viewHolder.imgView = (ImageView) convertView.findViewById(R.id.itemIcon);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Doc doc = (Doc) getItem(position);
		viewHolder.titleTextView.setText(doc.getDocTitle());
		viewHolder.infoTextView.setText(doc.getDocType());
		String date = formatDate(doc.getSendDate()); //格式化时间显示
		viewHolder.timeTextView.setText(date);
		// Case 0 uses icon_email and case 1 uses icon_email_taken while the image loads or when
		// loading fails.
		int i = getItemViewType(position);
		switch (i){
			case 0:
				Glide.with(mContext)
						.load(doc.getIconId())
						.placeholder(R.drawable.icon_email)
						.error(R.drawable.icon_email)
						.transform(new GlideRoundTransform(mContext))
						.into(viewHolder.imgView);
				break;
			case 1:

				Glide.with(mContext)
						.load(doc.getIconId())
						.placeholder(R.drawable.icon_email_taken)
						.error(R.drawable.icon_email_taken)
						.transform(new GlideRoundTransform(mContext))
						.into(viewHolder.imgView);

				break;
		}


		return convertView;
	}
}
