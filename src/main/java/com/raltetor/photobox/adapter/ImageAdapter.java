/*
 * Builds the bottom tab bar rows once, in the constructor, and returns the same row views from
 * getView so each row keeps its own highlight. SetFocus repaints every row: the chosen index gets
 * the current background and selected icon, and the rest get the normal ones. Each row's icon and
 * label are kept in a holder set as the view's tag, which SetFocus reads back. initWidget always
 * inflates four rows while getCount reports menuCount, so menuCount above four makes getView and
 * SetFocus index past the lists.
 */
package com.raltetor.photobox.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltetor.photobox.R;

import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends BaseAdapter {
	private Context mContext;
	private int menuCount;
	/**
	 * Rows built by initWidget, indexed by tab position and shared by getView and SetFocus.
	 */
	private List<View> convertViews;//菜单LIST
	public LayoutInflater inflater;
	/**
	 * Normal icons, indexed by tab position; bottomImageSelected below holds the highlighted icons
	 * in the same order.
	 */
	private static int[] bottomImage = new int[]{
		R.drawable.mine,
		R.drawable.mypage,
		R.drawable.friends,
		R.drawable.local
		};
	
	private static int[] bottomImageSelected = new int[]{
		R.drawable.mine_b,
		R.drawable.mypage_b,
		R.drawable.friends_b,
		R.drawable.local_b
		};
	
	/**
	 * The inflater must be assigned before initWidget runs, since initWidget inflates every row
	 * right away.
	 */
	public ImageAdapter(Context c, int num){
		mContext = c;
		inflater = LayoutInflater.from(mContext);
		this.menuCount = num;
		convertViews = new ArrayList<View>();
		initWidget();
	}
	
	@Override
	public int getCount(){
		return menuCount;
	}
	
	@Override
	public Object getItem(int pos){
		return pos;
	}
	
	@Override
	public long getItemId(int pos){
		return pos;
	}
	
	/**
	 * Example with four tabs: SetFocus(2) gives rows 0, 1 and 3 tab_bg with plain icons, and row 2
	 * tab_bg_current with friends_b. A value outside 0 to menuCount-1 leaves every tab
	 * unhighlighted.
	 */
	public void SetFocus(int CFocused){//显示哪个菜单图标项变灰哪个变亮，传递数字CFocused 
		for(int ii = 0;ii < menuCount;ii++){  
			if(convertViews.size() > 0){ 
				BottomHolder holder = (BottomHolder)convertViews.get(ii).getTag();
				if(ii != CFocused){   
					convertViews.get(ii).
						setBackgroundResource(R.drawable.tab_bg);  
					holder.img.setImageResource(bottomImage[ii]);  
				}
				else if(ii == CFocused){
					convertViews.get(ii).
						setBackgroundResource(R.drawable.tab_bg_current);  
					holder.img.setImageResource(bottomImageSelected[ii]);  
				}  
			} 
		}     
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are prebuilt and each carries its own tab state, so the row of this position is
		// returned even when a recycled convertView (maybe another tab's row) is passed.
		return convertViews.get(position);
	}
	
	public void initWidget(){
		// Tab 0 starts highlighted here, the same state SetFocus(0) produces.
		for(int i = 0;i < 4;i++){ 
			//portal引导区 
		    RelativeLayout v = (RelativeLayout) inflater
						.inflate(R.layout.main_bottom_layout, null);
			BottomHolder holder = new BottomHolder();
			holder.img = (ImageView)v.findViewById(R.id.main_bottom_img);
			holder.tv = (TextView)v.findViewById(R.id.main_bottom_tv);  
			// The holder stored as the tag lets SetFocus reach the icon later without another
			// lookup.
			v.setTag(holder); 
			if(i == 0){  
				v.setBackgroundResource(
						R.drawable.tab_bg_current);  
				holder.img.setImageResource(bottomImageSelected[i]);
				holder.tv.setText(R.string.view_mine_tabbar);
			}
			else if(i == 1){
				v.setBackgroundResource(
						R.drawable.tab_bg);  
				holder.img.setImageResource(bottomImage[i]);
				holder.tv.setText(R.string.view_pages_tabbar);
			}else if(i == 2){
				v.setBackgroundResource(
						R.drawable.tab_bg);
				holder.img.setImageResource(bottomImage[i]);
				holder.tv.setText(R.string.view_friends_tabbar);
			}else if(i == 3){
				v.setBackgroundResource(
						R.drawable.tab_bg);  
				holder.img.setImageResource(bottomImage[i]);
				holder.tv.setText(R.string.view_loaded_tabbar);
			} 
			convertViews.add(v);
		} 
	}
	
	@SuppressWarnings("unused")
	private class BottomHolder{
		private ImageView img;
		private TextView tv;
	}  
}
