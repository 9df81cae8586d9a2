/*
 * Shows one news category as a paged, pull-to-refresh article list, with a carousel banner as the
 * list header when carousel items exist. On creation it first shows any articles cached through
 * WBSysUtils for the current user and category, then requests page 0 from the server; a pull-down
 * refresh repeats that request, and a load-more request asks for the next page of 20. Responses
 * are parsed from the JSON data object into articleLists and carouSalLists, which the adapter and
 * the banner display, and each parse of a non-empty data object writes a NewsData snapshot back
 * under the same cache key. invilidateView then uses the list sizes to set the waiting panel and
 * whether more pages can load.
 */
package com.welbefen.kit.ui.news.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXRequestCallBack;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.MXBannerViewPaper;
import com.welbefen.kit.internal.common.view.XListView;
import com.welbefen.kit.internal.common.view.cal.IXListViewListener;
import com.welbefen.kit.ui.news.Uitls.PreferenceUtils.NewsHttpUtils;
import com.welbefen.kit.ui.news.adapter.NewsArticlesAdapter;
import com.welbefen.kit.ui.news.common.NewsArticles;
import com.welbefen.kit.ui.news.common.NewsCarouSal;
import com.welbefen.kit.ui.news.common.NewsCategories;
import com.welbefen.kit.ui.news.common.NewsData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The lint suppression covers the constructor that takes arguments. This fragment gets context,
 * categories, position, group id and URL only from that constructor, not from a Bundle.
 */
@SuppressLint("ValidFragment")
public class ChildFragment extends Fragment implements IXListViewListener {
	private XListView listView;
	private Context context;
	private NewsArticlesAdapter adapter;
	/**
	 * Holds the articles of a single load-more page. It is cleared on each parse and then appended
	 * to articleLists.
	 */
	private List<NewsArticles> articlesArrayList = new ArrayList<NewsArticles>();
	/**
	 * The list currently displayed. The adapter holds this same instance, so clearing and
	 * refilling it in place lets notifyDataSetChanged show the new rows.
	 */
	private List<NewsArticles> articleLists = new ArrayList<NewsArticles>();
	private List<NewsCategories> categoryLists;
	private List<NewsCarouSal> carouSalLists = new ArrayList<NewsCarouSal>();
	private LinearLayout news_waiting;
	private TextView news_waitting_tips;
	private int position;
	/**
	 * False while a load-more request is in flight. It returns to true in the failure handler and
	 * after parseLoadMoreResult handles a non-empty data object.
	 */
	private boolean loadingMore = true;// 用于是否加载更多的判断
	private String requestUrl;
	private String groupId;
	private boolean isNetWorkSwitch = false;
	private MXBannerViewPaper mxBannerViewPaper;
	private NewsData newsData;
	private MXCurrentUser currentUser;

	public ChildFragment() {
	}

	/**
	 * position indexes categoryLists and is also part of the cache key; isNetWorkSwitch true skips
	 * the cached data and goes straight to the network.
	 */
	public ChildFragment(Context context, List<NewsCategories> categoryLists, int position, boolean isNetWorkSwitch, String groupId, String requestUrl) {
		this.context = context;
		this.position = position;
		this.categoryLists = categoryLists;
		this.isNetWorkSwitch = isNetWorkSwitch;
		this.groupId = groupId;
		this.requestUrl = requestUrl;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 这里要进行view和列表数据的生成
		View view = inflater.inflate(R.layout.child_fragment, null);
		listView = (XListView) view.findViewById(R.id.home_list);
		news_waiting = (LinearLayout) view.findViewById(R.id.news_waiting);
		news_waitting_tips = (TextView) view.findViewById(R.id.news_waitting_tips);
		initView();
		return view;
	}

