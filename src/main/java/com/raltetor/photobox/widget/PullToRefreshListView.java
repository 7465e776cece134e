/*
 * Extends ListView with a pull-down refresh header and a sized footer. Touch events move the
 * header's top padding, and scroll callbacks switch its state between pull, release and refreshing
 * while flipping the arrow. Lifting the finger past the threshold calls the OnRefreshListener, and
 * the caller must end the cycle with onRefreshComplete. The footer is sized from the row count so
 * the list can always scroll far enough to hide the header behind position 1. Adapters are told
 * apart by their class name, and some adapter-specific hooks are called on touch and scroll.
 */
package com.raltetor.photobox.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raltetor.photobox.R;
import com.raltetor.photobox.activity.friends.FriendsActivity;
import com.raltetor.photobox.activity.myalbums.MyAlbumsActivity;
import com.raltetor.photobox.activity.mypages.MyPagesActivity;
import com.raltetor.photobox.activity.photos.PhotoCommentsActivity;
import com.raltetor.photobox.util.Log;
import com.raltetor.photobox.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {
	
	/**
	 * Header states run TAP_TO_REFRESH to PULL_TO_REFRESH to RELEASE_TO_REFRESH to REFRESHING,
	 * then back to TAP_TO_REFRESH. LIST_ITEM_HEIGHT is the assumed row height used whenever real
	 * rows can't be measured.
	 */
	private static final int TAP_TO_REFRESH = 1, PULL_TO_REFRESH = 2, RELEASE_TO_REFRESH = 3, REFRESHING = 4, LIST_ITEM_HEIGHT = 60;
	
	private LayoutInflater mInflater;
	private LinearLayout mRefreshView;
	private TextView mRefreshViewText;
	private ImageView mRefreshViewImage;
	private TextView mRefreshViewLastUpdated, footerTextView, albumsNumber;
	/**
	 * mRefreshViewHeight is the header's measured height and the pull threshold. mFooterViewHeight
	 * is recomputed whenever the row count or the list height changes.
	 */
	private int mCurrentScrollState, mRefreshState, mRefreshViewHeight, mWindowHeight, mItemTotalHeight, mFooterViewHeight, mAdapterCount;
	private RotateAnimation mFlipAnimation, mReverseFlipAnimation;
	private OnRefreshListener mOnRefreshListener;
	private int mRefreshOriginalTopPadding, mLastMotionY;
	private ProgressBar mRefreshViewProgress;
	private AbsListView.OnScrollListener mOnScrollListener;
	public Activity context;
	private Adapter adapter;
	private LinearLayout footerView;
	/**
	 * isFirstRun allows one footer recalculation from real row heights. isActionDown allows one
	 * re-anchoring of the pull origin per refresh cycle.
	 */
	private boolean isFirstRun = true, isActionDown = true;
	
	/**
	 * Tapping the header starts a refresh by the same path a release does, unless one is already
	 * running.
	 */
	private class OnClickRefreshListener implements OnClickListener {

		public void onClick(View v) {
			if (mRefreshState!=REFRESHING) {
				prepareForRefresh();

				onRefresh();
			}
		}
	}
	
	public PullToRefreshListView(Context context) {

		super(context);

		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {

		super(context, attrs);

		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs,
			int defStyle) {

		super(context, attrs, defStyle);

		init(context);
	}

	/**
	 * Sets up the arrow animations and the header and footer views.
	 * 
	 * @param context
	 */
	private void init(Context context) {

		// The cast requires an Activity context, and setAdapter later uses it to read the display
		// height.
		this.context = (Activity) context;
		// Both rotations turn the arrow about its centre. fillAfter keeps the final angle, so the
		// arrow stays flipped until the reverse animation runs.
		mFlipAnimation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);

		mFlipAnimation.setInterpolator(new LinearInterpolator());

		mFlipAnimation.setDuration(250);
		mFlipAnimation.setFillAfter(true);

		mReverseFlipAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		
		mReverseFlipAnimation.setInterpolator(new LinearInterpolator());
		mReverseFlipAnimation.setDuration(250);
		mReverseFlipAnimation.setFillAfter(true);
		
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mRefreshView = (LinearLayout) mInflater.inflate(R.layout.public_pull_to_refresh_header , null);
		
		mRefreshViewText = (TextView) mRefreshView.findViewById(R.id.pull_to_refresh_text);
		mRefreshViewImage =  (ImageView) mRefreshView.findViewById(R.id.pull_to_refresh_image);
		mRefreshViewProgress = (ProgressBar) mRefreshView.findViewById(R.id.pull_to_refresh_progress);
		mRefreshViewLastUpdated = (TextView) mRefreshView.findViewById(R.id.pull_to_refresh_updated_at);
		mRefreshViewImage.setMinimumHeight(50);
		mRefreshView.setOnClickListener(new OnClickRefreshListener());
		// This is the padding restored after a pull, because applyHeaderPadding overwrites the top
		// padding while dragging.
		mRefreshOriginalTopPadding = mRefreshView.getPaddingTop();
		mRefreshState = TAP_TO_REFRESH;
		addHeaderView(mRefreshView);

		footerView = (LinearLayout) mInflater.inflate(R.layout.public_pull_to_refresh_footer , null);
		albumsNumber = (TextView) footerView.findViewById(R.id.albums_number);
		footerTextView = (TextView) footerView.findViewById(R.id.rooms_list_item_info);
		footerView.setFocusable(false);
		footerView.setFocusableInTouchMode(false);
		footerView.setEnabled(false);
		footerView.setBackgroundColor(Color.TRANSPARENT);
		addFooterView(footerView);
		
		// This goes straight to super, because the overridden setOnScrollListener only stores an
		// outside listener that this class forwards to.
		super.setOnScrollListener(this);

		
		// The header is measured before any layout pass, so its height is known as the pull
		// threshold from the start.
		measureView(mRefreshView);

		mRefreshViewHeight = mRefreshView.getMeasuredHeight();	
		
		
	}
	
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Position 0 is the header, so selecting 1 starts the list with the header scrolled out of
		// view.
		setSelection(1);
	}
	
	/**
	 * Sets the footer text and height from mFooterViewHeight, which callers must compute first.
	 */
	public void setFooterHeight() {
		Log.v(15, "===" + mFooterViewHeight + "===");
		// The order of these checks matters, since class names are matched by substring and the
		// first match wins.
		if(adapter.getClass().toString().contains("FriendsList")){
			mAdapterCount = adapter.getCount();
			footerTextView.setText(R.string.friend_list_pull_to_refresh_footer_friends);
			Log.d(18, "==== currentNumber: " + mAdapterCount + " ====");
			albumsNumber.setText(mAdapterCount + "");
			footerView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, mFooterViewHeight));
		}else if(adapter.getClass().toString().contains("Comment")){
			albumsNumber.setText(PhotoCommentsActivity.nComment + context.getString(R.string.photo_comment_showtext_comment) + ", ");
			footerTextView.setText(PhotoCommentsActivity.nLike +context.getString(R.string.photo_comment_showtext_likes));
			// The comments footer is kept at least 200 tall even when rows fill the screen.
			if(mFooterViewHeight<200) {
				mFooterViewHeight = 200;
			}
			footerView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, mFooterViewHeight));
		}else if(adapter.getClass().toString().contains("Pages")){
			mAdapterCount = adapter.getCount();
			footerTextView.setText(R.string.view_mine_pages);
			albumsNumber.setText(mAdapterCount + "");
			footerView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, mFooterViewHeight));
		}else {
			// Any other adapter shows the last stored count unchanged.
			albumsNumber.setText(mAdapterCount + "");
			footerView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, mFooterViewHeight));
		}
	}
	
	@Override
	public void setAdapter(ListAdapter adapter) {
		
		this.adapter = adapter;
		mWindowHeight = context.getWindowManager().getDefaultDisplay()
		.getHeight();
		mAdapterCount = adapter.getCount();
		mItemTotalHeight = mAdapterCount * LIST_ITEM_HEIGHT;
		// For example, an 800 display with 5 rows and an 80 header gives 800 − 300 + 80 = 580.
		// With 20 rows the result is −320, which is raised to 30.
		mFooterViewHeight = mWindowHeight - mItemTotalHeight + mRefreshViewHeight;
		if (mFooterViewHeight <= 30) {
			mFooterViewHeight = 30;
		}
		setFooterHeight();
		
		// The footer is sized before the adapter is attached, and selecting 1 then hides the
		// header.
		super.setAdapter(adapter);
		setSelection(1);
	}

	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener l) {

		// Keeps the caller's listener so onScroll and onScrollStateChanged can pass events on
		// after their own handling.
		mOnScrollListener = l;
	}
	
	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {

		mOnRefreshListener = onRefreshListener;
	}

	public void setLastUpdated() {
		// The leading space in the pattern separates the date from the label. The pattern gives
		// month/day/year and 24-hour time.
		SimpleDateFormat sdf = new SimpleDateFormat(" MM/dd/yyyy HH:mm");
		mRefreshViewLastUpdated.setText(context.getString(R.string.pull_to_refresh_last_update) + sdf.format(new Date()));
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// These adapter hooks run on every touch event, before the header logic, and the event
		// then reaches super for normal scrolling.
		if(adapter!=null && adapter.getClass().toString().contains("MyAlbums")){
			((MyAlbumsActivity.MyAlbumAdapter)adapter).withdrawKeyboard();
		}
		if(adapter!=null && adapter.getClass().toString().contains("MyPages")){
			((MyPagesActivity.PagesAdapter)adapter).withdrawKeyboard();
		}
		if(adapter!=null) {
			if(adapter.getClass().toString().contains("Comment")){
				((PhotoCommentsActivity.CommentsAdapter)adapter).onScroll();
			}
			else if(adapter.getClass().toString().contains("Friends")){
				((FriendsActivity.FriendsListAdapter)adapter).onScroll();
			}
		}
		final int y = (int) event.getY();
		int count = adapter!=null ? adapter.getCount() : 0;
		View singleView ;
		if(count > 0) {
			singleView = this.getChildAt(1);
		} else {
			singleView = this.getChildAt(0);
		}
		
		switch (event.getAction()) {

			case MotionEvent.ACTION_UP:
				
				if (!isVerticalScrollBarEnabled()) {
					setVerticalScrollBarEnabled(true);
				}
				
				// On release with the header showing, a RELEASE_TO_REFRESH state starts the
				// refresh. A header left partly hidden is reset and scrolled back out of view.
				if (getFirstVisiblePosition() == 0 && mRefreshState != REFRESHING) {
					if ((mRefreshView.getBottom() > mRefreshViewHeight || mRefreshView.getTop() > 0)
							&& mRefreshState == RELEASE_TO_REFRESH) {
						mRefreshState = REFRESHING;

						prepareForRefresh();

						onRefresh();
					} else if (mRefreshView.getBottom() < mRefreshViewHeight
							|| mRefreshView.getTop() < 0) {
						resetHeader();
						setSelection(1);
					}
				}
				break;
		
		case MotionEvent.ACTION_DOWN:
			
			// Records where the finger went down, which is the origin applyHeaderPadding measures
			// the pull from.
			mLastMotionY = y;
			
			// On the first touch the rows have been laid out, so the footer is recomputed from a
			// real row height. Child 1 skips the header. The list's own height is used here rather
			// than the window height. Before an adapter is set there are no rows, so it waits.
			if (isFirstRun && adapter != null) {
				isFirstRun = false;
				View item;
				if(count > 1) {
					item = this.getChildAt(1);
				} else {
					item = this.getChildAt(0);
				}
				if(item != null) {
					mItemTotalHeight = (item.getHeight() * count);
				} else {
					mItemTotalHeight = count * LIST_ITEM_HEIGHT;
				}
				
				mFooterViewHeight = getHeight() - mItemTotalHeight + mRefreshViewHeight;
				
				String lastUpdate = mRefreshViewLastUpdated.getText().toString();
				if(StringUtil.isEmpty(lastUpdate)) {
					SimpleDateFormat sdf = new SimpleDateFormat(" MM/dd/yyyy HH:mm");
					mRefreshViewLastUpdated.setText(context.getString(R.string.pull_to_refresh_last_update) + sdf.format(new Date()));
				}
				
				setFooterHeight();
			}
			break;

		case MotionEvent.ACTION_MOVE:
			// Only a pull on the shown header moves it; ACTION_UP and resetHeader restore it.
			if (getFirstVisiblePosition() == 0 && mRefreshState != REFRESHING) {
				applyHeaderPadding(event);
			}
			break;
		}

		return super.onTouchEvent(event);
	}

	private void applyHeaderPadding(MotionEvent ev) {
		
		int pY = (int) ev.getY();

		// This branch re-anchors the origin only when mLastMotionY is 0, as after
		// onRefreshComplete. Shifting it by the header height leaves the padding at 0 on this
		// first move.
		if (isActionDown && mLastMotionY == 0) {
			String lastUpdate = mRefreshViewLastUpdated.getText().toString();
			
			if(StringUtil.isEmpty(lastUpdate)) {
				SimpleDateFormat sdf = new SimpleDateFormat(" MM/dd/yyyy HH:mm");
				mRefreshViewLastUpdated.setText(context.getString(R.string.pull_to_refresh_last_update) + sdf.format(new Date()));
			}
			
			isActionDown = false;
			// With a down point of 300 and an 80 header, moving to 400 gives (400 − 300 − 80) /
			// 2.5 = 8. A drag shorter than the header gives negative padding, which keeps the
			// header partly hidden.
			mLastMotionY = pY - mRefreshViewHeight;
		}

		// Damp the pull distance so the header moves slower than the finger
		int mPressedY = (int) ((pY - mLastMotionY - mRefreshViewHeight) / 2.5);

		mRefreshView.setPadding(mRefreshView.getPaddingLeft(), mPressedY,
				mRefreshView.getPaddingRight(), mRefreshView.getPaddingBottom());
	}

	private void resetHeaderPadding() {
		
		mRefreshView.setPadding(mRefreshView.getPaddingLeft(),
				mRefreshOriginalTopPadding, mRefreshView.getPaddingRight(),
				mRefreshView.getPaddingBottom());
	}

	private void resetHeader() {
		
		// The guard makes repeated resets cheap and keeps a running arrow animation from being
		// cleared twice.
		if (mRefreshState != TAP_TO_REFRESH) {
			mRefreshState = TAP_TO_REFRESH;
			resetHeaderPadding();
			mRefreshViewText.setText(R.string.pull_to_refresh_tap_label);
			mRefreshViewImage.setImageResource(R.drawable.ic_pulltorefresh_arrow);
			mRefreshViewImage.clearAnimation();
			mRefreshViewImage.setVisibility(View.GONE);
			mRefreshViewProgress.setVisibility(View.GONE);
		}
	}

	private void measureView(View child) {
		
		ViewGroup.LayoutParams p = child.getLayoutParams();
		
		if (p == null) {
			
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,  ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		// Width and height are measured without a parent size limit, so the header reports its
		// natural size.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		
		int lpHeight = p.height;
		
		int childHeightSpec;
		
		// A fixed positive height is honoured exactly. Wrap or fill heights are measured
		// UNSPECIFIED.
		if (lpHeight > 0) {
			
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);

		} else {

			childHeightSpec = MeasureSpec.makeMeasureSpec(0,  MeasureSpec.UNSPECIFIED);
		}

		child.measure(childWidthSpec, childHeightSpec);
		
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if(adapter != null) {
			int count = adapter.getCount();
			// When rows have been removed, the footer is regrown with the estimated row height.
			// For example, going from 10 rows to 4 gives footer = window − 240 + header.
			if(mAdapterCount > count ) {
				mItemTotalHeight = count * LIST_ITEM_HEIGHT ;
				mFooterViewHeight = mWindowHeight - mItemTotalHeight + mRefreshViewHeight;
				setFooterHeight();
			}
			mAdapterCount = count;
			if(adapter.getClass().toString().contains("Friends")){
				((FriendsActivity.FriendsListAdapter)adapter).showHint(-1);
			}
		}
		// Header states change only while the finger drags the list. Flings are handled below.
		if (mCurrentScrollState == SCROLL_STATE_TOUCH_SCROLL
				&& mRefreshState != REFRESHING) {

			if (firstVisibleItem == 0) {

				mRefreshViewImage.setVisibility(View.VISIBLE);

				// The header counts as pulled past the threshold once it is taller than its
				// measured height or has moved down from the top. The state check keeps the flip
				// animation from restarting on every scroll event.
				if ((mRefreshView.getBottom() > mRefreshViewHeight
						|| mRefreshView.getTop() > 0)
						&& mRefreshState != RELEASE_TO_REFRESH) {

					mRefreshViewText.setText(R.string.pull_to_refresh_release_label);

					mRefreshViewImage.clearAnimation();
					mRefreshViewImage.startAnimation(mFlipAnimation);
					mRefreshState = RELEASE_TO_REFRESH;

				} else if (mRefreshView.getBottom() <= mRefreshViewHeight
						&& mRefreshState != PULL_TO_REFRESH) {
					
					mRefreshViewText.setText(R.string.pull_to_refresh_pull_label);
					
					// Coming from TAP_TO_REFRESH the arrow was never flipped, so no reverse
					// animation is needed.
					if (mRefreshState != TAP_TO_REFRESH) {
						mRefreshViewImage.clearAnimation();
						mRefreshViewImage.startAnimation(mReverseFlipAnimation);
					}
					
					mRefreshState = PULL_TO_REFRESH;
				}
			} else {
				
				mRefreshViewImage.setVisibility(View.GONE);
				resetHeader();
				
			}

		} else if (mCurrentScrollState == SCROLL_STATE_FLING
				&& firstVisibleItem == 0&& mRefreshState != REFRESHING) {
			setSelection(1);
		}
		
		if(mOnScrollListener != null){

			mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,totalItemCount);
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
		// Stored so onScroll can tell a finger drag from a fling.
		mCurrentScrollState = scrollState;

		if(adapter != null){
			if(adapter.getClass().toString().contains("Friends")){
				Log.d(18, "==== state:" + scrollState);
				((FriendsActivity.FriendsListAdapter)adapter).releaseData(-1);
				if(scrollState == OnScrollListener.SCROLL_STATE_IDLE){
					((FriendsActivity.FriendsListAdapter)adapter).unshowHint();
				} else{
					((FriendsActivity.FriendsListAdapter)adapter).showHint(-2);
				}
			} else if(adapter.getClass().toString().contains("Comments")){
				Log.d(19, "==== state:" + scrollState);
				((PhotoCommentsActivity.CommentsAdapter)adapter).releaseData();
			}
		}
		

		if (mOnScrollListener != null) {
			mOnScrollListener.onScrollStateChanged(view, scrollState);
		}
	}
	
	/**
	 * Puts the header into the refreshing look with the spinner shown and padding restored.
	 * Calling it twice is harmless, since it only sets views and the state.
	 */
	public void prepareForRefresh() {
		
		resetHeaderPadding();
		mRefreshViewImage.setVisibility(View.GONE);
		// We need this hack, otherwise it will keep the previous drawable.
		mRefreshViewImage.setImageDrawable(null);
		mRefreshViewProgress.setVisibility(View.VISIBLE);
		// Set refresh view text to the refreshing label
		mRefreshViewText.setText(R.string.pull_to_refresh_refreshing_label);
		mRefreshState = REFRESHING;

	}

	/**
	 * Does nothing when no OnRefreshListener is set.
	 */
	public void onRefresh() {

		if (mOnRefreshListener != null) {

			mOnRefreshListener.onRefresh();
		}
	}

	public static interface OnRefreshListener {

		/**
		 * Called when the list should reload its content.
		 */
		public void onRefresh();
	}

	public void onRefreshComplete(CharSequence lastUpdated) {
		
		onRefreshComplete();
	}

	/**
	 * Ends a refresh cycle. It requires a set adapter, since it reads the adapter's count.
	 */
	public void onRefreshComplete() {
		setLastUpdated();
		resetHeader();
		// Clearing these lets the next pull re-anchor its origin in applyHeaderPadding.
		isActionDown = true;
		mLastMotionY = 0;

		int count = adapter.getCount();
		View singleView ;
		
		if(count > 1) {
			singleView = this.getChildAt(1);
		} else {
			singleView = this.getChildAt(0);
		}
		
		if(singleView != null) {
			mItemTotalHeight = (count * LIST_ITEM_HEIGHT);
		} else {
			mItemTotalHeight = count * LIST_ITEM_HEIGHT;
		}

		// The footer is resized with the estimated row height and the display height, matching
		// setAdapter.
		mFooterViewHeight = mWindowHeight - mItemTotalHeight + mRefreshViewHeight;
		setFooterHeight();

		// If refresh view is visible when loading completes, scroll down to
		// the next item.
		if (mRefreshView.getBottom() > 0) {
			invalidateViews();
			setSelection(1);
		}
	}
}
