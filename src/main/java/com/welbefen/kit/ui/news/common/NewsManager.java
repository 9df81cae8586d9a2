/*
 * Holds state for the news screen: a header view, a domain name TextView, the MXNewsActivity and
 * five callback slots, each read and written through a plain getter and setter. The nested
 * interfaces define those callbacks: back handling, title position changes, refresh and load-more,
 * refresh completion, and network switching. Only switchNetwork adds logic, passing its id on to
 * the registered listener.
 */
package com.welbefen.kit.ui.news.common;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.welbefen.kit.ui.news.activity.MXNewsActivity;

/**
 * Every field starts as null and stays null until its setter runs; each getter returns whatever
 * was last set, including null.
 */
public class NewsManager {

	private TextView domainNameView;

	private MXNewsActivity mNewsActivity;

	/**
	 * 头view
	 */
	private View headerView;

	/**
	 * Back按钮监听
	 */
	private HomeScreenBackListener backListener;

	/**
	 * 标题位置变换监听
	 */
	private TitlePositionChangeListener positionChangeListener;
	/**
	 * 刷新监听
	 */
	private OnNewsRefreshListener RefreshListener;

	/**
	 * 刷新完成后的监听
	 */
	private OnNewsRefreshCompleListener refreshCompleListener;

	/**
	 * 切换网络刷新新闻资讯的监听
	 */
	private NetworkSwitchListener networkSwitchListener;

	public void setHeaderView(View headerView) {
		this.headerView = headerView;
	}

	public View getHeaderView() {
		return headerView;
	}

	public TextView getDomainNameView() {
		return domainNameView;
	}

	public void setDomainNameView(TextView domainNameView) {
		this.domainNameView = domainNameView;
	}

	public MXNewsActivity getmNewsActivity() {
		return mNewsActivity;
	}

	public void setmNewsActivity(MXNewsActivity mNewsActivity) {
		this.mNewsActivity = mNewsActivity;
	}

	public HomeScreenBackListener getBackListener() {
		return backListener;
	}

	public void setBackListener(HomeScreenBackListener backListener) {
		this.backListener = backListener;
	}

	public TitlePositionChangeListener getPositionChangeListener() {
		return positionChangeListener;
	}

	public void setPositionChangeListener(TitlePositionChangeListener positionChangeListener) {
		this.positionChangeListener = positionChangeListener;
	}

	public OnNewsRefreshListener getRefreshListener() {
		return RefreshListener;
	}

	/**
	 * Writes the field whose name starts with a capital R, the same field that getRefreshListener
	 * returns.
	 */
	public void setRefreshListener(OnNewsRefreshListener refreshListener) {
		RefreshListener = refreshListener;
	}

	public  OnNewsRefreshCompleListener getRefreshCompleListener() {
		return refreshCompleListener;
	}

	public void setRefreshCompleListener(OnNewsRefreshCompleListener refreshCompleListener) {
		this.refreshCompleListener = refreshCompleListener;
	}

	public NetworkSwitchListener getNetworkSwitchListener() {
		return this.networkSwitchListener;
	}

	public void setNetworkSwitchListener(NetworkSwitchListener networkSwitchListener) {
		this.networkSwitchListener = networkSwitchListener;
	}

	/**
	 * Back按钮的回调方法
	 */
	public interface HomeScreenBackListener {

		public boolean onBack(Context context);
	}

	/**
	 * 导航位置改变的回调方法
	 */
	public interface TitlePositionChangeListener {
		public void onChange(int position);
	}

	/**
	 * 刷新回调函数
	 */
	public static interface OnNewsRefreshListener {

		/**
		 * [Summary] 刷新数据
		 */
		public void onRefresh();

		public void onLoadMore();
	}


	/**
	 * [Summary] 刷新完毕的回调函数
	 */

	public static interface OnNewsRefreshCompleListener {
		public void onRefreshComplete();
	}



	/**
	 * 用于网络切换时刷新新闻资讯页面的监听
	 */
	public static interface NetworkSwitchListener {
		/**
		 * Receives the id given to NewsManager.switchNetwork, unchanged.
		 */
		public void switchNetwork(int networkId);
	}

	/**
	 * With no listener registered the call does nothing. Otherwise the id goes straight through,
	 * so a listener registered later does not receive earlier switches.
	 */
	public void switchNetwork(int networkId) {
		if (networkSwitchListener != null) {
			networkSwitchListener.switchNetwork(networkId);
		}

	}

}
