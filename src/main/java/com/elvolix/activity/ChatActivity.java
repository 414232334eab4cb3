/*
 * Runs one group chat screen: pull-to-refresh loads pages of history from the server, live text
 * messages come in through an EMChatManager listener, and typed messages are shown at once and
 * then posted. An incoming message is handled on a worker thread, which asks the server for the
 * sender's name, picture and type and then adds a left-side row on the UI thread. The fields list,
 * adapter, page, isLastPage, temp, myPerType and myHeadPic are shared by these paths. mMemoryCache
 * holds avatars keyed by HX id and is filled by loadData and by the adapter's download tasks. The
 * listener is registered in onCreate and unregistered in onDestroy.
 */
package com.elvolix.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telbeto.ui.MyApplication;
import com.telbeto.ui.R;
import com.elvolix.javabean.MsgBean;
import com.elvolix.service.PostDataService;
import com.elvolix.url.MyUrl;
import com.elvolix.utils.CommonUtils;
import com.elvolix.utils.RoundImageView;
import com.elvolix.utils.Tool;
import com.elvolix.view.ImageViewTool;

import framework.Base64;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 *  聊天界面，发布消息
 */
public class ChatActivity extends Activity implements View.OnClickListener{
	private LinearLayout backLayout,lookUserListLayout;
	private String groupId;

	private TextView group_name_tv;
	private PullToRefreshListView listView;
	/**
	 * Avatar cache keyed by a person's HX id, with sizes counted in kilobytes. It is created in
	 * onCreate after init, and that happens before the delayed first refresh can run.
	 */
	private LruCache<String, Bitmap> mMemoryCache;
    
	/**
	 * Raw reply of the most recent name lookup, written by each incoming-message worker thread.
	 */
	private String strName;
	
