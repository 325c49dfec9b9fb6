/*
 * Shows one record type's transactions as a list grouped into sections by a time key, each with a
 * header giving its outgoing and incoming totals, and adds further pages when the user pulls to
 * load more. onCreateView wires the sectioned adapter and the load-more listener, then asks for
 * page 1. Each successful page is appended to the running list in beforeTmpList, divideBillData
 * regroups that whole list into transBeanData, and the adapter callbacks read transBeanData
 * whenever rows are drawn. The record type index comes from DataUtil, and sumPage and currentPage
 * decide when another page is fetched.
 */
package com.dorvonix.datacubeper.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.ct.incrementadapter.IncrementAdapter;
import com.ct.incrementadapter.IncrementHolder;
import com.ct.incrementadapter.IndexPath;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.bean.TransBean;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.ui.activity.TransRecordActivity;
import com.dorvonix.datacubeper.utils.DataUtil;
import com.dorvonix.datacubeper.utils.ResUtil;
import com.dorvonix.datacubeper.utils.TimeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TRFragment extends Fragment {
	private View contentView;
	private IncrementAdapter incrementAdapter;
	private List<TopBean<TransBean>> transBeanData = new ArrayList<>();
	private ImageView imageView;
	private List<TransBean> beforeTmpList = new ArrayList<>();
	/**
	 * sumPage stays -1 until the first successful response, and load-more is refused while it is
	 * -1. currentPage starts at 1 and goes back by one when a later page fails.
	 */
	private Integer sumPage = -1,currentPage = 1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fragment_tr, container, false);
		initBasicData();
		requestData(currentPage);
		return contentView;
	}
	
	private void initBasicData()
	{
		imageView = contentView.findViewById(R.id.show_img);
		final RecyclerView recyclerView = contentView.findViewById(R.id.show_recycler);
		recyclerView.setNestedScrollingEnabled(false);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(),DividerItemDecoration.VERTICAL));
		// Every callback reads transBeanData at the moment the adapter asks, so replacing that
		// field and then notifying the adapter is enough to show a new grouping. A section index
		// picks the group and a row index picks the record inside it.
		incrementAdapter = new IncrementAdapter(new IncrementAdapter.IncrementItem() {
			@Override
			public Integer numberOfItemInSection(Integer section) {
				return transBeanData.get(section).getData().size();
			}
			
			@Override
			public Integer itemLayoutForIndexPath(IndexPath indexPath) {
				return R.layout.trans_recycler_item;
			}
			
			@Override
			public void willDisplayItem(IndexPath indexPath, IncrementHolder holder) {
				holder.itemView.setBackgroundColor(Color.WHITE);
				TransBean transBean = transBeanData.get(indexPath.getSection()).getData().get(indexPath.getRow());
				int color = getResources().getColor(R.color.color_other);
				// Amounts above zero get color_stage, and zero or negative amounts get color_pay.
				if (transBean.getAmountNum() > 0)
					color = getResources().getColor(R.color.color_stage);
				else
					color = getResources().getColor(R.color.color_pay);
				holder.getView(R.id.show_img).setBackground(ResUtil.createColorShape(color,20f,20f,20f,20f));
				holder.setText(R.id.show_mess, transBean.getLg_desc());
				holder.setText(R.id.show_money, transBean.getLg_amount());
				// Rows show only month, day and time, because the section header already carries
				// the year and month.
				holder.setText(R.id.show_time, TimeUtil.format("MM-dd HH:mm",transBean.getLg_add_time()));
			}
		});
		incrementAdapter.setIncrementSection(new IncrementAdapter.IncrementSection() {
			@Override
			public Integer numberOfSection() {
				return transBeanData.size();
			}
		});
		incrementAdapter.setIncrementHead(new IncrementAdapter.IncrementHead() {
			@Override
			public Integer sectionHeadLayoutForSection(Integer section) {
				return R.layout.trans_recycler_top;
			}
			
			@Override
			public void willDisplayHead(Integer section, IncrementHolder holder) {
				Map<String, String> map = transBeanData.get(section).getMess();
				holder.setText(R.id.show_time,TimeUtil.format("yyyy年MM月", transBeanData.get(section).getTime()));
				// pay is the total of the zero or negative amounts and back the total of the
				// positive ones, both formatted to two decimals by divideBillData.
				holder.setText(R.id.show_mess,String.format(getString(R.string.money_detail_format),map.get("pay"),map.get("back")));
			}
		});
		recyclerView.setAdapter(incrementAdapter);
		RefreshLayout refreshLayout = contentView.findViewById(R.id.show_refresh);
		refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
			@Override
			public void onLoadmore(RefreshLayout refreshlayout) {
				// A new page is asked for only once the page count is known and the last requested
				// page is below it. For example, sumPage 3 with currentPage 2 requests page 3,
				// while currentPage 3 just ends the load-more.
				if(sumPage != -1 && sumPage > currentPage)
				{
					currentPage++;
					// The load-more indicator is closed after 2000 ms rather than when the
					// response arrives.
					refreshlayout.finishLoadmore(2000);
					requestData(currentPage);
				}
				else
					refreshlayout.finishLoadmore();
			}
		});
	}
	
	private void requestData(int currentPage)
	{
		String []types = {"wallet","commission","fenruns"};
		// TradeRecordSecondOldFragment stores this index in DataUtil.
		String type = types[DataUtil.getType()];
		RequestHelper requestHelper = new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Trans,TransBean.class));
		requestHelper.getRequestApi().requestPDList("", "", type, currentPage + "","20")
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<TopBean>() {
			@Override
			public void onCompleted() {
			}
			
			@Override
			public void onError(Throwable e) {
				// Every failure shows the same timeout message. The displayed list is left as it
				// was, and a failed later page is asked for again by the next load-more.
				Toast.makeText(BaseApplication.getContext(),"连接超时",Toast.LENGTH_SHORT).show();
				// The parameter shadows the field, so only a failed page above 1 rolls the field
				// back. For example, a failed page 2 turns currentPage from 2 back to 1.
				if(currentPage > 1)
					TRFragment.this.currentPage--;
			}
			
			@Override
			public void onNext(TopBean topBean) {
				Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
				// Only code 1 counts as success. Any other code leaves the list unchanged and, for
				// a page above 1, rolls currentPage back as onError does.
				if(topBean.getCode() == 1)
				{
					sumPage = topBean.getResponse().optInt("count_page");
					List<TransBean> tmpList = topBean.getData();
					// The new page's records go after all earlier ones, and the whole list is
					// regrouped. beforeTmpList keeps this running list for the next page.
					tmpList.addAll(0, beforeTmpList);
					// Regrouping the full list keeps one section per key, even when a key's
					// records arrive over two pages.
					transBeanData = divideBillData(tmpList);
					beforeTmpList = tmpList;
					incrementAdapter.notifyAllDataSetChanged();
				}
				else if(currentPage > 1)
					TRFragment.this.currentPage--;
				// The no-data picture shows whenever no groups are held, including after a
				// non-success first page. Resource 0 clears it.
				if(transBeanData.size() == 0)
					imageView.setImageResource(R.drawable.icon_no_data);
				else
					imageView.setImageResource(0);
			}
		});
	}
	
	/**
	 * Groups records by getTimeMess, largest key first. The TreeSet keeps each key once in
	 * ascending order, and reverse flips it. Each key then scans the whole list, so records keep
	 * their list order inside a group. Amounts above zero add to inMoney and the rest to outMoney.
	 * For example, 10.5, -3 and -2 under one key give back "10.50" and pay "-5.00". Empty input
	 * gives an empty list.
	 */
	private List<TopBean<TransBean>> divideBillData(List<TransBean> transBeans)
	{
		List<TopBean<TransBean>> sumData = new ArrayList<>();
		TreeSet<Long> timeSet = new TreeSet<>();
		for(int i = 0 ; i < transBeans.size() ; i++)
			timeSet.add(transBeans.get(i).getTimeMess());
		List<Long> timeList = new ArrayList<>();
		timeList.addAll(timeSet);
		Collections.reverse(timeList);
		Log.d(TransRecordActivity.class.getSimpleName(),"divideBillData: " + timeList);
		for(int i = 0 ; i < timeList.size() ; i++)
		{
			float outMoney = 0;
			float inMoney = 0;
			TopBean<TransBean> topBean = new TopBean<>();
			long time = timeList.get(i);
			topBean.setTime(time);
			List<TransBean> transBeanList = new ArrayList<>();
			for(int j = 0 ; j < transBeans.size() ; j++)
			{
				if(transBeans.get(j).getTimeMess() == time)
				{
					transBeanList.add(transBeans.get(j));
					if(transBeans.get(j).getAmountNum() > 0)
						inMoney += transBeans.get(j).getAmountNum();
					else
						outMoney += transBeans.get(j).getAmountNum();
				}
			}
			Map<String,String> map = new HashMap<>();
			map.put("pay",String.format("%.2f",outMoney));
			map.put("back",String.format("%.2f",inMoney));
			topBean.setMess(map);
			topBean.setData(transBeanList);
			sumData.add(topBean);
		}
		return sumData;
	}
}
