/*
 * Lets the user pick a city. A background task fetches the city list, gives each city a
 * first-letter sort key via FirstLetterUtil, sorts the list and shows it with a letter header on
 * the first city of each letter. The side bar scrolls to the first city with the touched letter. A
 * tap returns cityName and cityId through setResult with code 0, and the back key returns cityName
 * "1" with the same code.
 */
package com.elvolix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telbeto.ui.R;
import com.elvolix.fragment.HomeFragment;
import com.elvolix.javabean.CityInfo;
import com.elvolix.service.PostDataService;
import com.elvolix.url.MyUrl;
import com.elvolix.utils.FirstLetterUtil;
import com.elvolix.utils.Tool;
import com.elvolix.view.SiderBar;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *  展示城市列表用于选择城市
 */
public class CityListActivity extends Activity implements SiderBar.OnTouchingLetterChangedListener{
	private ListView listView;
	private PostDataService service = new PostDataService();
	private MyAdapter adapter;
	/**
	 * Stays null until the fetch succeeds; onTouchingLetterChanged checks for this.
	 */
	private List<CityInfo> list;
	private SiderBar siderBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.city_list_layout);
		listView = (ListView) findViewById(R.id.city_listview);
		siderBar = (SiderBar) findViewById(R.id.siderbar);
		siderBar.setOnTouchingLetterChangedListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped position indexes the sorted list directly, because the adapter shows
				// list in its order.
				CityInfo city = list.get(position);
				Intent i = new Intent(getApplicationContext(), HomeFragment.class);
				i.putExtra("cityName", city.getLabel());
				i.putExtra("cityId", city.getValue());
				setResult(0, i);
				finish();
			}
		});
		new GetCityListTask().execute();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns cityName "1" and no cityId, under the same result code 0 a real pick uses.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			Intent i = new Intent(getApplicationContext(), HomeFragment.class);
			i.putExtra("cityName", "1");
			setResult(0, i);
			finish();
		}
			
		return false;
	}
	class GetCityListTask extends AsyncTask<Void, Void, List<CityInfo>>{

		@Override
		protected List<CityInfo> doInBackground(Void... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("LOGINID", Tool.getNewLoginId(getApplicationContext()));
			String responseInfo = service.postData(MyUrl.getCityListUrl, map);
			System.out.println(responseInfo);
			JSONArray arrayT2 = null;
			try{
				JSONArray array = new JSONArray(responseInfo);
				// The cities are read from the reply's second element under JSONOBJECT. Any parse
				// failure returns null, which onPostExecute reports with a toast.
				JSONObject jsonObject = array.getJSONObject(1);
				//获取返回List<CityInfo>对象的JSONArray
				arrayT2 = jsonObject.getJSONArray("JSONOBJECT");
				
			}catch(Exception e){
				e.printStackTrace();
				return null;
			}
			Gson gson = new Gson();
			List<CityInfo> listTemp = gson.fromJson(arrayT2.toString(), new TypeToken<List<CityInfo>>(){}.getType());
			return listTemp;
		}
		@Override
		protected void onPostExecute(List<CityInfo> result) {
			super.onPostExecute(result);
			if(result==null){
				Toast.makeText(getApplicationContext(), "暂无信息", Toast.LENGTH_SHORT).show();
				return;
			}
			list = result;
			
			// Every city gets its first letter before sorting, and Collections.sort then orders
			// list by CityInfo's own comparison.
			char[] array = new char[list.size()];
			
			for(int i=0; i<list.size(); i++){
				array[i] = FirstLetterUtil.getFirstEn(list.get(i).getLabel());
			}
			
			
			for(int j=0; j<array.length; j++){
				list.get(j).setSortKey(array[j]);
			}
			//按首字母排序
			Collections.sort(list);
			
			adapter = new MyAdapter();
			//为ListView设置适配器
			listView.setAdapter(adapter);
		}
		
	}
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
			// A new row is inflated for each position. For sorted keys B, B, C, row 0 shows header
			// B, row 1 hides it and row 2 shows C.
			View v = View.inflate(getApplicationContext(), R.layout.city_item,null);
			CityInfo city = list.get(position);
			TextView sortKey = (TextView) v.findViewById(R.id.sortkey_textview);
			TextView cityName = (TextView) v.findViewById(R.id.cityName_textview);
			char firstLetter = city.getSortKey();
			String enLetter = String.valueOf(firstLetter);
			// the first city of each letter in list order carries the letter header
			if(position == 0 || list.get(position - 1).getSortKey() != firstLetter){
				sortKey.setText(enLetter);
				sortKey.setVisibility(View.VISIBLE);
			}else{
				sortKey.setVisibility(View.GONE);
			}
			cityName.setText(city.getLabel());
			return v;
		}
		
	}
	@Override
	public void onTouchingLetterChanged(String s) {
		if(list!=null){
			for(int i=0; i<list.size(); i++){
				CityInfo city = list.get(i);
				// The loop stops at the first match, so the list is positioned at the first city
				// with that letter and one toast is shown.
				if(s.equals(String.valueOf(city.getSortKey()))){
					listView.setSelection(i);
					Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}else{
			Toast.makeText(getApplicationContext(), "暂无信息", Toast.LENGTH_SHORT).show();
		}
	}
}
