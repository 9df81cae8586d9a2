/*
 * Binds a list of news articles to list rows, choosing for each row between a layout with an image
 * and a text-only layout. getView inflates home_list_detail only for rows it cannot recycle, keeps
 * the child views in a ViewHolder stored as the row's tag, and then fills in title, author or
 * reading text and the time for whichever layout the picture URL selects. Pinned articles get a
 * red prefix before the title. Tapping a row opens MXWebActivity with the article URL under the
 * MXKIT_WEB_LAUNCH_URL extra. The list is held by reference, so callers change it and then call
 * notifyDataSetChanged.
 */
package com.welbefen.kit.ui.news.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.common.util.SystemDateUtils;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.news.common.NewsArticles;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class NewsArticlesAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The caller's own list instance, not a copy; getCount and getView read it directly, so
	 * changes made elsewhere appear after notifyDataSetChanged.
	 */
	private List<NewsArticles> articlesList;

	private LayoutInflater layoutInflater;



	public NewsArticlesAdapter(Context context, List<NewsArticles> articlesList) {
		this.context = context;
		this.articlesList = articlesList;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return articlesList.size();
	}

	@Override
	public Object getItem(int position) {
		return articlesList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Item ids equal the row position rather than the article id, so they shift whenever the
		// list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Sets up the ImageLoader singleton with a default configuration built from the context,
		// before displayImage is used further down.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
		// A null convertView means there is no row to recycle, so a row is inflated and its
		// children are looked up once; a recycled row gets its ViewHolder back through getTag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.home_list_detail, null);
			holder.layout = (LinearLayout) convertView.findViewById(R.id.list_item01);
			holder.newsImage = (ImageView) convertView.findViewById(R.id.news_image);
			holder.newsAuthor = (TextView) convertView.findViewById(R.id.news_author);
			holder.newsTime = (TextView) convertView.findViewById(R.id.news_time);
			holder.newsTitle = (TextView) convertView.findViewById(R.id.news_title);
			holder.header_container = (LinearLayout) convertView.findViewById(R.id.news_header_container);
			holder.news_text_has_pic_container = (RelativeLayout) convertView.findViewById(R.id.news_text_has_pic_container);
			holder.news_text_no_pic_container = (RelativeLayout) convertView.findViewById(R.id.news_text_no_pic_container);
			holder.newsTitle2 = (TextView) convertView.findViewById(R.id.news_title2);
			holder.newsAuthor2 = (TextView) convertView.findViewById(R.id.news_author2);
			holder.newsTime2 = (TextView) convertView.findViewById(R.id.news_time2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (articlesList != null && articlesList.size() != 0) {
			String picUrl = articlesList.get(position).getPicUrl();
			String author = articlesList.get(position).getAuthor();
			// A null or empty picture URL selects the no-pic container and the views ending in 2;
			// any other value selects the pic container. Both branches set every visibility
			// because a recycled row may still carry the other layout's state.
			if (TextUtils.isEmpty(picUrl)) {
				holder.newsImage.setVisibility(View.GONE);
				holder.news_text_has_pic_container.setVisibility(View.GONE);
				holder.news_text_no_pic_container.setVisibility(View.VISIBLE);

				holder.newsTitle2.setVisibility(View.VISIBLE);
				holder.newsAuthor2.setVisibility(View.VISIBLE);
				holder.newsTime2.setVisibility(View.VISIBLE);

				holder.newsTitle.setVisibility(View.GONE);
				holder.newsAuthor.setVisibility(View.GONE);
				holder.newsTime.setVisibility(View.GONE);

				holder.newsTitle2.setText(articlesList.get(position).getTitle());
				if (!TextUtils.isEmpty(author)) {
					holder.newsAuthor2.setText(articlesList.get(position).getAuthor());
				} else {
					// With no author, the author slot shows the mx_news_reading string followed by
					// the getReading() value; for example, reading 57 appends "57" to that label.
					holder.newsAuthor2.setText(context.getResources().getString(R.string.mx_news_reading) + articlesList.get(position).getReading());
				}
			} else {
				holder.newsImage.setVisibility(View.VISIBLE);
				holder.news_text_has_pic_container.setVisibility(View.VISIBLE);
				holder.news_text_no_pic_container.setVisibility(View.GONE);

				holder.newsTitle2.setVisibility(View.GONE);
				holder.newsAuthor2.setVisibility(View.GONE);
				holder.newsTime2.setVisibility(View.GONE);

				holder.newsTitle.setVisibility(View.VISIBLE);
				holder.newsAuthor.setVisibility(View.VISIBLE);
				holder.newsTime.setVisibility(View.VISIBLE);

				ImageLoader.getInstance().displayImage(ImageUtil.inspectUrl(picUrl), holder.newsImage);
				if (!TextUtils.isEmpty(author)) {
					holder.newsAuthor.setText(articlesList.get(position).getAuthor());
				} else {
					holder.newsAuthor.setText(context.getResources().getString(R.string.mx_news_reading) + articlesList.get(position).getReading());
				}
			}
			// Both time views are filled whichever layout is visible, so a recycled row that later
			// switches layout already shows the right time.
			Long created = articlesList.get(position).getCreated();
			holder.newsTime.setText(SystemDateUtils.formatNewsTime(context, created));
			holder.newsTime2.setText(SystemDateUtils.formatNewsTime(context, created));
            if (articlesList.get(position).isDisplayTop()){
                // For a pinned article the title becomes the mx_news_top string, a space and the
                // title, and only the prefix is colored red. If the prefix has 2 characters, the
                // span covers offsets 0 to 2, and the space and the title keep the default color.
                SpannableString spannableString = new SpannableString(context.getResources().getString(R.string.mx_news_top)+ " "+ articlesList.get(position).getTitle());
                spannableString.setSpan(new ForegroundColorSpan(Color.RED), 0, context.getResources().getString(R.string.mx_news_top).length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.newsTitle.setText(spannableString);
                holder.newsTitle2.setText(spannableString);
            }else{
                holder.newsTitle.setText(articlesList.get(position).getTitle());
                holder.newsTitle2.setText(articlesList.get(position).getTitle());
            }
			// Each bind replaces the row's previous listener with one that captures this call's
			// position, so a recycled row opens the article it now shows.
			holder.layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent mIntenct = new Intent(context, MXWebActivity.class);
					mIntenct.putExtra("MXKIT_WEB_LAUNCH_URL", articlesList.get(position).getUrl());
					context.startActivity(mIntenct);
				}
			});

		}
		return convertView;
	}

	/**
	 * Holds a row's child views so that findViewById runs only when the row is first inflated.
	 */
	private class ViewHolder {
		LinearLayout layout;
		ImageView newsImage;
		TextView newsTitle;
		TextView newsTitle2;
		TextView newsAuthor;
		TextView newsAuthor2;
		TextView newsTime;
		TextView newsTime2;
		LinearLayout header_container;
		RelativeLayout news_text_has_pic_container;
		RelativeLayout news_text_no_pic_container;
	}

	/**
	 * The ViewHolder of the row bound most recently; getView reassigns it before every use.
	 */
	private ViewHolder holder;
}
