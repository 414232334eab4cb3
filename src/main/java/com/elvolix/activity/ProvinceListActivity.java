/*
 * Shows the provinces from the T_Province table as a list grouped by first letter, with a side
 * letter bar for jumping to a letter. onCreate must create and open the database before
 * getProvince reads it. getProvince fills the shared list that the adapter, the row click handler
 * and the letter bar all index by position. Picking a province opens SchoolListActivity for a
 * result. When that screen returns result code 1, its coId and coName are passed on to this
 * screen's caller with result code 0, and the back key returns result code 3.
 */
package com.elvolix.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telbeto.ui.R;
import com.elvolix.javabean.ProvinceBean;
import com.elvolix.utils.DataBaseHelper;
import com.elvolix.utils.FirstLetterUtil;
import com.elvolix.view.SiderBar;
import com.elvolix.view.SiderBar.OnTouchingLetterChangedListener;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProvinceListActivity extends Activity implements OnTouchingLetterChangedListener{
	
	private ListView listView;
	private MyAdapter adapter;
	/**
	 * Rows are copied in and then sorted before the adapter is attached, so every position used by
	 * the listeners refers to the sorted order.
	 */
	private List<ProvinceBean> list = new ArrayList<ProvinceBean>();
	private DataBaseHelper myDbHelper = null;
	private SiderBar siderBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.province_layout);
		listView = (ListView) findViewById(R.id.province_listview);
		siderBar = (SiderBar) findViewById(R.id.province_siderbar);
		siderBar.setOnTouchingLetterChangedListener(this);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent(getApplicationContext(), SchoolListActivity.class);
				i.putExtra("proId", list.get(position).getProId());
				// Request code 1 is the one onActivityResult checks for.
				startActivityForResult(i, 1);
			}
		});
		myDbHelper = new DataBaseHelper(this);
		try {
			// Failures here and in openDataBase are only printed; getProvince runs regardless.
			myDbHelper.createDataBase();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			myDbHelper.openDataBase();
		} catch (SQLException e) {
			e.printStackTrace();
		} 
		getProvince();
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
			// Row ids are not used; every row reports 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row view is inflated on every call, and convertView is not reused.
			View v  = View.inflate(getApplicationContext(), R.layout.city_item, null);
			ProvinceBean pro = list.get(position);
			TextView sortKey = (TextView) v.findViewById(R.id.sortkey_textview);
			TextView proName = (TextView) v.findViewById(R.id.cityName_textview);
			// The header test relies on equal keys being adjacent after sorting; for example, keys
			// A, A, B show headers at positions 0 and 2 only.
			String enLetter = String.valueOf(pro.getSortKey());
			// the first province of each letter in list order carries the letter header
			if (position == 0 || list.get(position - 1).getSortKey() != pro.getSortKey()) {
				sortKey.setText(enLetter);
				sortKey.setVisibility(View.VISIBLE);
			}else {
				sortKey.setVisibility(View.GONE);
			}
			proName.setText(pro.getProName());
			return v;
		}
		
	}
	public void getProvince(){
		SQLiteDatabase database = myDbHelper.getWritableDatabase();
		if (database!=null) {
			// Columns are looked up by name; ProSort becomes the province id that is later handed
			// to the school list.
			Cursor cursor = database.rawQuery("select * from T_Province", null);
			while (cursor.moveToNext()) {
				String proName = cursor.getString(cursor.getColumnIndex("ProName"));
				String proSort = cursor.getString(cursor.getColumnIndex("ProSort"));
				ProvinceBean provinceBean = new ProvinceBean();
				provinceBean.setProId(proSort);
				provinceBean.setProName(proName);
				list.add(provinceBean);
			}
			cursor.close();
			// The helper is closed once all rows are copied into beans, so nothing after this
			// point needs the database.
			myDbHelper.close();
			// Sort keys are first collected into an array that parallels the list and then written
			// back, so array[i] always belongs to list.get(i).
			char[] array = new char[list.size()];
			for (int i = 0; i < list.size(); i++) {
				ProvinceBean provinceBean = list.get(i);
				char sortKey = FirstLetterUtil.getFirstEn(provinceBean.getProName());
				array[i] = sortKey;
			}
			for (int j = 0; j < array.length; j++) {
				ProvinceBean provinceBean = list.get(j);
				provinceBean.setSortKey(array[j]);
			}
			// Sorting uses ProvinceBean's natural ordering, and both the headers and the letter
			// jump assume that it groups equal sort keys.
			Collections.sort(list);
			adapter = new MyAdapter();
			// The adapter is created only after sorting, so the first draw already shows the
			// grouped order.
			listView.setAdapter(adapter);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			Intent i = new Intent(getApplicationContext(), EditOfferActivity.class);
			// On back the caller receives result code 3; other keys return false so they keep
			// default handling.
			setResult(3, i);
			finish();
		}
		return false;
	}
	@Override
	public void onTouchingLetterChanged(String s) {
		if (list!=null) {
			// Scans from the top and selects the first province whose key equals the touched
			// letter. For example, touching B jumps to the first B row, and a letter with no
			// province leaves the list unchanged without a toast.
			for (int i = 0; i < list.size(); i++) {
				ProvinceBean proBean = list.get(i);
				if (s.equals(String.valueOf(proBean.getSortKey()))) {
					listView.setSelection(i);
					Toast.makeText(getApplicationContext(), s, 0).show();
					break;
				}
			}
		}else {
			Toast.makeText(getApplicationContext(), "暂无信息",0).show();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode==1) {
			// Only result 1 for request 1 is handled, and data is read without a null check; any
			// other result leaves this screen open.
			if (resultCode==1) {
				Intent i = new Intent(getApplicationContext(), EditOfferActivity.class);
				i.putExtra("coId", data.getStringExtra("coId"));
				i.putExtra("coName", data.getStringExtra("coName"));
				setResult(0,i);
				finish();
			}
		}
	}
}
