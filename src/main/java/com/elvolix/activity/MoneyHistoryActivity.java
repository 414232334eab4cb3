package com.elvolix.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telbeto.ui.R;
import com.elvolix.javabean.MoneyHistoryBean;
import com.elvolix.service.PostDataService;
import com.elvolix.url.MyUrl;
import com.elvolix.utils.CommonUtils;
import com.elvolix.utils.Tool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 交易记录列表界面
 */
public class MoneyHistoryActivity extends Activity {
	private LinearLayout link_us_back_layout;
	
	private PullToRefreshListView listView;
	
	/**
	 * The last requested page number. A reload resets it to 1 and each load-more adds 1; a failed
	 * load sets it back to the page shown before.
	 */
	private int page = 0;
	
	private MyAdapter adapter = null;
	
	private List<MoneyHistoryBean> list = new ArrayList<MoneyHistoryBean>();
	private List<MoneyHistoryBean> temp = new ArrayList<MoneyHistoryBean>();
	
	private PostDataService service = new PostDataService();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.money_history_list);
		
		listView = (PullToRefreshListView) findViewById(R.id.history_listview);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setScrollingWhileRefreshingEnabled(true);
		
		link_us_back_layout = (LinearLayout) findViewById(R.id.link_us_back_layout);
		link_us_back_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// A negative scroll offset means the header is pulled out, so this is a pull from
				// the top and page 1 is reloaded. Otherwise the pull came from the bottom and the
				// next page is appended.
				loadData(listView.getScrollY() < 0);
				System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>执行刷新");
			}
		});
		
		// Starts the first load with a programmatic refresh 300 ms after creation. It goes through
		// the same refresh listener as a manual pull from the top.
		new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				listView.setRefreshing();
				return true;
			}
		}).sendEmptyMessageDelayed(0, 300);
	}
	
	/**
	 * 加载数据
	 * @param upOrDown true 为下拉刷新第一页，false 为加载下一页
	 */
	private void loadData(final boolean upOrDown) {
		final int lastPage = page;
		if (upOrDown) {
			page = 1;
		} else {
			page ++;
		}
		
		new AsyncTask<String, Void, Void>() {
			@Override
			protected Void doInBackground(String... params) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("LOGINID", Tool.getNewLoginId(getApplicationContext()));
				map.put("INDEX", page + "");
				// Each request asks for 20 rows of page INDEX.
				map.put("ROWS", 20 + "");
				
				String responseInfo = service.postData(MyUrl.moneyHistoryUrl, map);
				temp = null;
				try {
					JSONArray jsonArray = new JSONArray(responseInfo);
					HashMap<String, Object> dataMap = CommonUtils.getObjectFromJsonArray(jsonArray);
					if(dataMap.containsKey("SUCCESS")) {
						JSONArray arr = (JSONArray) dataMap.get("FORMLIST");
						if (arr != null) {
							Gson gson = new Gson();
							temp = gson.fromJson(arr.toString(), new TypeToken<List<MoneyHistoryBean>>() {
							}.getType());
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				listView.onRefreshComplete();
				
				if (temp != null) {
					if (upOrDown || adapter == null) {
						// A reload (or the first rows after a failed first load) replaces the list and
						// builds a new adapter. Loading more appends to the current list and only
						// notifies the adapter.
						list = temp;
						adapter = new MyAdapter();
						listView.setAdapter(adapter);
						listView.setMode(PullToRefreshBase.Mode.BOTH);
					} else {
						list.addAll(temp);
						adapter.notifyDataSetChanged();
					}
					// A batch of fewer than 10 rows counts as the end. Pulling from the bottom is
					// turned off, leaving only reload from the top, which turns it on again.
					if (temp.size() < 10) {
						listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						Toast.makeText(getApplicationContext(), "没有更多数据", Toast.LENGTH_SHORT).show();
					}
				} else {
					// A failed load keeps the page of the rows shown, so the next load-more asks again.
					page = lastPage;
				}
			}
		}.execute();
	}
	
	/**
	 * Reads the outer list field on every call, so reassigning list in onPostExecute takes effect.
	 * Each row is inflated anew and convertView is not reused.
	 */
	class MyAdapter extends BaseAdapter {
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
			MoneyHistoryBean bean = list.get(position);
			View v = View.inflate(getApplicationContext(), R.layout.money_history_list_item, null);
			
			TextView name = (TextView) v.findViewById(R.id.history_name);
			TextView time = (TextView) v.findViewById(R.id.history_time);
			TextView money = (TextView) v.findViewById(R.id.history_money);
			
			name.setText(bean.getTradeMark());
			time.setText(bean.getTradeTime());
			money.setText(bean.getTradeMoney());
			
			return v;
		}
		
	}
}