	private void initView() {
		listView.setHasMore(true);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		listView.setFooterDividersEnabled(false);
		listView.setHeaderDividersEnabled(false);
		long currentTime = System.currentTimeMillis();
		// Formats the current time as hours and minutes, for example 14:05, for the list's
		// last-refresh label.
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		String curTime = format.format(currentTime);
		listView.setRefreshTime(curTime);
		news_waiting.setVisibility(View.VISIBLE);
		// The current user's login name, combined with position, keys the per-user, per-category
		// cache.
		currentUser = MXAPI.getInstance(context).currentUser();
		if (isNetWorkSwitch) {
			refreshData(position, false, false);
		} else {
			// 先显示本地缓存的数据，再请求最新数据
			newsData = (NewsData) WBSysUtils.readObj("news_data_key" + currentUser.getLoginName() + position);
			if (newsData != null) {
				articleLists = newsData.getArticles();
				carouSalLists = newsData.getCarouselFigures();
				if (articleLists != null && articleLists.size() != 0) {
					news_waiting.setVisibility(View.GONE);
					setListView(false);
				}
				// Fresh lists are created after the cached ones go to the adapter. The network
				// result fills the new lists, and setListView(false) then binds them to a new
				// adapter, so the cached rows stay visible until the response arrives.
				articleLists = new ArrayList<NewsArticles>();
				carouSalLists = new ArrayList<NewsCarouSal>();
				refreshData(position, false, false);
			} else {
				articleLists = new ArrayList<NewsArticles>();
				carouSalLists = new ArrayList<NewsCarouSal>();
				refreshData(position, false, false);
			}

		}

	}

	/**
	 * 数据请求之后根据进行界面的控制
	 * 
	 * @param articlesList
	 */
	private void invilidateView(List<NewsArticles> articlesList, List<NewsCarouSal> carouSalList) {
		// Page size is 20. With 0 articles the panel shows the no-data text and load-more is
		// turned off; with 1 to 19 articles there is no further page, so load-more is off; with 20
		// or more it is on. isAdded guards getResources, which needs the fragment to be attached.
		if (articlesList.size() == 0) {
			news_waiting.setVisibility(View.VISIBLE);
			listView.setPullLoadEnable(false);
			listView.setHasMore(false);
			if (isAdded()) {
				news_waitting_tips.setText(getResources().getString(R.string.mx_no_data));
			}
		} else if (articlesList.size() != 0 && (articlesList.size() < 20)) {
			news_waiting.setVisibility(View.GONE);
			listView.setPullLoadEnable(false);
			listView.setHasMore(false);
		} else {
			news_waiting.setVisibility(View.GONE);
			listView.setPullLoadEnable(true);
			listView.setHasMore(true);
		}

		// Recomputes panel visibility: it is hidden if there is either a banner or articles. A
		// cached snapshot that has articles hides it in every case.
		if (carouSalList.size() == 0 && articlesList.size() == 0) {
			news_waiting.setVisibility(View.VISIBLE);
			if (isAdded()) {
				news_waitting_tips.setText(getResources().getString(R.string.mx_no_data));
			}
		} else {
			news_waiting.setVisibility(View.GONE);
		}
		if (newsData != null && newsData.getArticles() != null && newsData.getArticles().size() != 0) {
			news_waiting.setVisibility(View.GONE);
		}
	}

	/**
	 * 获取网络信息的方法
	 * 
	 * @param position
	 */
	private void refreshData(final int position, boolean isLoadMore, boolean isPullDown) {

		// With no categories loaded, nothing is requested and the list stays as it is.
		if (categoryLists != null && categoryLists.size() != 0) {
			if (isLoadMore) {// 加载更多的话，请求数据完成之前不能在请求数据
				if (loadingMore) {
					loadingMore = false;
					// The next page is the stored page plus one. The stored page is advanced only
					// in onSuccess, so a failed request asks for the same page again. For example,
					// stored 0 requests page 1; after success the stored value is 1 and the next
					// load asks for page 2.
					int pageNumber = categoryLists.get(position).getPageNumber() + 1;
					getNewsData(null, String.valueOf(categoryLists.get(position).getId()), 20, pageNumber, isLoadMore, isPullDown, new MXRequestCallBack(context) {
						@Override public void onFailure(MXError error) {
						}

						@Override public void onSuccess(String result) {
							int pageNumber = categoryLists.get(position).getPageNumber() + 1;
							categoryLists.get(position).setPageNumber(pageNumber);
						}
					});
				}
			} else {
				// A refresh always asks for page 0 and resets the stored page to 0 on success, so
				// paging restarts after a pull-down.
				getNewsData(null, String.valueOf(categoryLists.get(position).getId()), 20, 0, isLoadMore, isPullDown, new MXRequestCallBack(context) {
					@Override public void onFailure(MXError error) {
					}

					@Override public void onSuccess(String result) {
						categoryLists.get(position).setPageNumber(0);
					}
				});
			}
		}

	}

