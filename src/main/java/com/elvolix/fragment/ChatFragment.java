/*
 * Shows a two-tab header whose buttons swap the fragment in the chat container between a
 * position-invite list and a work-group list. onCreateView creates both child fragments once,
 * marks the receive-push tab as selected and shows the position-invite fragment. Each later click
 * first resets both tabs through initBgColor, then highlights the clicked tab and replaces the
 * container content with that tab's fragment.
 */
package com.elvolix.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.telbeto.ui.R;

public class ChatFragment extends Fragment implements View.OnClickListener{
	
	
	private Button recivePushButton;
	private Button workGroupButton;
	
	//定义两个fragment实例
	private WorkGroupFragment workGroupFragment;
	private PositionInviteFragment positionInviteFragment;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.chat_fragment, container,false);
		//获取到按钮实例
		recivePushButton = (Button) view.findViewById(R.id.chat_recive_push_button);
		workGroupButton = (Button) view.findViewById(R.id.chat_work_group_button);
		//初始化fragment实例
		workGroupFragment = new WorkGroupFragment();
		// Both instances live as long as this view, so switching back to a tab shows the same
		// fragment object again rather than a new one.
		positionInviteFragment = new PositionInviteFragment();
		//给两个按钮设置背景
		recivePushButton.setSelected(true);
		recivePushButton.setTextColor(Color.parseColor("#1A94D3"));
		recivePushButton.setOnClickListener(this);
		workGroupButton.setOnClickListener(this);
		//替换fragment
		FragmentManager manager = getFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.replace(R.id.chat_container, positionInviteFragment).commit();
		
		return view;
	}

	@Override
	public void onClick(View v) {
		// Clearing both tabs first leaves exactly one highlighted after a switch. A click on any
		// other id falls to default and leaves both cleared.
		initBgColor();
		
		switch (v.getId()) {
		case R.id.chat_recive_push_button:
			recivePushButton.setSelected(true);
			recivePushButton.setTextColor(Color.parseColor("#1A94D3"));
			FragmentManager manager1 = getFragmentManager();
			FragmentTransaction transaction1 = manager1.beginTransaction();	
			transaction1.replace(R.id.chat_container, positionInviteFragment).commit();
			break;
		case R.id.chat_work_group_button:
			workGroupButton.setSelected(true);
			workGroupButton.setTextColor(Color.parseColor("#1A94D3"));
			FragmentManager manager2 = getFragmentManager();
			FragmentTransaction transaction2 = manager2.beginTransaction();	
			transaction2.replace(R.id.chat_container, workGroupFragment).commit();		
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Resets both buttons to unselected with white text. Selection is shown both by the selected
	 * state and by the text color, so both must be reset together.
	 */
	public void initBgColor(){
		recivePushButton.setSelected(false);
		workGroupButton.setSelected(false);
		recivePushButton.setTextColor(Color.parseColor("#ffffff"));
		workGroupButton.setTextColor(Color.parseColor("#ffffff"));
	}

}