	private ImageViewTool tool = new ImageViewTool();
	private List<MsgBean> list = new ArrayList<MsgBean>();
	private MyAdapter adapter = new MyAdapter();
	private PostDataService service = new PostDataService();
	private String groupName;
	/**
	 * Index of the last history page requested. It is incremented before each request, so the
	 * first request sends INDEX 1.
	 */
	private int page = 0;
	/**
	 * Becomes true once a page returns fewer than 20 entries. After that, loadData sends no more
	 * requests.
	 */
	private boolean isLastPage = false;
	/**
	 * The page parsed in doInBackground, which onPostExecute then merges into list.
	 */
	private List<MsgBean> temp = new ArrayList<MsgBean>();
	/**
	 * The user's own type and head picture from the history reply. Sent messages use them, and the
	 * type picks which logo URL to use.
	 */
	private String myPerType="";
	private String myHeadPic="";
	/**
	 * Kept so that onDestroy can unregister this same instance.
	 */
	private EMEventListener listener;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.group_chat_layout);
		// init runs first so that listView and the views the listener's UI runnable touches exist
		// before any event is handled.
		init();
		// 注册一个监听消息事件的listener
		
		EMChatManager.getInstance().registerEventListener(listener = new EMEventListener() {
			public void onEvent(EMNotifierEvent event) {
				// Only new-message and offline-message events are matched; all other event types
				// fall through and do nothing.
				switch (event.getEvent()) {
				case EventNewMessage:
				   	//获取到message
				   	final EMMessage message = (EMMessage) event.getData();	
				   	System.out.println("接收消息事件被触发");
					// Only messages with a text body are shown.
					if (!(message.getBody() instanceof TextMessageBody)) {
						break;
					}
					final TextMessageBody msg = (TextMessageBody) message.getBody();
					
					// The server lookup is a blocking network call, so it runs on its own thread,
					// and the list change is sent back through runOnUiThread.
					new Thread(){
						public void run() {
							Map<String, String> map = new HashMap<String, String>();
							map.put("HXID", message.getFrom());
							map.put("LOGINID", Tool.getNewLoginId(getApplicationContext()));
							strName = service.postData(MyUrl.getRealNameByHxId, map);
							System.out.println(strName);
							String realName = "";
							String fileName = "";
							String perType = "";
							try {
								JSONArray array = new JSONArray(strName);
								HashMap objMap = CommonUtils.getObjectFromJsonArray(array);
								// Without SUCCESS, or on a reply that does not parse, the name,
								// picture and type stay empty strings, and the message is still shown.
								if(objMap.containsKey("SUCCESS")){
									realName = (String) objMap.get("PERNAME");
									fileName = (String) objMap.get("PICFILENAME");
									perType  = (String)objMap.get("PERTYPE");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Position "L" makes the adapter use the left-side layout for this
							// message.
							final MsgBean reciver = new MsgBean();
							reciver.setPersonName(realName);
							reciver.setHeadPicName(fileName);
							reciver.setPosition("L");
							reciver.setMessage(msg.getMessage());
							reciver.setPerHxId(message.getFrom());
							reciver.setPerType(perType);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									list.add(reciver);
									adapter.notifyDataSetChanged();
									// Scrolls to the message just added at the end.
									listView.getRefreshableView().setSelection(list.size() - 1);
								}
							});
						};
					}.start();
					break;
				case EventOfflineMessage:
					List<EMMessage> data = (List<EMMessage>) event.getData();
					System.out.println("接收离线消息");
					break;
				}
			}
		});
		//这里是缓存图片
		final int maxMemory = (int)(Runtime.getRuntime().maxMemory()/1024);
		final int cacheSize = maxMemory / 8;
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize){
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount() / 1024;
			}
		} ;
		
	}
	@Override
	protected void onDestroy() {
		// Removes the saved listener so no further chat events reach this finished activity.
		EMChatManager.getInstance().unregisterEventListener(listener);
		super.onDestroy();
	}
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// The first bitmap stored for a key is kept, and later ones for the same key are dropped.
		// A null bitmap (a failed download) is not stored.
		if (bitmap != null && getBitmapFromMemCache(key) == null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	/**
	 * Returns null when nothing is cached under the key.
	 */
	public Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}
	private void init() {
		// groupId comes from the starting intent and is sent as ENCRYPEDID in every request this
		// screen makes.
		groupId = getIntent().getStringExtra("groupId");
		groupName = getIntent().getStringExtra("groupName");
		// Example: a decoded id "123-abc" becomes "ELVOLIX_123". The result is only printed.
		String hxLoginId = Base64.decode(Tool.getNewLoginId(getApplicationContext())).split("-")[0];
		hxLoginId = "ELVOLIX_" + hxLoginId;
		System.out.println(">>>>>>>>>>>>>>"+hxLoginId+"群组名称:"+groupName+"群组id:"+groupId);
		group_name_tv = (TextView) findViewById(R.id.group_name_tv);
		group_name_tv.setText(groupName);
		backLayout = (LinearLayout) findViewById(R.id.group_back_layout);
		backLayout.setOnClickListener(this);
		lookUserListLayout = (LinearLayout) findViewById(R.id.group_look_user_list_layout);
		lookUserListLayout.setOnClickListener(this);
		qiandao_qiantui_tv = (TextView) findViewById(R.id.qiandao_qiantui);
		qiandao_qiantui_tv.setOnClickListener(this);
		chat_content_et = (EditText) findViewById(R.id.chat_content_et);
		sendMsg_button = (Button) findViewById(R.id.sendMsg_button);
		sendMsg_button.setOnClickListener(this);
		listView = (PullToRefreshListView) findViewById(R.id.chat_content_listview);
		// Pulling is allowed only from the top of the list, and each pull loads one more history
		// page.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setScrollingWhileRefreshingEnabled(true);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData(listView.getScrollY() < 0);
			}
		});
		// After 300 ms, setRefreshing shows the refreshing state, which calls the refresh
		// listener, so page 1 loads without a user pull.
		new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				listView.setRefreshing();
				return true;
			}
		}).sendEmptyMessageDelayed(0, 300);
	}
	
	/**
	 * page is incremented on the UI thread before the task starts, even when isLastPage is already
	 * true.
	 */
	private void loadData(final boolean upOrDown) {
		page++;
		new AsyncTask<Void, Void, Void>(){

			@Override
			protected Void doInBackground(Void... params) {
				// Once the last page has been reached, no request is made, and onPostExecute only
				// ends the refresh and shows the no-more-messages toast.
				if(!isLastPage){
					Map<String, String> map = new HashMap<String, String>();
					map.put("ENCRYPEDID", groupId);
					map.put("LOGINID", Tool.getNewLoginId(getApplicationContext()));
					map.put("INDEX", page+"");
					String resposneInfo = service.postData(MyUrl.getHistoryMsg, map);
					System.out.println("请求页"+page);
					// A fresh list on every call, so a previous page is never merged twice.
					temp = new ArrayList<MsgBean>();
					try{
						JSONArray array = new JSONArray(resposneInfo);
						HashMap objMap = CommonUtils.getObjectFromJsonArray(array);
						if(objMap.containsKey("SUCCESS")){
							JSONArray conArray = (JSONArray) objMap.get("FORMLIST");
							Gson gson = new Gson();
							// If the request fails or lacks SUCCESS, temp stays the empty list
							// made above, as on the first page.
							temp = gson.fromJson(conArray.toString(), new TypeToken<List<MsgBean>>(){}.getType());
							myPerType = (String) objMap.get("PERTYPE");
							myHeadPic = (String) objMap.get("MYHEADPIC");
							
							// Downloads the user's own head picture and caches it under the user's
							// own HX id. That is the key the right-side rows look up, so the first
							// page fills it. Later pages leave the first bitmap in place because
							// addBitmapToMemoryCache keeps existing entries.
							if(myHeadPic!=null){
								String url = "";
								if("A".equals(myPerType)){
									url = MyUrl.getMyLogoUrl;
								}else{
									url = MyUrl.getEnterpriseLogoUrl;
								}
								Bitmap bitmap = tool.getImageFromUrl(url+"&FILENAME="+myHeadPic+"&LOGINID="+Tool.getNewLoginId(getApplicationContext()));
								addBitmapToMemoryCache(Tool.getPerHxIdByLoginId(getApplicationContext()), bitmap);
							}
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if(!isLastPage){
					listView.onRefreshComplete();
					// Page 1 replaces list and attaches a new adapter. Later pages are inserted at
					// index 0, which keeps their internal order ahead of the rows already shown.
					if(page==1){
						list = temp;
						adapter = new MyAdapter();
						listView.setAdapter(adapter);
					}else{
						list.addAll(0, temp);
						adapter.notifyDataSetChanged();
					}
					// A short page marks the end. For example, if page 3 returns 12 entries,
					// isLastPage is set and the next pull only shows the toast. A failed request
					// leaves temp empty, so it also ends paging.
					if(temp.size()<20){
						listView.onRefreshComplete();
						isLastPage = true;
						Toast.makeText(getApplicationContext(), "没有更多消息", Toast.LENGTH_SHORT).show();
					}
				}else{
					listView.onRefreshComplete();
					Toast.makeText(getApplicationContext(), "没有更多消息", Toast.LENGTH_SHORT).show();
				}
			}
			
		}.execute();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.group_back_layout:
			finish();
			break;
		case R.id.group_look_user_list_layout:
			Intent i = new Intent(getApplicationContext(), GroupUserListActivity.class);
			i.putExtra("groupId", groupId);
			startActivity(i);
			break;
		case R.id.sendMsg_button:
			// Empty input is ignored. The message is added as a right-side row before the post,
			// and the post's reply is only printed.
			if (!chat_content_et.getText().toString().isEmpty()) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("LOGINID", Tool.getNewLoginId(getApplicationContext()));
				map.put("ENCRYPEDID", groupId);
				map.put("MESSAGE", chat_content_et.getText().toString());
				MsgBean msg = new MsgBean();
				msg.setPersonName("我");
				msg.setPosition("R");
				msg.setPerType(myPerType);
				msg.setHeadPicName(myHeadPic);
				// The user's own HX id, so this row finds the avatar that loadData cached under
				// the same key.
				msg.setPerHxId(Tool.getPerHxIdByLoginId(getApplicationContext()));
				msg.setMessage(chat_content_et.getText().toString());
				list.add(msg);
				adapter.notifyDataSetChanged();
				listView.getRefreshableView().setSelection(list.size()-1);
				chat_content_et.setText("");
				new SendMsgTask().execute(map);
			}
			break;
		case R.id.qiandao_qiantui:
			// Posts the group id with LAT and LNG from preferences, which are empty strings when
			// unset. The toast then shows the reply's SUCCESS value, or its ERROR value when
			// SUCCESS is absent.
			new AsyncTask<Void, Void, String>(){
				@Override
				protected String doInBackground(Void... params) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("LOGINID", Tool.getNewLoginId(getApplicationContext()));
					map.put("ENCRYPEDID", groupId);
					map.put("LAT", MyApplication.prefrence.getString("LAT", ""));
					map.put("LNG", MyApplication.prefrence.getString("LNG", ""));
					return service.postData(MyUrl.qiandaoUrl, map);
				}
				@Override
				protected void onPostExecute(String result) {
					try {
						HashMap objMap = CommonUtils.getObjectFromJsonArray(new JSONArray(result));
						Toast.makeText(getApplicationContext(), (String) (objMap.containsKey("SUCCESS") ? objMap.get("SUCCESS") : objMap.get("ERROR")), Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.execute();
			break;

		default:
			break;
		}
		
	}
	/**
	 * Reads the outer list field on every call, so rows reflect whatever list holds when the view
	 * refreshes.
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
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final MsgBean msg = list.get(position);
			final View v;
			if(msg.getPosition().equals("R")){
				//右边对话界面
				v = View.inflate(getApplicationContext(), R.layout.chat_right_layout, null);
				TextView contentTv = (TextView) v.findViewById(R.id.chat_right_content_tv);
				TextView nameTv = (TextView) v.findViewById(R.id.chat_right_name_tv);
				contentTv.setText(msg.getMessage());
				nameTv.setText("我");
				final ImageView logo = (ImageView) v.findViewById(R.id.chat_right_logo_iv);
				// On a cache hit the avatar is drawn at once. On a miss it is downloaded from the
				// logo URL chosen by per-type "A" or otherwise, falls back to the rounded bundled
				// logo_image, is cached under the HX id, and is set on the logo in onPostExecute.
				Bitmap bitmap = getBitmapFromMemCache(msg.getPerHxId());
				if(bitmap!=null){
					logo.setImageBitmap(RoundImageView.toRoundBitmap(bitmap));
				}else{
					new AsyncTask<Void, Void, Bitmap>(){

						@Override
						protected Bitmap doInBackground(Void... params) {
							String url = "";
							if("A".equals(msg.getPerType())){
								url = MyUrl.getMyLogoUrl;
							}else{
								url = MyUrl.getEnterpriseLogoUrl;
							}
							Bitmap bitmap = tool.getImageFromUrl(url+"&FILENAME="+msg.getHeadPicName()+"&LOGINID="+Tool.getNewLoginId(getApplicationContext()));
							if(bitmap==null){
								bitmap = RoundImageView.toRoundBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.logo_image,null));
							}
							addBitmapToMemoryCache(msg.getPerHxId(), bitmap);
							return bitmap;
						}
						
						@Override
						protected void onPostExecute(Bitmap result) {
							logo.setImageBitmap(RoundImageView.toRoundBitmap(result));
						}
					}.execute();
				}
				
			}else{
				//左边对话界面
				v = View.inflate(getApplicationContext(), R.layout.chat_left_layout, null);
				TextView contentTv = (TextView) v.findViewById(R.id.chat_left_content_tv);
				TextView nameTv = (TextView) v.findViewById(R.id.chat_left_name_tv);
				contentTv.setText(msg.getMessage());
				// The name shown is the one resolved by the lookup, or an empty string when that
				// lookup failed.
				nameTv.setText(msg.getPersonName());
				final ImageView logo = (ImageView) v.findViewById(R.id.chat_left_logo_iv);
				Bitmap bitmap = getBitmapFromMemCache(msg.getPerHxId());
				if(bitmap!=null){
					logo.setImageBitmap(RoundImageView.toRoundBitmap(bitmap));
				}else{
					new AsyncTask<Void, Void, Bitmap>(){
						@Override
						protected Bitmap doInBackground(Void... params) {
							String url = "";
							if("A".equals(msg.getPerType())){
								url = MyUrl.getMyLogoUrl;
							}else{
								url = MyUrl.getEnterpriseLogoUrl;
							}
							Bitmap bitmap = tool.getImageFromUrl(url+"&FILENAME="+msg.getHeadPicName()+"&LOGINID="+Tool.getNewLoginId(getApplicationContext()));
							if(bitmap==null){
								bitmap = RoundImageView.toRoundBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.logo_image,null));
							}
							addBitmapToMemoryCache(msg.getPerHxId(), bitmap);
							return bitmap;
						}
						
						@Override
						protected void onPostExecute(Bitmap result) {
							logo.setImageBitmap(RoundImageView.toRoundBitmap(result));
						}
					}.execute();
				}
			}
			return v;
		}
		
	}
	/**
	 * Posts the map passed as the first parameter. The row is already on screen, so the reply is
	 * only printed.
	 */
	class SendMsgTask extends AsyncTask<Map<String,String>, Void, String>{

		@Override
		protected String doInBackground(Map<String, String>... params) {
			Map<String, String> map= params[0];
			return service.postData(MyUrl.sendMsgUrl, map);
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			System.out.println(result);
		}
		
	}
	/**
	 * View fields bound in init.
	 */
	private EditText chat_content_et;
	private Button sendMsg_button;
	private TextView qiandao_qiantui_tv;
}
