/*
 * Shows a paged list of job positions, filtered by a query mode (default "M", nearby "F" or
 * interest "G") and by optional zone, position type and pay-completion filters. Any change of mode
 * or filter resets the paging, empties the list and, 300 ms later, calls setRefreshing on the
 * pull-to-refresh list. Because the list only pulls from the end, that refresh reaches
 * onPullUpToRefresh, which advances page and calls loadData. loadData runs GetPositionListTask,
 * which posts the current page and filter fields to the server. The parsed rows either seed the
 * adapter's backing list or are appended to it. The fields page, isLastPage, list and the filter
 * strings are shared by the click handlers, the refresh listener, the task and the adapter.
 */
package com.elvolix.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telbeto.ui.MyApplication;
import com.telbeto.ui.R;
import com.elvolix.activity.PositionDetailedInfoActivity;
import com.elvolix.javabean.SamplePostionBean;
import com.elvolix.service.PostDataService;
import com.elvolix.url.MyUrl;
import com.elvolix.utils.CommonUtils;
import com.elvolix.utils.DbUtils;
import com.elvolix.utils.Tool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Acts as the click listener for the three mode buttons and the three filter layouts, so every
 * selection goes through one onClick switch.
 */
public class ManageFragment extends Fragment implements View.OnClickListener{

	private Button defaultButton;
	private TextView posTypeTv;
	private TextView areaTv;
	private TextView completeTv;
	private Button nearbyButton;
	private Button interestButton;
	private LinearLayout selectByAreaLayout;
	private LinearLayout selectByCompleteWay;
	private LinearLayout selectByPosType;
	private PullToRefreshListView listView; 
	private DbUtils dbUtils;
	/**
	 * Index of the next page to request; -1 means nothing has been loaded yet. The first pull-up
	 * turns -1 into 1, and after a filter reset to 0 the next pull-up also gives 1.
	 */
	private int page=-1;
	/**
	 * Rebuilt each time the zone dialog opens; slot 0 is the "all" entry and the rest are zone
	 * names, in the map's iteration order.
	 */
	private String [] zoneArray;
	/**
	 * The dialog index into this array decides the position type id sent to the server, so
	 * reordering entries changes which id each label sends.
	 */
	private String [] posTypeArray={"全部","实习","模特","派单","文员","设计","校内","临时工","服务员","销售","安保","礼仪","促销","翻译","其他"};
	private String [] posCompleteArray={"全部","日结","周结","月结","完工结算"};
	private MyAdapter adapter;
	/**
	 * Mode button that stays highlighted while a filter dialog is used; onCreateView sets it to
	 * defaultButton before any filter layout can be clicked.
	 */
	private Button selectedButton;
    /**
     * Rows shown by MyAdapter; the first successful load replaces this reference with the parsed
     * list, and later pages are appended to it.
     */
    private  List<SamplePostionBean> list=new ArrayList<SamplePostionBean>();
    /**
     * Rows from the most recent response; their count decides whether it was the last page.
     */
    private  List<SamplePostionBean> temp;
    /**
     * Query mode sent to the server, set by the three mode buttons.
     */
    private String QUERYPOSTYPE;
    private String LAT;
    private String LNG;
    private String ZONEID;
    private String POSTYPEID;
    private String COMPLETEWAY;
    private PostDataService service = new PostDataService();
    /**
     * Once true, doInBackground sends no request and returns null, so further pull-ups only show
     * the no-more-data toast until a mode or filter change clears it.
     */
    private boolean isLastPage = false;
    /**
     * Task started by the latest loadData call, kept so that the next call can cancel it.
     */
    private GetPositionListTask task;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.manage_fragment, container,false);
		defaultButton = (Button)v.findViewById(R.id.default_button);
		nearbyButton = (Button)v.findViewById(R.id.nearby_button);
		interestButton = (Button)v.findViewById(R.id.interest_button);
		areaTv= (TextView)v.findViewById(R.id.manage_area_tv);
		completeTv= (TextView)v.findViewById(R.id.manage_complete_tv);
		posTypeTv= (TextView)v.findViewById(R.id.manage_pos_type_tv);
		selectByAreaLayout = (LinearLayout)v.findViewById(R.id.manage_select_area_layout);
		selectByCompleteWay = (LinearLayout)v.findViewById(R.id.manage_select_count_way_layout);
		selectByPosType = (LinearLayout)v.findViewById(R.id.manage_select_type_layout);
		defaultButton.setOnClickListener(this);
		nearbyButton.setOnClickListener(this);
		interestButton.setOnClickListener(this);
		selectByAreaLayout.setOnClickListener(this);
		selectByCompleteWay.setOnClickListener(this);
		selectByPosType.setOnClickListener(this);
		dbUtils=new DbUtils(getActivity());
		listView=(PullToRefreshListView) v.findViewById(R.id.manage_postion_lsitview);
		// Only pulling from the bottom is enabled, so setRefreshing and user pulls both end in
		// onPullUpToRefresh.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setScrollingWhileRefreshingEnabled(true);
	    listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				System.out.println();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Turns the -1 start value into page 1, and otherwise moves one page forward
				// before loading.
				if(page==-1){
					page=1;
				}else{
					page++;
				}
				loadData();
			}
  
		});
	    // 300 ms after the view is built, setRefreshing starts the first load through
	    // onPullUpToRefresh.
	    new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				listView.setRefreshing();
				return true;
			}
		}).sendEmptyMessageDelayed(0,300);
	    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position is offset by one for the pull-to-refresh header row
				String ENCRYPEDID=list.get(position-1).getEncrypedId();
				Intent intent=new Intent(getActivity(), PositionDetailedInfoActivity.class);
				intent.putExtra("ENCRYPEDID", ENCRYPEDID);
			    startActivity(intent);
			}
		});
	    
	    // Selects the default mode when the view is created; page is still -1 here, so the default
	    // case leaves it unchanged.
	    onClick(defaultButton);
		return v;
	}