	/**
	 * 请求网络的方法
	 * 
	 * @param area
	 * @param cate
	 * @param limit
	 * @param pageNumber
	 * @param isLoadMore
	 */
	private void getNewsData(String area, String cate, int limit, int pageNumber, final boolean isLoadMore, final boolean isPulldown, final MXRequestCallBack mxRequestCallBack) {
		// Wraps the caller's callback. The wrapper stops both list indicators, forwards the
		// outcome to the caller with a null argument, and then parses the result. Because the
		// forward happens before parsing, the page number is updated even when the body turns out
		// to be empty.
		NewsHttpUtils.getInstance(context).geteNewsRsult(requestUrl, area, cate, limit, pageNumber, groupId, new MXRequestCallBack(context) {

			@Override
			public void onFailure(MXError error) {
				// On failure, load-more is re-enabled and the current lists are re-evaluated, so
				// the panel reflects whatever data is already shown.
				Toast.makeText(context, "" + error.getMessage(), Toast.LENGTH_SHORT).show();
				loadingMore = true;
				listView.stopRefresh();
				listView.stopLoadMore();
				news_waiting.setVisibility(View.GONE);
				invilidateView(articleLists, carouSalLists);
				if (mxRequestCallBack != null) {
					mxRequestCallBack.onFailure(null);
				}

			}

			@Override
			public void onSuccess(String result) {
				listView.stopRefresh();
				listView.stopLoadMore();
				if (mxRequestCallBack != null) {
					mxRequestCallBack.onSuccess(null);
				}
				// An empty body leaves the lists and the adapter unchanged.
				if (TextUtils.isEmpty(result)) {
					return;
				} else if (isLoadMore) {// 加载更多数据
					parseLoadMoreResult(result);
				} else {
					parserResult(result, isPulldown);
					setListView(isPulldown);
				}
			}
		});

	}

	/**
	 * 解析文章列表和大图列表，并保存到本地
	 * 
	 * @param result
	 * @param isPullDown
	 */
	private void parserResult(String result, boolean isPullDown) {
		// Clears and refills the existing list instances only when the data object is non-empty;
		// otherwise the previous contents stay. A JSON parse error leaves the lists as far as they
		// were filled and skips the cache write.
		news_waiting.setVisibility(View.GONE);
		try {
			JSONObject dataObject = JSON.parseObject(result).getJSONObject("data");
			if (dataObject != null && dataObject.size() != 0) {
				if (articleLists.size() != 0) {
					articleLists.clear();
				}
				if (carouSalLists.size() != 0) {
					carouSalLists.clear();
				}
				JSONArray jsonArray = dataObject.getJSONArray("articles");
				if (jsonArray != null && jsonArray.size() != 0) {
					for (int i = 0; i < jsonArray.size(); i++) {
						NewsArticles articles = new NewsArticles();
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						articles.setContent(jsonObject.getString("content"));
						articles.setCreated(jsonObject.getLong("created"));
						articles.setId(jsonObject.getIntValue("id"));
						articles.setPicUrl(jsonObject.getString("pic_url"));
						articles.setReading(jsonObject.getIntValue("reading"));
						articles.setTitle(jsonObject.getString("title"));
						articles.setUrl(jsonObject.getString("url"));
						// The author is set only when non-empty, so the adapter falls back to the
						// reading text.
						if (!TextUtils.isEmpty(jsonObject.getString("author"))) {
							articles.setAuthor(jsonObject.getString("author"));
						}
						// displayTop is read only when the key is present; otherwise the
						// NewsArticles default stays.
						if (jsonObject.containsKey("displayTop")) {
							articles.setDisplayTop(jsonObject.getBoolean("displayTop"));
						}
						articleLists.add(articles);
					}
				}

				JSONArray carouselArray = dataObject.getJSONArray("carousel_figures");
				if (carouselArray != null && carouselArray.size() != 0) {
					for (int j = 0; j < carouselArray.size(); j++) {
						NewsCarouSal carouSal = new NewsCarouSal();
						JSONObject carouselObject = carouselArray.getJSONObject(j);
						carouSal.setUrl(carouselObject.getString("url"));
						carouSal.setTitle(carouselObject.getString("title"));
						carouSal.setPicUrl(carouselObject.getString("pic_url"));
						carouSalLists.add(carouSal);
					}
				}

				NewsData newsData = new NewsData();
				newsData.setCategories(categoryLists);
				newsData.setCarouselFigures(carouSalLists);
				newsData.setArticles(articleLists);
				// The snapshot also stores the category list and uses the same key that initView
				// reads.
				WBSysUtils.saveObj("news_data_key" + currentUser.getLoginName() + position, newsData);
			}
		} catch (JSONException e) {

		}
	}

