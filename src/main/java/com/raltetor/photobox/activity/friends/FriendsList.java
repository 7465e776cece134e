/*
 * Keeps friends in a list sorted by an order key, plus a hash from user ID to list position.
 * Lookups, renames and photo updates use the hash to find entries directly. init wraps the
 * supplied users, then sortFriend fills the keys, sorts and rebuilds the hash. Every sort here is
 * followed by list2hash, so hash values match list positions. The static m_SortType picks the key:
 * 1 uses the full name, and any other value moves the last word to the front.
 */
package com.raltetor.photobox.activity.friends;

import com.raltetor.photobox.datastruct.FacebookUser;

import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class FriendsList{
	/**
	 * Static, so it is shared by all instances; it is read on each orderName and searchFriend
	 * call.
	 */
	public static int m_SortType=1;
	private Hashtable<String, Integer> m_FriendsHash=new Hashtable<String, Integer>(100);	
	public Vector<UserInfo> m_FriendsList=new Vector<UserInfo>();	
	public boolean m_hasInitialed=false;
	
	/**
	 * Must run after every reorder, or getFriendIndex returns stale positions; with duplicate IDs
	 * the last position wins.
	 */
	private void list2hash() {		
		int n_max=m_FriendsList.size();
		m_FriendsHash.clear();
		for (int i=0;i<n_max;i++) {
			m_FriendsHash.put(m_FriendsList.get(i).user_id, Integer.valueOf(i));				
		}	
		
	}
	
	/**
	 * Runs once until clear resets m_hasInitialed; order keys are set before sorting because
	 * compareTo reads them.
	 */
	private void sortFriend() {		
		if (!m_hasInitialed) {
			orderName();
			Collections.sort(m_FriendsList);
			list2hash();
			m_hasInitialed=true;
		}
	}	
	
	/**
	 * Returns -1 for an unknown ID, including before any init.
	 */
	public int getFriendIndex(String friend_id) {
		return m_FriendsHash.containsKey(friend_id)?m_FriendsHash.get(friend_id):-1;
	}
	
	/**
	 * "Ann Lee Smith" has its last space at 7, giving "Smith Ann Lee"; a name without a space
	 * comes back unchanged.
	 */
	private String name2order(String name) {
		int idx=name.lastIndexOf(" ");
		return ((idx!=-1)?(name.substring(idx+1)+" "+name.substring(0, idx)):name);		
	}	
	
	private void orderName() {
		int n_max=m_FriendsList.size();
		for (int i=0;i<n_max;i++) {
			if (m_SortType==1)
				m_FriendsList.get(i).user_name_order=m_FriendsList.get(i).user_name;
			else
				m_FriendsList.get(i).user_name_order=name2order(m_FriendsList.get(i).user_name);
		}	
	}
	
	/**
	 * Case-insensitive search returning list positions: names starting with the word come first,
	 * then names containing it later on, each group in list order. Searching "an" over "Dan",
	 * "Anna" returns Anna's index, then Dan's; an empty word matches every entry at position 0.
	 */
	public Vector<Integer> searchFriend(String word) {
		String s=word.toLowerCase();
		Vector<Integer> vr=new Vector<Integer>();
		Vector<Integer> temp_vr=new Vector<Integer>();
		int i,n_max=m_FriendsList.size();
		
		for (i=0;i<n_max;i++) {
			String str;
			if (m_SortType==1) str=m_FriendsList.get(i).user_name;
				else str=m_FriendsList.get(i).user_name_order;
			int idx=str.toLowerCase().indexOf(s);
			if (idx==0) vr.add(i);
			else
				if (idx>0) 
					temp_vr.add(i);
		}
		
		n_max=temp_vr.size();
		for (i=0;i<n_max;i++) vr.add(temp_vr.get(i));
		temp_vr.clear();
		
		return vr;
	}
	
	public boolean updateFriendName(String user_id,String name) {		
		int idx=getFriendIndex(user_id);
		if (idx==-1) return false;
		m_FriendsList.get(idx).user_name=name;
		// After a rename the order keys are recomputed, then the list is re-sorted and re-indexed.
		if (m_hasInitialed) {
			orderName();
			Collections.sort(m_FriendsList);
			list2hash();
		}
		return true;
		
	}
	
	/**
	 * Setting has_photoed is what lets getUserPhotoUrl return this URL.
	 */
	public boolean updateFriendPhoto(String user_id,String user_photo_url) {
		int idx=getFriendIndex(user_id);
		if (idx==-1) return false;
	
		m_FriendsList.get(idx).user_photo_url=user_photo_url;
		m_FriendsList.get(idx).has_photoed=true;
		return true;		
	}		
	
	public void clear() {
		m_FriendsList.clear();
		m_FriendsHash.clear();		
		m_hasInitialed=false;
	}
	
	public void reset(Vector<GraphUserInfo> v_id) {
		clear();
		init(v_id);		
	}
	
	/**
	 * clear sets m_hasInitialed to false, so the sortFriend call at the end always sorts.
	 */
	public void init(Vector<GraphUserInfo> v_id) {
		int n_max=v_id.size();	
		clear();
		for (int i=0;i<n_max;i++) {
			UserInfo user=new UserInfo(v_id.get(i));
			m_FriendsList.add(user);
		}	
		sortFriend();
	}
	
	public void init(List<FacebookUser> v_list) {		
		int n_max=v_list.size();
		clear();
		for (int i=0;i<n_max;i++) {
			UserInfo user=new UserInfo(v_list.get(i));
			m_FriendsList.add(user);
		}	
		sortFriend();
	}
	
	/**
	 * Null for an unknown ID or while has_photoed is false; entries built from GraphUserInfo start
	 * false until updateFriendPhoto.
	 */
	public String getUserPhotoUrl(String user_id) {
		int idx=getFriendIndex(user_id);
		if (idx==-1) return null;
		boolean b=m_FriendsList.get(idx).has_photoed;
		return b?m_FriendsList.get(idx).user_photo_url:null;
	}

}