@Override
public void onResume() {
	super.onResume();
	System.out.println(">>>>>>>>>>>>>>onResume方法被执行");
}
	@Override
	public void onClick(View v) {
		// Clears all three mode buttons first; mode cases then highlight their own button, and
		// filter cases re-highlight selectedButton.
		initBgColor();
		switch (v.getId()) {
		case R.id.default_button:
			defaultButton.setSelected(true);
			defaultButton.setTextColor(Color.parseColor("#1A94D3"));
			selectedButton=defaultButton;
			QUERYPOSTYPE="M";
			ZONEID="";
			COMPLETEWAY="";
			POSTYPEID="";
			// Before the first load, page stays -1 so the first pull-up still moves it to 1; after
			// that it is reset to 0, and the pull-up makes it 1.
			if(page!=-1){
			page=0;
			}
			isLastPage = false;
			// Coordinates come from shared preferences and are empty strings when none are stored.
			LAT=MyApplication.prefrence.getString("LAT", "");
			LNG=MyApplication.prefrence.getString("LNG", "");
			new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					// removeAll(list) empties the list. setRefreshing is called only when the
					// adapter exists; before that, the delayed call in onCreateView starts the
					// first load.
					list.removeAll(list);
					if(adapter!=null){
						adapter.notifyDataSetChanged();
						listView.setRefreshing();
					}
					return true;
				}
			}).sendEmptyMessageDelayed(0,300);
			
			break;
		case R.id.nearby_button:
			nearbyButton.setSelected(true);
			nearbyButton.setTextColor(Color.parseColor("#1A94D3"));
			selectedButton=nearbyButton;
			LAT=MyApplication.prefrence.getString("LAT", "");
			LNG=MyApplication.prefrence.getString("LNG", "");
			QUERYPOSTYPE="F";
			ZONEID="";
			COMPLETEWAY="";
			POSTYPEID="";
			page=0;
			isLastPage=false;
			new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					list.removeAll(list);
					if(adapter!=null){
						adapter.notifyDataSetChanged();
					}
					listView.setRefreshing();
					return true;
				}
			}).sendEmptyMessageDelayed(0,300);
			break;
		case R.id.interest_button:
			interestButton.setSelected(true);
			interestButton.setTextColor(Color.parseColor("#1A94D3"));
			selectedButton=interestButton;
			LAT=MyApplication.prefrence.getString("LAT", "");
			LNG=MyApplication.prefrence.getString("LNG", "");
			QUERYPOSTYPE="G";
			ZONEID="";
			COMPLETEWAY="";
			POSTYPEID="";
			page=0;
			isLastPage = false;
			new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					list.removeAll(list);
					if(adapter!=null){
						adapter.notifyDataSetChanged();
						listView.setRefreshing();
					}
					return true;
				}
			}).sendEmptyMessageDelayed(0,300);
			break;
		case R.id.manage_select_area_layout:
			selectedButton.setSelected(true);
			selectedButton.setTextColor(Color.parseColor("#1A94D3"));
			// Maps zone names to zone ids for the stored city, with a built-in city name when none
			// is stored.
			final Map<String, String> map = dbUtils.getZoneByCityName(MyApplication.prefrence.getString("cityName", "济南市"));
			zoneArray=new String[map.size()+1];
			zoneArray[0]="全部";
			int i=1;
			for (Map.Entry<String, String> entry : map.entrySet()) {
				zoneArray[i]=entry.getKey();
				i++;
			}
			AlertDialog.Builder zoneBuilder=new AlertDialog.Builder(getActivity());
			zoneBuilder.setSingleChoiceItems(zoneArray, 0, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(which==0){
						ZONEID="";
					}else{
						// The dialog shows names, so the chosen name is looked up again in the map
						// to get the id that is sent.
						ZONEID=map.get(zoneArray[which]);
					}
					// Resetting page to 0 and clearing isLastPage makes the refresh below reload
					// from page 1 with the new zone.
					page=0;
					isLastPage=false;
					areaTv.setText(zoneArray[which]);
					dialog.dismiss();
					new Handler(new Handler.Callback() {
						@Override
						public boolean handleMessage(Message msg) {
							list.removeAll(list);
							if(adapter!=null){
								adapter.notifyDataSetChanged();
							}
							listView.setRefreshing();
							return true;
						}
					}).sendEmptyMessageDelayed(0,300);
				}
			}).show();
			break;
		case R.id.manage_select_count_way_layout:
			selectedButton.setSelected(true);
			selectedButton.setTextColor(Color.parseColor("#1A94D3"));
			AlertDialog.Builder completeBuilder=new AlertDialog.Builder(getActivity());
			completeBuilder.setSingleChoiceItems(posCompleteArray,0,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					completeTv.setText(posCompleteArray[which]);
					if(which==0){
						COMPLETEWAY="";
					}else{
						// The chosen label itself is sent as the pay-completion filter; index 0
						// ("all") sends an empty string.
						COMPLETEWAY=posCompleteArray[which];
					}
					page=0;
					isLastPage=false;
					dialog.dismiss();
					new Handler(new Handler.Callback() {
						@Override
						public boolean handleMessage(Message msg) {
							list.removeAll(list);
							if(adapter!=null){
								adapter.notifyDataSetChanged();
							}
							listView.setRefreshing();
							return true;
						}
					}).sendEmptyMessageDelayed(0,300);
				}
			}).show();
			break;
		case R.id.manage_select_type_layout:
			selectedButton.setSelected(true);
			selectedButton.setTextColor(Color.parseColor("#1A94D3"));
			AlertDialog.Builder posTypeBuilder=new AlertDialog.Builder(getActivity());
			posTypeBuilder.setSingleChoiceItems(posTypeArray, 0,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					posTypeTv.setText(posTypeArray[which]);
					// Index 0 ("全部") sends an empty id, which drops the filter.
					if(which==0){
						POSTYPEID="";
					}else{
						// position type ids start at 6534 for the first real entry
						POSTYPEID=(which+6534-1)+"";
					}
					page=0;
					isLastPage=false;
					dialog.dismiss();
					new Handler(new Handler.Callback() {
						@Override
						public boolean handleMessage(Message msg) {
							list.removeAll(list);
							if(adapter!=null){
								adapter.notifyDataSetChanged();
							}
							listView.setRefreshing();
							return true;
						}
					}).sendEmptyMessageDelayed(0,300);
				}
			}).show();
			break;
		}
	}

	/**
	 * 初始化更改背景颜色
	 */
	public void initBgColor(){
		defaultButton.setSelected(false);
		nearbyButton.setSelected(false);
		interestButton.setSelected(false);
		defaultButton.setTextColor(Color.parseColor("#ffffff"));
		nearbyButton.setTextColor(Color.parseColor("#ffffff"));
		interestButton.setTextColor(Color.parseColor("#ffffff"));
	}
	
	
	/**
	 * Each call cancels the task still loading, whose result is then dropped, and starts a new
	 * task. The task reads page and the filter fields when it runs, not when it is created.
	 */
	private void loadData(){
		if(task!=null){
			task.cancel(false);
		}
		task=new GetPositionListTask();
		task.execute();
	}
	
	
	
	/**
	 * Reads the fragment's list field on every call, so it keeps working after onPostExecute
	 * replaces that reference.
	 */
	class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so the id passed to item clicks is not used; onItemClick
			// reads the row from list by position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is ignored, so no view state
			// carries over between rows.
			convertView=View.inflate(getActivity(), R.layout.manage_postion_item, null);
			SamplePostionBean pos=list.get(position);
			TextView posTitle=(TextView) convertView.findViewById(R.id.manage_postion_title_tv);
			TextView posType=(TextView) convertView.findViewById(R.id.manage_position_type_tv);
			TextView posAddress=(TextView) convertView.findViewById(R.id.manage_position_address_tv);
			TextView posTime=(TextView) convertView.findViewById(R.id.manage_position_update_time_tv);
			TextView posMoney=(TextView) convertView.findViewById(R.id.manage_position_money_tv);
			TextView posPublishTime=(TextView) convertView.findViewById(R.id.manage_position_begin_date_tv);
			TextView posDistance=(TextView) convertView.findViewById(R.id.manage_position_distance_tv);
			TextView posBrowseNum=(TextView) convertView.findViewById(R.id.manage_position_skim_tv);
			ImageView posPayWay=(ImageView)convertView.findViewById(R.id.manage_position_payway_iv);
			ImageView hotImage = (ImageView)convertView.findViewById(R.id.manage_hot_imageview);
			// Only the first row shows the hot marker; other rows keep the layout's default
			// visibility, since each view is newly inflated.
			if(position==0){
				hotImage.setVisibility(View.VISIBLE);
			}
			posTitle.setText(pos.getPosTitle());
			posType.setText(pos.getPosTypeName());
			posAddress.setText(pos.getPosWorkAddress());
			posPublishTime.setText(pos.getPublishTime());
			posDistance.setText(pos.getDistance());
			posBrowseNum.setText(pos.getBrowseCount());
			
			// When getCountTime returns "-1", the row shows only the text before the first space
			// of the publish time, e.g. "A B" shows "A".
			if(!Tool.getCountTime(pos.getPublishTime()).equals("-1")){
			posTime.setText(Tool.getCountTime(pos.getPublishTime()));
			}else{
				posTime.setText(pos.getPublishTime().split(" ")[0]);
			}
			// Payment and pay unit are joined after a currency sign with no separator.
			posMoney.setText("￥"+pos.getPayment()+pos.getPayWay());
			String posPayWayStr=pos.getCompletePayWay();
			System.out.println(posPayWayStr);
			// Known pay-completion labels pick their own icon; any other value falls back to the
			// day-pay icon.
			if(posPayWayStr.equals("日结")){
				posPayWay.setImageResource(R.drawable.day_money_pay);
			}else if(posPayWayStr.equals("周结")){
				posPayWay.setImageResource(R.drawable.weekend_month_pay);
			}else if(posPayWayStr.equals("月结")){
				posPayWay.setImageResource(R.drawable.month_money_pay);
			}else if(posPayWayStr.equals("完工结算")){
				posPayWay.setImageResource(R.drawable.complete_money_pay);
			}else{
				posPayWay.setImageResource(R.drawable.day_money_pay);
			}
			return convertView;
		}
		
	}
 /**
  * Runs one page request off the main thread and merges the result into list on the main thread.
  */
 class GetPositionListTask extends AsyncTask<Void, Void, String>{

	@Override
	protected String doInBackground(Void... params) {
		String response=null;
		// When the last page has been reached, null is returned without a request, and
		// onPostExecute treats that as no more data.
		if(!isLastPage){
		Map<String, String> map=new HashMap<String, String>();
		map.put("LOGINID", Tool.getNewLoginId(getActivity()));
		// Reads page when the task runs, so the value set by onPullUpToRefresh just before
		// loadData is the one sent.
		map.put("INDEX", page+"");
		map.put("CITYNAME", MyApplication.prefrence.getString("cityName", "济南市"));
		map.put("LAT", LAT);
		map.put("LNG", LNG);
		map.put("QUERYPOSTYPE", QUERYPOSTYPE);
		map.put("ZONEID", ZONEID);
		map.put("POSTYPEID", POSTYPEID);
		map.put("COMPLETEWAY", COMPLETEWAY);
		
		response = service.postData(MyUrl.getPosListUrl,map);
		}
		return response;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// The screen was left while loading.
		if(getActivity()==null){
			return;
		}
		try {
			if(result!=null){
			JSONArray jsonArray=new JSONArray(result);
			// The response must be a JSON array; it is turned into a map, and a SUCCESS key marks
			// a good reply whose FORMLIST holds the rows.
			HashMap resMap=CommonUtils.getObjectFromJsonArray(jsonArray);
			if(resMap.containsKey("SUCCESS")){
				JSONArray formList=(JSONArray) resMap.get("FORMLIST");
				Gson gson=new Gson();
				temp=gson.fromJson(formList.toString(), new TypeToken<List<SamplePostionBean>>(){}.getType());
				listView.onRefreshComplete();
					// The first successful response sets up the adapter with the parsed rows;
					// later responses append to the list and notify.
					if(adapter==null){
						list=temp;
						adapter = new MyAdapter();
						listView.setAdapter(adapter);
					}else{
						list.addAll(temp);
						adapter.notifyDataSetChanged();
					}
					// A page with fewer than 10 rows is treated as the last one; for example, 7
					// rows sets isLastPage so that no further requests are sent.
					if(temp.size() < 10){
						isLastPage=true;
						listView.onRefreshComplete();
						Toast.makeText(getActivity(), "没有更多数据", Toast.LENGTH_SHORT).show();
					}
			}else{
				loadFailed();
			}
			}else{
				// A null result, from the last-page short cut or from the service, ends the
				// refresh with the no-more-data toast and leaves page unchanged.
				listView.onRefreshComplete();
				Toast.makeText(getActivity(), "没有更多数据", Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			System.out.println(e.getMessage());
			loadFailed();
		}
	}

	// A failed load ends the refresh and asks for the same page again.
	private void loadFailed(){
		listView.onRefreshComplete();
		// Moving page back lets the next pull-up request it again; for example, a failure on page
		// 3 sets page to 2, and the next pull makes it 3.
		page--;
		Toast.makeText(getActivity(), "请求数据超时，请重试", Toast.LENGTH_SHORT).show();
	}
	 
 }
}