	/**
	 * 当加载更多的时候使用
	 * 
	 * @param result
	 */
	private void parseLoadMoreResult(String result) {

		try {
			JSONObject dataObject = JSON.parseObject(result).getJSONObject("data");
			if (dataObject != null && dataObject.size() != 0) {
				if (articlesArrayList.size() != 0) {
					articlesArrayList.clear();
				}
				JSONArray jsonArray = dataObject.getJSONArray("articles");
				if (jsonArray != null) {
					if (jsonArray.size() != 0) {
						for (int i = 0; i < jsonArray.size(); i++) {
							NewsArticles articles = new NewsArticles();
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							articles.setContent(jsonObject.getString("content"));
							articles.setCreated(jsonObject.getLong("created"));
							articles.setId(jsonObject.getIntValue("id"));
							articles.setPicUrl(jsonObject.getString("pic_url"));
							articles.setReading(jsonObject.getIntValue("reading"));
							articles.setTitle(jsonObject.getString("title"));
							articles.setUrl(jsonObject.getString("url"));
							if (!TextUtils.isEmpty(jsonObject.getString("author"))) {
								articles.setAuthor(jsonObject.getString("author"));
							}
							if (jsonObject.containsKey("displayTop")) {
								articles.setDisplayTop(jsonObject.getBoolean("displayTop"));
							}
							articlesArrayList.add(articles);
						}
					}
					// Appends the new page to the displayed list; an empty articles array adds
					// nothing.
					articleLists.addAll(articlesArrayList);
				}

				// An empty page ends paging by turning off load-more.
				if (articlesArrayList.size() == 0) {
					listView.setHasMore(false);
					listView.setPullLoadEnable(false);
				}

				adapter.notifyDataSetChanged();
				loadingMore = true;// 加载更多的请求完成后设置为true
				NewsData newsData = new NewsData();
				newsData.setArticles(articleLists);
				newsData.setCarouselFigures(carouSalLists);
				newsData.setCategories(categoryLists);
				WBSysUtils.saveObj("news_data_key" + currentUser.getLoginName() + position, newsData);
			} else {
				listView.setHasMore(false);
				listView.setPullLoadEnable(false);
			}
		} catch (JSONException e) {

		}

	}

	/**
	 * 设置列表显示样式
	 */
	private void setListView(boolean isPulldown) {
		// Only the shown carousel header is removed, and a new one is added only when carousel
		// items exist, so at most one banner is attached to the list.
		if (context != null) {
			if (listView != null && mxBannerViewPaper != null) {
				listView.removeHeaderView(mxBannerViewPaper);
			}
			if (carouSalLists != null && carouSalLists.size() > 0 && context != null) {
				mxBannerViewPaper = new MXBannerViewPaper(context, carouSalLists, true);
				listView.addHeaderView(mxBannerViewPaper);
			}

			// A pull-down refresh reuses the existing adapter, because parserResult refilled the
			// same list instance. Every other path binds a new adapter to the current
			// articleLists.
			if (isPulldown && adapter != null) {
				invilidateView(articleLists, carouSalLists);
				adapter.notifyDataSetChanged();
			} else {
				invilidateView(articleLists, carouSalLists);
				adapter = new NewsArticlesAdapter(context, articleLists);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
			invilidateView(articleLists, carouSalLists);
		}
	}

	/**
	 * 刷新新闻的方法
	 */
	@Override
	public void onRefresh() {
		// A pull-down refresh reloads page 0 through the reuse-adapter path.
		refreshData(position, false, true);
	}

	@Override
	public void onLoadMore() {
		// Load-more requests the next page. Calls made while a page is still loading are dropped
		// by the loadingMore check.
		refreshData(position, true, false);
	}
}
