/*
 * Shows the colleges of one province, read from a local SQLite table, as a list sorted by first
 * letter, with a letter header above the first entry of each letter group. It returns the tapped
 * college to the caller. onCreate reads the province id from the launching intent, wires the side
 * letter bar and item clicks, and opens the database through DataBaseHelper. It then calls
 * getSchool, which fills the shared list field, sorts it and attaches the adapter. The adapter,
 * the letter-bar callback and the click handler all index into that same list, so positions mean
 * the sorted order.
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
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telbeto.ui.MyApplication;
import com.telbeto.ui.R;
import com.elvolix.fragment.HomeFragment;
import com.elvolix.javabean.SchoolBean;
import com.elvolix.utils.DataBaseHelper;
import com.elvolix.utils.FirstLetterUtil;
import com.elvolix.view.SiderBar;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SchoolListActivity extends Activity implements SiderBar.OnTouchingLetterChangedListener{

	/**
	 * Holds the colleges in display order. It is filled by getSchool and read by the adapter, the
	 * click handler and the letter-bar callback, so a position means the same row in all three.
	 */
	private List<SchoolBean> list = new ArrayList<SchoolBean>();
	private ListView listView;
	private SiderBar siderBar;
	private MyAdapter adapter;
	private DataBaseHelper myDbHelper = null;

	/**
	 * Replaced in onCreate by the "proId" extra of the launching intent before getSchool runs its
	 * query.
	 */
	private String proId = "15";// 取到的省份的id


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.school_list_layout);

		//获取前一个intent传递过来的proId
		proId = getIntent().getStringExtra("proId");


		//定义listview侧边栏
        listView = (ListView) findViewById(R.id.school_listview);
        siderBar = (SiderBar) findViewById(R.id.school_siderbar);

		//侧边栏字母监听器
		siderBar.setOnTouchingLetterChangedListener(this);

		//listview点击后返回所选学校
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Returns the picked college id and name with result code 1. It also stores the id
				// in the app preferences under "coId", so the choice outlasts this screen.
				Intent i = new Intent(getApplicationContext(), HomeFragment.class);
				i.putExtra("coId",list.get(position).getCoId());
				i.putExtra("coName", list.get(position).getCoName());
				MyApplication.prefrence.edit().putString("coId", list.get(position).getCoId()).commit();
				setResult(1, i);
				finish();
			}
		});

		//打开数据库
        myDbHelper = new DataBaseHelper(this);
        try {
            // createDataBase runs before openDataBase. Failures of either are only printed, and
            // getSchool is still called afterwards.
            myDbHelper.createDataBase();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        try {
            myDbHelper.openDataBase();
        }catch(SQLException sqle){
            sqle.printStackTrace();

        }
		//获取学校列表
        getSchool();
    }

	/**
	 * Selects college rows whose proId equals the current province and builds one SchoolBean per
	 * row from the coId and name columns. The cursor and helper are closed before sorting, so the
	 * list is the only copy of the data from then on.
	 */
	public void getSchool(){
		//获取数据库
		SQLiteDatabase myDataBase = myDbHelper.getWritableDatabase();
		//创建游标类
		Cursor cursor = null ;
		if(myDataBase !=null ){
			cursor = myDataBase.rawQuery("select * from college where proId=?", new String[]{String.valueOf(proId)});
			while(cursor.moveToNext()){
				String schoolId = cursor.getString(cursor.getColumnIndex("coId"));
				String schoolName = cursor.getString(cursor.getColumnIndex("name"));
				SchoolBean schoolBean = new SchoolBean();
				schoolBean.setCoId(schoolId);
				schoolBean.setCoName(schoolName);
				list.add(schoolBean);
			}
			cursor.close();
			myDbHelper.close();
			// First letters are computed into a parallel array, then copied into each bean's sort
			// key. Collections.sort uses SchoolBean's own ordering; the headers and the letter-bar
			// search assume that equal keys end up next to each other.
			char[] chars = new char[list.size()];
			for(int i = 0 ; i < list.size() ; i++){
				chars[i] = FirstLetterUtil.getFirstEn(list.get(i).getCoName());
			}
			for(int j = 0 ; j < chars.length ; j++){
				list.get(j).setSortKey(chars[j]);
			}
			Collections.sort(list);
			//创建适配器
			adapter = new MyAdapter();
			//为了按照名称分组，让控件有些显示
			listView.setAdapter(adapter);
		}
	}

	// 设置返回键的监听
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is handled; it returns result code 2 with an intent that has no
		// extras. Returning false for every key leaves the event unconsumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent i = new Intent(getApplicationContext(), HomeFragment.class);
			setResult(2, i);
			finish();
		}
		return false;
	}

	//字母表事件
	@Override
	public void onTouchingLetterChanged(String s) {
		// Scans from the top for the first college whose sort key equals the touched letter,
		// scrolls to it and toasts the letter. If no college has that letter, the list does not
		// move and no toast appears.
		if(list != null){
			for(int i = 0 ; i < list.size() ; i++){
				SchoolBean school = list.get(i);
				if(s.equals(String.valueOf(school.getSortKey()))){
					listView.setSelection(i);
					Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}else{
			Toast.makeText(getApplicationContext(),"暂无信息", Toast.LENGTH_SHORT).show();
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
            // Every row reports id 0, so the click handler works from position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
			//更据布局文件获取控件视图
            convertView = View.inflate(getApplicationContext(), R.layout.city_item, null);
           //更据对象SchoolBean实例bean获取具体的首字母和学校名称
			SchoolBean school = list.get(position);

			TextView sortKey = (TextView) convertView.findViewById(R.id.sortkey_textview);
            TextView coName = (TextView) convertView.findViewById(R.id.cityName_textview);

			// For example, keys A, B, B give headers on rows 0 and 1 and hide the header on row 2.
			String enLetter = String.valueOf(school.getSortKey());

			// the first school of each letter in list order carries the letter header
			if(position == 0 || list.get(position - 1).getSortKey() != school.getSortKey()){
				sortKey.setText(enLetter);
				sortKey.setVisibility(View.VISIBLE);
			}else{
				sortKey.setVisibility(View.GONE);
			}
			coName.setText(school.getCoName());

            return convertView;
        }
    }

}
