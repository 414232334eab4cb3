/*
 * Builds the home screen: an image carousel with up to five page dots, position counters, the
 * current city and a pull-to-refresh list of positions. Loading runs in a fixed order.
 * onCreateView starts the carousel and counter task, and onResume starts the location client. The
 * first location fix stores the city and coordinates in shared preferences and posts to handler.
 * handler then allows refreshing and starts the list refresh. The refresh listener, loadData and
 * GetPositionListTask share page, upOrDown, list and adapter. A pull-down replaces the list from
 * page 1, and a pull-up appends the next page. Picking a city clears the list and refreshes it for
 * that city.
 */
package com.elvolix.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telbeto.ui.MyApplication;
import com.telbeto.ui.R;
import com.elvolix.activity.CityListActivity;
import com.elvolix.activity.PositionDetailedInfoActivity;
import com.elvolix.activity.RegistActivity;
import com.elvolix.activity.SerChatActivity;
import com.elvolix.javabean.SamplePostionBean;
import com.elvolix.service.PostDataService;
import com.elvolix.url.MyUrl;
import com.elvolix.utils.CommonUtils;
import com.elvolix.utils.Tool;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class HomeFragment extends Fragment implements ViewPager.OnPageChangeListener,View.OnClickListener{

	private LinearLayout notifactionLayout; //消息通知标志
	private TextView totalPosTv; //总职位
	private TextView newPosTv; //今日最新职位
	private TextView addressTv; // 城市
	private LinearLayout moreSelectCity; //更多城市选择
	
	private  PullToRefreshListView listView;
	private  MyAdapter         	  adapter;
	/**
	 * Holds the rows parsed from the latest response, before they replace or extend list.
	 */
	private  List<SamplePostionBean>        temp;
	/**
	 * Backs MyAdapter and the item click handler. A pull-down replaces this reference, and a
	 * pull-up appends to it.
	 */
	private  List<SamplePostionBean>        list = new ArrayList<SamplePostionBean>();
	
	/**
	 * True for a pull-down, which restarts at page 1 and replaces the rows. False for a pull-up,
	 * which loads the next page and appends.
	 */
	private boolean upOrDown;//上拉还是下拉
	
	/**
	 * Starts at 0 and is set to 1 by a pull-down refresh. A pull-up increments it, and a failed
	 * pull-up undoes that increment.
	 */
	private int page;  //当前页数
	
	//地图服务
	boolean isFirstIn = true;
	double  myLatitude;
	double  myLongtitue;
	/**
	 * Set from the first location fix or from a city picked in CityListActivity. It is sent as
	 * CITYNAME with every list request.
	 */
	private String  addressCity;
	LocationClient myLocationClient = null;
	MyLocationListener myLocationListener = null;
	BaiduMap baiduMap =null;
	
	MapView mMapView =null;
	
	//设置最大的图片轮播数量及链接地址
	private Integer picWallCount=0;
	private String url = MyUrl.imageWallUrl+"&"+Tool.getNewLoginId(getActivity());
	
	
	private ViewPager newsViewPager;
	
	private ImageView dot1;
	private ImageView dot2;
	private ImageView dot3;
	private ImageView dot4;
	private ImageView dot5;
	
	/**
	 * Collects each page view MyPagerAdapter creates. GetIndexDataTask sets it to a new list
	 * before attaching the adapter.
	 */
	private List<SmartImageView> data = null;
	
	/**
	 * Empty until the index data arrives, so the carousel has no pages before then.
	 */
	private String[] imageUrl = {};
	private MyPagerAdapter viewAdapter = null;
	
	//获取数据的PostDataService实例
	private PostDataService service = new PostDataService();
	
	//定位完成后才允许刷新
	private boolean isComplete = false;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.home_fragment, container,false);
		
		//新闻图片轮播
		
		dot1 = (ImageView) view.findViewById(R.id.dot1_imageview);
		dot1.setImageResource(R.drawable.dot_press_shape);
		
		dot2 = (ImageView) view.findViewById(R.id.dot2_imageview);
		dot3 = (ImageView) view.findViewById(R.id.dot3_imageview);
		dot4 = (ImageView) view.findViewById(R.id.dot4_imageview);
		dot5 = (ImageView) view.findViewById(R.id.dot5_imageview);
		
		//插入消息布局
		notifactionLayout = (LinearLayout) view.findViewById(R.id.home_fragment_notifaction_layout);
		notifactionLayout.setOnClickListener(this);
		totalPosTv = (TextView) view.findViewById(R.id.home_fragment_total_pos_tv);
		newPosTv = (TextView) view.findViewById(R.id.home_fragment_new_pos_tv);
		
		newsViewPager = (ViewPager) view.findViewById(R.id.news_viewpager);
		
		//定位城市信息
		addressTv = (TextView) view.findViewById(R.id.address_textview);
		moreSelectCity = (LinearLayout) view.findViewById(R.id.address_linearlayout);
		moreSelectCity.setOnClickListener(this);
		
		//插入列表数据
		listView = (PullToRefreshListView) view.findViewById(R.id.home_postion_lsitview);
		// BOTH allows pull-down refresh and pull-up loading. GetPositionListTask narrows this to
		// PULL_FROM_START after a short page, and loadData widens it again on a pull-down.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setScrollingWhileRefreshingEnabled(true);
		
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){

			@Override
			public void onRefresh(
					PullToRefreshBase<ListView> refreshView) {
				//初次加载时不执行下拉刷新
				if(isComplete){					
					// A negative vertical scroll offset on the list is taken as a pull from the
					// top. Any other offset is taken as a pull from the bottom.
					upOrDown = listView.getScrollY()<0 ;
					loadData();		
					System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>执行刷新");
				}		
			}
			
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Item positions here are one ahead of list indexes, so position 1 opens
				// list.get(0).
				String ENCRYPEDID = list.get(position-1).getEncrypedId();
				Intent i = new Intent(getActivity(),PositionDetailedInfoActivity.class);
				i.putExtra("ENCRYPEDID", ENCRYPEDID);
				startActivity(i);	
			}
			
		});
		
		newsViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				// Every dot is reset first so that only the dot for the selected page is
				// highlighted. Pages past index 4 highlight none.
				initDotBg();
				switch (arg0) {
				case 0:
					dot1.setImageResource(R.drawable.dot_press_shape);
					break;
				case 1:
					dot2.setImageResource(R.drawable.dot_press_shape);
					break;
				case 2:
					dot3.setImageResource(R.drawable.dot_press_shape);
					break;
				case 3:
					dot4.setImageResource(R.drawable.dot_press_shape);
					break;
				case 4:
					dot5.setImageResource(R.drawable.dot_press_shape);
					break;
				default:
					break;
				}
			}
	
		});
		
		//地图定位
		mMapView = (MapView) view.findViewById(R.id.bmapView);
		baiduMap = mMapView.getMap();
		
		//执行定位
		initLocation();
		//加载新闻图片
		new GetIndexDataTask().execute();
		return view;
	}
	
	//初始化地图
	private void initLocation(){
		myLocationClient = new LocationClient(getActivity());
		myLocationListener = new MyLocationListener();
		myLocationClient.registerLocationListener(myLocationListener);
		//配置地图
		LocationClientOption option = new LocationClientOption();
		// bd09ll coordinates match the Baidu map the fixes are drawn on. Address lookup is needed
		// for getCity in the listener, and a 1000 ms span asks for a fix every second.
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(true);
		option.setOpenGps(true);
		option.setScanSpan(1000);
		myLocationClient.setLocOption(option);	
	}
	
	@Override
	public void onResume(){
		super.onResume();
		//开始定位
		baiduMap.setMyLocationEnabled(true);
		// The client starts only when it is not already running, so returning to the screen does
		// not start it twice. onDestroyView stops it.
		if(!myLocationClient.isStarted()){
			myLocationClient.start();
		}
	}
	
	@Override
	public void onDestroyView(){
		super.onDestroyView();
		//结束定位
		baiduMap.setMyLocationEnabled(false);
		if(myLocationClient.isStarted()){
			myLocationClient.stop();
		}
		// A new view takes its next fix as the first one again.
		isFirstIn = true;
	}

	private void loadData(){
		if(upOrDown){			
			// A pull-down restarts from page 1 and re-enables pull-up, which a short last page may
			// have turned off.
			page = 1;
			listView.setMode(PullToRefreshBase.Mode.BOTH);
		}else{		
			// Example: after page 2 was loaded, a pull-up requests page 3.
			page++;  		 
		}
		new GetPositionListTask().execute();		
	}
	
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_fragment_notifaction_layout:
			// A suibian preference of "1", or no stored value, leads to a registration prompt
			// instead of opening the chat.
			if(MyApplication.prefrence.getString("suibian", "1").equals("1")){
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage("请先注册并登录!");
				builder.setPositiveButton("去注册",new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent i = new Intent(getActivity(),RegistActivity.class);
						startActivity(i);
					}
				});
				builder.setNegativeButton("再看看",new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
					
				});
				builder.show();
			}else{
				// Opens the chat screen with the fixed user id customers and empty image and price
				// extras.
				startActivity(new Intent(getActivity(), SerChatActivity.class)
				       .putExtra("userId","customers")
				       .putExtra("image", "")
				       .putExtra("price", ""));
			}
		break;
		case R.id.address_linearlayout:
			// Request code 0 is the value onActivityResult checks to recognize this picker's
			// answer.
			startActivityForResult(new Intent(getActivity(),CityListActivity.class), 0);
			break;
		}
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 0 with result code 0 is handled. A cityName of "1" keeps the located
		// city, and any other value becomes the new city.
		if(requestCode==0 && resultCode==0){
			if(data.getStringExtra("cityName").equals("1")){
				addressTv.setText(addressCity);
			} else{
				addressTv.setText(data.getStringExtra("cityName"));
				addressCity = data.getStringExtra("cityName");
				// Storing the picked city under cityName overwrites the value the location
				// listener wrote on the first fix.
				MyApplication.prefrence.edit().putString("cityName", addressCity).commit();
				
				Handler handler = new Handler(new Handler.Callback(){

					@Override
					public boolean handleMessage(Message arg0) {
						// The rows are cleared and redrawn before the delayed refresh, so
						// positions for the old city do not stay on screen.
						list.removeAll(list);
						if(adapter!=null){
							adapter.notifyDataSetChanged();
						}
						listView.setRefreshing();
							 						 		
						return true;
					}
					
				});
				
				handler.sendEmptyMessageDelayed(0, 300);
										
			}
		}
	}
	
	//初始化下部五个点的背景
	public void initDotBg(){
		dot1.setImageResource(R.drawable.dot_normal_shape);
		dot2.setImageResource(R.drawable.dot_normal_shape);
		dot3.setImageResource(R.drawable.dot_normal_shape);
		dot4.setImageResource(R.drawable.dot_normal_shape);
		dot5.setImageResource(R.drawable.dot_normal_shape);
	}
	
	private class MyLocationListener implements BDLocationListener{
		
		@Override
		public void onReceiveLocation(BDLocation location) {
			//构造定位数据
			MyLocationData data = new MyLocationData.Builder()
									.accuracy(location.getRadius())
									.latitude(location.getLatitude())
									.longitude(location.getLongitude())
									.build();
			// Every fix moves the my-location marker. Only the first fix per view, guarded by
			// isFirstIn, updates the city, coordinates and preferences.
			baiduMap.setMyLocationData(data);
			//判断是否是第一次定位
			if(isFirstIn){
				myLatitude = location.getLatitude();
				myLongtitue = location.getLongitude();
				
				addressCity = location.getCity();
				
				Message msg = new Message();
				msg.what = 0;
				// handler only prints this text. What 0 is the value it acts on.
				msg.obj = addressCity+":"+myLatitude+":"+myLongtitue;
			
				MyApplication.prefrence.edit().putString("cityName", addressCity).commit();
				MyApplication.prefrence.edit().putString("LAT", myLatitude+"").commit();
				MyApplication.prefrence.edit().putString("LNG", myLongtitue+"").commit();
				
				// This handoff is what enables refreshing, so no list request runs before the
				// first fix.
				handler.sendMessage(msg);
				isFirstIn = false;
			}
		}
	}
	
	class MyPagerAdapter extends PagerAdapter{
		@Override
		public int getCount() {
			// The page count follows imageUrl, so it is zero until the index data arrives.
			return imageUrl.length;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position,Object object) {
			container.removeView((View) object);
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			SmartImageView siv = new SmartImageView(getActivity());
			siv.setScaleType(ImageView.ScaleType.FIT_XY);
			// The loading image shows until the remote image from setImageUrl replaces it.
			siv.setImageResource(R.drawable.lunbo_loading_image);
			siv.setImageUrl(imageUrl[position]);
			container.addView(siv);
			data.add(siv);
			return siv;
		}
		
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself, so a page matches when the view and
			// the key are the same object.
			return arg0==arg1;
		}
		
	}
	
	//自定义adapter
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
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// A new row is inflated on every call, and convertView is not reused.
			View v = View.inflate(getActivity(),R.layout.home_postion_item , null);
			
			//获取需要实体类
			 SamplePostionBean pos = list.get(position);
			
			TextView posTitle = (TextView) v.findViewById(R.id.postion_title_tv);
			TextView posType = (TextView) v.findViewById(R.id.position_type_tv);
			TextView posAddress = (TextView) v.findViewById(R.id.position_address_tv);
			TextView posTime = (TextView) v.findViewById(R.id.position_time_tv);
			TextView posMoney = (TextView) v.findViewById(R.id.position_money_tv);
			ImageView posPayWay = (ImageView) v.findViewById(R.id.position_payway_iv);
			
			//获取各种数据
			posTitle.setText(pos.getPosTitle());
			posType.setText(pos.getPosTypeName());
			posAddress.setText(pos.getPosWorkAddress());
			
			ImageView hotImage = (ImageView) v.findViewById(R.id.home_hot_imageview);
			// Only the first row shows the hot marker.
			if(position==0)
				hotImage.setVisibility(View.VISIBLE);
			
			//时间处理
			if(!Tool.getCountTime(pos.getPublishTime()).equals("-1")){
				posTime.setText(Tool.getCountTime(pos.getPublishTime()));
			} else {
				
				posTime.setText(pos.getPublishTime().split(" ")[0]);
			}
			
			// The text is the currency sign, then the payment, then the pay way, joined with no
			// separator.
			posMoney.setText("￥"+pos.getPayment()+pos.getPayWay());
			
			//将支付方式显示在界面上
			String posPayWayStr = pos.getCompletePayWay();
			System.out.println(posPayWayStr);
			// Daily, weekly, monthly and on-completion settlement each get their own icon. Any
			// other value falls back to the daily icon.
			if(posPayWayStr.equals("日结")){
				posPayWay.setImageResource(R.drawable.day_money_pay);
			} else if(posPayWayStr.equals("周结")){
				posPayWay.setImageResource(R.drawable.weekend_month_pay);
			} else if(posPayWayStr.equals("月结")){
				posPayWay.setImageResource(R.drawable.month_money_pay);
			} else if(posPayWayStr.equals("完工结算")){
				posPayWay.setImageResource(R.drawable.complete_money_pay);
			} else {
				posPayWay.setImageResource(R.drawable.day_money_pay);
			}
			
			
			return v;
		}
	
	}
	
	//异步任务获取轮播图列表信息
	class GetIndexDataTask  extends AsyncTask<Void, Void, String>{			
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(Void... params) {
			Map<String,String> map = new HashMap<String,String>();
			map.put("LOGINID", Tool.getNewLoginId(getActivity()));
		
			//返回轮播图数量
			return service.postData(MyUrl.indexDataUrl, map);
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result!=null){
				try {
					JSONArray array = new JSONArray(result);
					// The response array is flattened into one map. The presence of a SUCCESS key
					// is the only success test.
					HashMap objMap = CommonUtils.getObjectFromJsonArray(array);		
					if(objMap.containsKey("SUCCESS")){	
						String NEWPOS = objMap.get("NEWPOS").toString();
						String TOTALPOS = objMap.get("TOTALPOS").toString();
						// PICCOUNT sets both the number of carousel pages and the number of dots
						// shown. Only five dots exist, so pages past five have none.
						picWallCount = (Integer) objMap.get("PICCOUNT");
						
						// The counts are cached in preferences, so the text views below show the
						// last stored values, or "0", even when this request fails.
						MyApplication.prefrence.edit().putString("totalPos",TOTALPOS).commit();
						MyApplication.prefrence.edit().putString("newPos",NEWPOS).commit();
						
						//需要放在这里判断，因为要根据后台的返回结果来决定需要几张轮播图片
						//循环生成数组
						imageUrl = new String[picWallCount];
						for(int i=0;i<picWallCount;i++){
							// Example: with PICCOUNT 3, the pages use NUM=1, NUM=2 and NUM=3.
							imageUrl[i] = url+"&NUM="+(i+1);
						}
						//保持图片和点一致
						if(picWallCount>=1){
							dot1.setImageResource(R.drawable.dot_press_shape);
							dot1.setVisibility(View.VISIBLE);
						}	
						if(picWallCount>=2){
							dot2.setImageResource(R.drawable.dot_normal_shape);
							dot2.setVisibility(View.VISIBLE);
						}	
						if(picWallCount>=3){
							dot3.setImageResource(R.drawable.dot_normal_shape);
							dot3.setVisibility(View.VISIBLE);
						}	
						if(picWallCount>=4){
							dot4.setImageResource(R.drawable.dot_normal_shape);
							dot4.setVisibility(View.VISIBLE);
						}	
						if(picWallCount>=5){
							dot5.setImageResource(R.drawable.dot_normal_shape);
							dot5.setVisibility(View.VISIBLE);
						}	
						
						//设置图片数量	
						data = new ArrayList<SmartImageView>();
						viewAdapter = new MyPagerAdapter();
						newsViewPager.setAdapter(viewAdapter);
											
					}				
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			totalPosTv.setText(MyApplication.prefrence.getString("totalPos","0"));
			newPosTv.setText(MyApplication.prefrence.getString("newPos", "0"));
		}		
	}
	
	//获取职位列表的异步task
	class GetPositionListTask  extends AsyncTask<Void, Void, String>{	
		@Override
		protected String doInBackground(Void... params) {
			Map<String,String> map = new HashMap<String,String>();
			map.put("LOGINID",Tool.getNewLoginId(getActivity()));
			// INDEX is the page set by loadData, and CITYNAME is the located or picked city.
			map.put("INDEX", page+"");
			map.put("CITYNAME", addressCity);			
			String responseInfo = service.postData(MyUrl.getPosListUrl, map);
			System.out.println("打印出请求信息:"+responseInfo);
			return responseInfo;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);	
			// The screen was left while loading.
			if(getActivity()==null){
				return;
			}
			try {
				JSONArray jsonArray = new JSONArray(result);		
				HashMap resMap = CommonUtils.getObjectFromJsonArray(jsonArray);
				
				if(resMap.containsKey("SUCCESS")){				
					
					JSONArray arrayT2 = (JSONArray) resMap.get("FORMLIST");
				
					//使用gson转换数据
					Gson gson = new Gson();
					// FORMLIST is converted through its JSON text into SamplePostionBean rows.
					temp = gson.fromJson(arrayT2.toString(),new TypeToken<List<SamplePostionBean>>(){}.getType());
					
					// The refresh indicator ends before the rows are applied, so it stops even
					// when FORMLIST yields no rows.
					listView.onRefreshComplete();
						
					if(temp!=null){					    		
						if(upOrDown){
							// A pull-down swaps in the new list and a fresh adapter. A pull-up
							// appends to the current list and reuses adapter, which an earlier
							// pull-down must have created.
							list = temp;
							adapter = new MyAdapter();
							listView.setAdapter(adapter);
						} else {
							list.addAll(temp);
							adapter.notifyDataSetChanged();
						}
						
						// Fewer than 10 rows is taken as the last page, so pull-up loading is
						// turned off until the next pull-down.
						if(temp.size()<10){
							listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							Toast.makeText(getActivity(), "没有更多数据", Toast.LENGTH_SHORT).show();
						}
								
					}
									
				} else {
					loadFailed();
				}		
			} catch (JSONException e) {
				System.out.println(e.getMessage());
				loadFailed();
			}
			
		}		

		// A failed load ends the refresh, and a failed pull-up asks for the same page again.
		private void loadFailed(){
			// Example: a failed pull-up for page 3 puts page back to 2, so the next pull-up asks
			// for page 3 again.
			listView.onRefreshComplete();
			if(!upOrDown){
				page--;
			}
			Toast.makeText(getActivity(), "请求数据超时，请重试", Toast.LENGTH_SHORT).show();
		}
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only what 0, sent by the location listener on the first fix, is acted on.
			if(msg.what==0){
				System.out.println(msg.obj.toString());
				// From here on, the refresh listener loads data instead of ignoring pulls.
				isComplete = true;
				addressTv.setText(addressCity);
				
				
				Handler handler = new Handler(new Handler.Callback(){

					@Override
					public boolean handleMessage(Message arg0) {
						listView.setRefreshing();
							 						 		
						return true;
					}
					
				});
				
				// The list refresh starts 300 ms after the city is shown, through a separate
				// handler.
				handler.sendEmptyMessageDelayed(0, 300);
										
				
			}
		}
	};

}
