/*
 * Hosts a header, one scrollable content child and a footer in a vertical LinearLayout, and turns
 * vertical drags at the content's top or bottom edge into refresh, page-change or load-more
 * requests. The header is inflated in the constructor with a negative top margin so it sits above
 * the visible area. The footer is appended once the XML children are inflated, so the content
 * child must lie between the two. onInterceptTouchEvent records where a gesture starts and claims
 * the drag once isRefreshViewScroll finds the content at an edge; onTouchEvent then steps the
 * shared state field through DONE, PULL_TO_REFRESH and RELEASE_TO_REFRESH, moving the header
 * margin and updating the arrows and prompts. On release it calls refresh, getPageData or more,
 * which reset the gesture and notify the OnRefreshListener, while optional list and grid scroll
 * listeners supply the item indices that decide whether a release acts.
 */
package com.dalvaza;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cydalia.util.WccImageView;

import java.sql.Date;
import java.util.List;

/**
 * Pull-to-refresh container with two modes chosen by setScrollMode: TOTAL_MODE (0, the default)
 * refreshes or loads more data, and PAGE_MODE (1) moves a zero-based pageNum between pages before
 * falling back to refresh or more at either end.
 */
public class PullToRefreshView extends LinearLayout {

	public final static int PAGE_MODE = 1;
	public final static int TOTAL_MODE = 0;
	private int firstItemIndex = 0;
	private int lastItemIndex = 0;
	private int sizeOfPage = 0;
	/**
	 * Items per page, used only by setDataSize; setPageSize rejects values below 1, which keeps
	 * the division there from failing.
	 */
	private int PAGE_SIZE = 30;
	/**
	 * Zero-based page index; release handling can push it to -1 or to maxPageNum, and getPageNum
	 * clamps it back into range.
	 */
	private int pageNum = 0;
	private int maxPageNum = 5;

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	public interface OnRefreshListener {
		void onRefresh();
		
		/**
		 * Called in page mode when a drag moves to another page that is still in range.
		 */
		void onGetPageData();
		
		void onMore();

		/**
		 * The second argument receives the visible item count, not an index.
		 */
		void onScroll(int firstVisableItem, int lastVisibleItemIndex, int size);
	}

	private static final String TAG = "PullToRefreshView";
	/**
	 * Set by isRefreshViewScroll to record which edge the intercepted drag started from; read on
	 * release.
	 */
	private static final int PULL_UP_STATE = 0;
	private static final int PULL_DOWN_STATE = 1;
	/**
	 * Values of the gesture state machine kept in state; DONE is the idle value.
	 */
	private static final int REFRESHING = 4;
	private static final int PULL_TO_REFRESH = 2;
	private static final int RELEASE_TO_REFRESH = 3;
	private static final int DONE = 5;

	/**
	 * Direction of the current gesture, kept in which; it is reset to THIS_PAGE when a gesture
	 * ends.
	 */
	private final int THIS_PAGE = 0;
	private final int LAST_PAGE = 1;
	private final int NEXT_PAGE = 2;

	private LayoutInflater mInflater;

	private View mHeaderView;

	private WccImageView mHeaderWccImageView;
	private WccImageView mFooterWccImageView;
	private ProgressBar mHeaderProgressBar;
	private ProgressBar mFooterProgressBar;
	private TextView mHeaderTextView;
	private TextView mFooterTextView;
	private TextView mHeaderUpdateTextView;
	private TextView mFooterUpdateTextView;

	private RotateAnimation mFlipAnimation;
	private RotateAnimation mReverseFlipAnimation;

	private int mHeaderViewHeight;
	private int mHeaderState;
	private int mPullState;
	private AdapterView<?> mAdapterView;
	private ScrollView mScrollView;

	public GridView gridView;
	public ListView listView;
	public ScrollView scrollView;

	public OnRefreshListener refreshListener;

	private int headContentHeight;
	/**
	 * Drag distances, measured from the gesture start, that move the state from PULL_TO_REFRESH to
	 * RELEASE_TO_REFRESH.
	 */
	private final int HEAD_HEIGHT = 120;
	private final int FOOT_HEIGHT = 120;
	private int which = 0;
	private int state = DONE;

	private int count = 0;

	private boolean needGetNewData = true;
	private boolean needGetMoreData = false;
	/**
	 * Blocks pulling up for more data; in page mode it applies only on the last page.
	 */
	private boolean noMoreData = false;
	
	private int scroll_mode = 0;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PullToRefreshView(Context context) {
		super(context);
		init();
	}

	public void setGridView(GridView gridview) {
		gridView = gridview;
	}

	public void setListView(ListView listview) {
		listView = listview;
	}

	public void setScrollView(ScrollView scrollview) {
		scrollView = scrollview;
	}
	
	/**
	 * Values below 1 are ignored, leaving the previous size.
	 */
	public void setPageSize(int len) {
		if ( len >= 1 ) {
			this.PAGE_SIZE = len;
		}
	}

	public void setScrollMode(int mode){
		scroll_mode = mode;
	}

	public void setNeedGetNewData(boolean need) {
		needGetNewData = need;
	}

	public void setNeedGetMoreData(boolean need) {
		needGetMoreData = need;
	}
	
	/**
	 * Clamps pageNum into [0, maxPageNum - 1] and returns it one-based; with maxPageNum 5 and
	 * pageNum 5 it stores 4 and returns 5. When maxPageNum is 0 the second clamp sets pageNum to
	 * -1 and the method returns 0.
	 */
	public int getPageNum() {
		if ( pageNum < 0 )
			pageNum = 0;
		if ( pageNum > maxPageNum - 1 )
			pageNum = maxPageNum - 1;
		return pageNum + 1;
	}
	
	public void setNoMoreData(boolean val) {
		noMoreData = val;
	}
	
	/**
	 * Stores the page count as the ceiling of size / PAGE_SIZE: 65 items with PAGE_SIZE 30 gives
	 * 2, plus 1 for the remainder, so 3; a size of 0 gives 0.
	 */
	public void setDataSize(int size) {
		int num = size / PAGE_SIZE;
		if ( size % PAGE_SIZE != 0 )
			num += 1;
		maxPageNum = num;
	}

	/**
	 * Installs scroll listeners on whichever of gridView and listView were set beforehand,
	 * replacing any scroll listener they already had. Call it after the setters.
	 */
	public void setOnScrollListener() {

		if (gridView != null) {
			this.gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {

				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					firstItemIndex = firstVisibleItem;
					// One past the last visible position, which release handling compares with
					// sizeOfPage - 1.
					lastItemIndex = firstVisibleItem + visibleItemCount;
					// An empty adapter reports 0 items, so the previous total is kept.
					if ( totalItemCount > 0 )
						sizeOfPage = totalItemCount;
					
					count++;

					if (refreshListener != null) {
						refreshListener.onScroll(firstVisibleItem, visibleItemCount, totalItemCount);
					}

				}
			});
		}

		if (listView != null) {
			this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {

				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					firstItemIndex = firstVisibleItem;
					lastItemIndex = firstVisibleItem + visibleItemCount;
					if ( totalItemCount > 0 )
						sizeOfPage = totalItemCount;

					count++;

					if (refreshListener != null) {
						refreshListener.onScroll(firstVisibleItem, visibleItemCount, totalItemCount);
					}

				}
			});
		}

	}
	
	/**
	 * Delegates unchanged to PullRefreshListView.syncFree and touches no instance state.
	 */
	public static void free(int firstVisibleItem, int visibleItemCount, int totalItemCount, List<Object> data) {
		PullRefreshListView.syncFree(firstVisibleItem, visibleItemCount, totalItemCount, data);
	}

	private void init() {

		// Flips the arrow 180 degrees about its centre; setFillAfter keeps it turned once the 250
		// ms run ends.
		mFlipAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mFlipAnimation.setInterpolator(new LinearInterpolator());
		mFlipAnimation.setDuration(250);
		mFlipAnimation.setFillAfter(true);

		mReverseFlipAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mReverseFlipAnimation.setInterpolator(new LinearInterpolator());
		mReverseFlipAnimation.setDuration(250);
		mReverseFlipAnimation.setFillAfter(true);

		mInflater = LayoutInflater.from(getContext());

		addHeaderView();
	}

	/**
	 * The header is measured before any layout pass so its height is known here; a top margin of
	 * minus that height places it fully above the container.
	 */
	private void addHeaderView() {
		mHeaderView = mInflater.inflate(R.layout.listhead, this, false);

		mHeaderWccImageView = (WccImageView) mHeaderView.findViewById(R.id.head_arrowImageView);
		mHeaderTextView = (TextView) mHeaderView.findViewById(R.id.head_tipsTextView);
		mHeaderUpdateTextView = (TextView) mHeaderView.findViewById(R.id.head_lastUpdatedTextView);
		mHeaderProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.head_progressBar);

		mHeaderWccImageView.setMinimumWidth(50);
		mHeaderWccImageView.setMinimumHeight(50);

		measureView(mHeaderView);
		mHeaderViewHeight = mHeaderView.getMeasuredHeight();

		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, mHeaderViewHeight);

		params.topMargin = -mHeaderViewHeight;

		addView(mHeaderView, params);
		headContentHeight = mHeaderView.getMeasuredHeight();
	}

	/**
	 * Adds the footer as the last child, after the XML children, without a negative margin.
	 */
	private void addFooterView() {
		mFooterView = mInflater.inflate(R.layout.listfoot, this, false);

		mFooterWccImageView = (WccImageView) mFooterView.findViewById(R.id.foot_arrowImageView);
		mFooterTextView = (TextView) mFooterView.findViewById(R.id.foot_tipsTextView);
		mFooterUpdateTextView = (TextView) mFooterView.findViewById(R.id.foot_lastUpdatedTextView);
		mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.foot_progressBar);

		mFooterWccImageView.setMinimumWidth(50);
		mFooterWccImageView.setMinimumHeight(50);

		measureView(mFooterView);
		mFooterViewHeight = mFooterView.getMeasuredHeight();

		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, mFooterViewHeight);

		addView(mFooterView, params);
		footContentHeight = mFooterView.getMeasuredHeight();
	}

	/**
	 * The footer must be added here, after inflation, so that it follows the XML-declared content
	 * child.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		addFooterView();
		initContentAdapterView();
	}

	/**
	 * Expects header, content and footer; the loop skips the last child, the footer. If several
	 * children match a type, the last one found is kept.
	 */
	private void initContentAdapterView() {
		int count = getChildCount();
		if (count < 3) {
			throw new IllegalArgumentException("this layout must contain 3 child views,and AdapterView or ScrollView must in the second position!");
		}
		View view = null;
		for (int i = 0; i < count - 1; ++i) {
			view = getChildAt(i);
			if (view instanceof AdapterView<?>) {
				mAdapterView = (AdapterView<?>) view;
			}
			if (view instanceof ScrollView) {
				mScrollView = (ScrollView) view;
			}
		}
		if (mAdapterView == null && mScrollView == null) {
			throw new IllegalArgumentException("must contain a AdapterView or ScrollView in this layout!");
		}
	}

	/**
	 * Measures a view that is not yet laid out: a positive fixed layout height is used exactly,
	 * while wrap or fill heights are measured unconstrained so the view reports its content
	 * height.
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0 + 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	private int mLastMotionY;
	private boolean mLock;
	private int startY;
	private View mFooterView;
	private int mFooterState;
	private int mFooterViewHeight;
	private int footContentHeight;

	/**
	 * Only claims the gesture; the direction checks and the state changes happen in
	 * isRefreshViewScroll and onTouchEvent.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		final int y = (int) e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			// startY anchors the total drag distance for the whole gesture, while mLastMotionY
			// tracks the previous step.
			startY = y;

			break;
		case MotionEvent.ACTION_MOVE:
			// Measured from the gesture start, so a slow drag is claimed once its total passes the
			// thresholds in isRefreshViewScroll.
			int deltaY = y - startY;
			if (isRefreshViewScroll(deltaY)) {

				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While locked, every event is consumed without any state change.
		if (mLock) {

			return true;
		}

		final int y = (int) event.getRawY();
		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			break;

		case MotionEvent.ACTION_MOVE:
			// deltaY is the step since the last move and drives the margin; dis is the total drag
			// and drives the state thresholds.
			int deltaY = y - mLastMotionY;

			int dis = y - startY;

			if (dis > 0) { // 下拉

				// a gesture that started as a pull-up is consumed without changing direction
				if (NEXT_PAGE == which) {
					return true;
				}

				which = LAST_PAGE;

			} else if (dis < 0) { // 上拉
				// Same lock for a gesture that began as a pull-down and turns upward.
				if (LAST_PAGE == which) {
					return true;
				}

				which = NEXT_PAGE;
			}
			
			// Pulling down is ignored when new data is not wanted; in page mode that applies only
			// on page 0, so an earlier page can still be reached.
			if ( LAST_PAGE == which && ( scroll_mode == 0 ? ! needGetNewData : pageNum == 0 && ! needGetNewData ) ) {
				
				break;
			}
			// Pulling up is ignored when more data is not wanted or none is left; in page mode
			// that applies only on the last page, so later pages stay reachable.
			if ( NEXT_PAGE == which && ( scroll_mode == 0 ? ! needGetMoreData || noMoreData : pageNum >= maxPageNum - 1 && ( ! needGetMoreData || noMoreData ) ) ) {
				
				break;
			}

			// During a refresh only the step anchor follows the finger.
			if (state == REFRESHING) {
				mLastMotionY = y;
				break;
			}

			// The state checks below run in sequence, so one move can pass through several states;
			// a drag of 130 px from DONE goes to PULL_TO_REFRESH and, on the next move at that
			// distance, to RELEASE_TO_REFRESH.
			if (state == RELEASE_TO_REFRESH) {
				if (which == LAST_PAGE) {
					if (dis < HEAD_HEIGHT && dis > 0) {

						state = PULL_TO_REFRESH;
						changeHeaderViewByState();
					} else if (dis <= 0) {
						state = DONE;
						changeHeaderViewByState();
					}

				} else if (which == NEXT_PAGE) {
					if (-dis < FOOT_HEIGHT && dis < 0) {

						state = PULL_TO_REFRESH;
						changeHeaderViewByState();
					} else if (-dis <= 0) {

						state = DONE;
						changeHeaderViewByState();
					}
				}

			}
			
			if (state == PULL_TO_REFRESH) {
				if (which == LAST_PAGE) {
					if (dis >= HEAD_HEIGHT) {
						state = RELEASE_TO_REFRESH;
						changeHeaderViewByState();
					} else if (dis <= 0) {
						state = DONE;
						changeHeaderViewByState();
					}
				} else if (which == NEXT_PAGE) {
					if (-dis >= FOOT_HEIGHT) {
						state = RELEASE_TO_REFRESH;
						changeHeaderViewByState();
					} else if (-dis <= 0) {
						state = DONE;
						changeHeaderViewByState();
					}
				}
			}

			if (state == DONE) {

				if (which == LAST_PAGE) {
					if (dis > 0) {
						state = PULL_TO_REFRESH;
						changeHeaderViewByState();
					}
				} else if (which == NEXT_PAGE) {
					if (-dis > 0) {
						state = PULL_TO_REFRESH;
						changeHeaderViewByState();
					}
				}
			}

			// In both pull states each pull direction adds the step delta to the header's top
			// margin.
			if (state == PULL_TO_REFRESH) {

				if (which == LAST_PAGE) {
					headerPrepareToRefresh(deltaY);
				} else if (which == NEXT_PAGE) {
					footerPrepareToRefresh(deltaY);
				}
			}

			if (state == RELEASE_TO_REFRESH) {

				if (which == LAST_PAGE) {
					headerPrepareToRefresh(deltaY);
				} else if (which == NEXT_PAGE) {
					footerPrepareToRefresh(deltaY);
				}
			}

			mLastMotionY = y;

			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:

			// mPullState comes from the intercept check, while which comes from the move events;
			// both must agree for a release to act.
			if (mPullState == PULL_DOWN_STATE) {
				setHeaderTopMargin(-mHeaderViewHeight);
				if (RELEASE_TO_REFRESH == state) {
					state = REFRESHING;
					if (which == LAST_PAGE) {
						if ( scroll_mode == 0 ) {
							// In total mode a pull-down refreshes only when the list's first
							// visible item is at position 0 or earlier.
							if ( firstItemIndex <= 0 ) {
								refresh();
							}
						} else {
							// Page mode moves back one page; from page 0 the index becomes -1 and
							// a full refresh is requested instead.
							pageNum--;
							if ( pageNum >= 0 ) {
								getPageData();
							} else {
								refresh();
							}
						}
					}
				} else {

					state = DONE;
				}
			} else if (mPullState == PULL_UP_STATE) {
				setHeaderTopMargin(-mHeaderViewHeight);
				if (RELEASE_TO_REFRESH == state) {
					state = REFRESHING;
					if (which == NEXT_PAGE) {
						if ( scroll_mode == 0 ) {
							// Loading more requires the last visible position to reach the final
							// item; with 30 items and 10 visible starting at 20, lastItemIndex is
							// 30 and 30 >= 29 passes.
							if (lastItemIndex >= sizeOfPage - 1) {
								more();
							}
						} else {
							// Moving past the last page requests more data; getPageNum later
							// clamps the index back.
							pageNum++;
							if ( pageNum < maxPageNum ) {
								getPageData();
							} else {
								more();
							}
						}
					}
				} else {

					state = DONE;
				}

			}

			// The direction is cleared for every gesture end, whether or not the release acted.
			which = THIS_PAGE;
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Updates the header or footer widgets for the current state and the direction in which.
	 */
	private void changeHeaderViewByState() {
		switch (state) {
		case RELEASE_TO_REFRESH:
			if (which == LAST_PAGE) {
				mHeaderWccImageView.setVisibility(View.VISIBLE);
				mHeaderProgressBar.setVisibility(View.GONE);
				mHeaderTextView.setVisibility(View.VISIBLE);
				mHeaderUpdateTextView.setVisibility(View.VISIBLE);
				mHeaderWccImageView.clearAnimation();
				mHeaderWccImageView.startAnimation(mFlipAnimation);
				setTitle();
			} else if (which == NEXT_PAGE) {
				mFooterWccImageView.setVisibility(View.VISIBLE);
				mFooterProgressBar.setVisibility(View.GONE);
				mFooterTextView.setVisibility(View.VISIBLE);
				mFooterUpdateTextView.setVisibility(View.VISIBLE);
				mFooterWccImageView.clearAnimation();
				mFooterWccImageView.startAnimation(mFlipAnimation);
				setTitle();
			}

			break;
			
		case PULL_TO_REFRESH:
			if (which == LAST_PAGE) {
				mHeaderView.setPadding(0, 0, 0, 0);
				mHeaderProgressBar.setVisibility(View.GONE);
				mHeaderTextView.setVisibility(View.VISIBLE);
				mHeaderUpdateTextView.setVisibility(View.VISIBLE);
				mHeaderWccImageView.clearAnimation();
				mHeaderWccImageView.setVisibility(View.VISIBLE);
				setTitle();
			} else if (which == NEXT_PAGE) {
				mFooterView.setPadding(0, 0, 0, 0);
				mFooterProgressBar.setVisibility(View.GONE);
				mFooterTextView.setVisibility(View.VISIBLE);
				mFooterUpdateTextView.setVisibility(View.VISIBLE);
				mFooterWccImageView.clearAnimation();
				mFooterWccImageView.setVisibility(View.VISIBLE);
				setTitle();
			}

			break;

		case REFRESHING:
		case DONE:
			// Idle and refreshing states hide both parts by negative padding: the header shifted
			// by its height at the top, the footer at the bottom.
			mHeaderView.setPadding(0, headContentHeight * (-1), 0, 0);
			mHeaderView.invalidate();
			mHeaderProgressBar.setVisibility(View.GONE);
			mHeaderWccImageView.clearAnimation();
			mHeaderWccImageView.setImageResource(R.drawable.black_pull_to_refresh_arrow);
			mHeaderUpdateTextView.setVisibility(View.VISIBLE);

			mFooterView.setPadding(0, 0, 0, footContentHeight * (-1));
			mFooterView.invalidate();
			mFooterProgressBar.setVisibility(View.GONE);
			mFooterWccImageView.clearAnimation();
			mFooterWccImageView.setImageResource(R.drawable.ic_pulltorefresh_arrow);
			mFooterUpdateTextView.setVisibility(View.VISIBLE);
			
			setTitle();

			break;
		}
	}
	
	/**
	 * In page mode the header prompt names the previous page when pageNum > 0 and the footer
	 * prompt names the next page when pageNum < maxPageNum - 1; otherwise they name refresh or
	 * loading more.
	 */
	private void setTitle() {
		switch (state) {
		case RELEASE_TO_REFRESH:
			if ( which == LAST_PAGE ) {
				if ( pageNum > 0 && PAGE_MODE == scroll_mode ) {
					mHeaderTextView.setText("松开即可进入上一页");
				} else {
					mHeaderTextView.setText("松开即可刷新");
				}
			} else if ( which == NEXT_PAGE ) {
				if ( pageNum < maxPageNum - 1 && PAGE_MODE == scroll_mode ) {
					mFooterTextView.setText("松开即可进入下一页");
				} else {
					mFooterTextView.setText("松开即可获取更多");
				}
			}
			break;
			
		case PULL_TO_REFRESH:
		case REFRESHING:
		case DONE:

			if ( which == LAST_PAGE ) {
				if ( pageNum > 0 && PAGE_MODE == scroll_mode ) {
					mHeaderTextView.setText("下拉可以进入上一页");
				} else {
					mHeaderTextView.setText("下拉可以刷新");
				}
			} else if ( which == NEXT_PAGE ) {
				if ( pageNum < maxPageNum - 1 && PAGE_MODE == scroll_mode ) {
					mFooterTextView.setText("上拉可以进入下一页");
				} else {
					mFooterTextView.setText("上拉可以获取更多");
				}
			}
			
			break;
		}
	}

	/**
	 * Returns true and sets mPullState when the content sits at the edge in the drag's direction;
	 * drags of 10 px or less are never claimed for an AdapterView.
	 */
	private boolean isRefreshViewScroll(int deltaY) {
		if (mHeaderState == REFRESHING || mFooterState == REFRESHING) {
			return false;
		}

		if (mAdapterView != null) {

			// Three cases count as at the top: an empty adapter view, a first child at offset 0,
			// or a first child within 8 px of the top padding.
			if (deltaY > 0 && Math.abs(deltaY) > 10) {

				View child = mAdapterView.getChildAt(0);
				if (child == null) {

					mPullState = PULL_DOWN_STATE;
					return true;
				}

				if (mAdapterView.getFirstVisiblePosition() == 0 && child.getTop() == 0) {

					mPullState = PULL_DOWN_STATE;
					return true;
				}

				int top = child.getTop();
				int padding = mAdapterView.getPaddingTop();
				if (mAdapterView.getFirstVisiblePosition() == 0 && Math.abs(top - padding) <= 8) {

					mPullState = PULL_DOWN_STATE;
					return true;
				}

			} else if (deltaY < 0 && Math.abs(deltaY) > 10) {
				View lastChild = mAdapterView.getChildAt(mAdapterView.getChildCount() - 1);
				if (lastChild == null) {

					return false;
				}

				// At the bottom means the last child ends within this view and the adapter's final
				// item is visible.
				if (lastChild.getBottom() <= getHeight() && mAdapterView.getLastVisiblePosition() == mAdapterView.getCount() - 1) {

					mPullState = PULL_UP_STATE;
					return true;
				}
			} else {

				return false;
			}
		}

		// Also reached when the AdapterView checks fail. The bottom test compares content height
		// with the viewport: content 1500, height 1000 and scrollY 500 gives 1500 <= 1500, so the
		// pull-up is claimed.
		if (mScrollView != null) {

			View child = mScrollView.getChildAt(0);
			if (deltaY > 0 && mScrollView.getScrollY() == 0) {
				mPullState = PULL_DOWN_STATE;

				return true;
			} else if (deltaY < 0 && child.getMeasuredHeight() <= getHeight() + mScrollView.getScrollY()) {

				mPullState = PULL_UP_STATE;
				return true;
			}
		}

		return false;
	}

	private void headerPrepareToRefresh(int deltaY) {
		changingHeaderViewTopMargin(deltaY);
	}

	private void footerPrepareToRefresh(int deltaY) {
		changingHeaderViewTopMargin(deltaY);
	}

	/**
	 * Adds the step to the current margin and returns the new value: a margin of -120 with a 30 px
	 * step becomes -90.
	 */
	private int changingHeaderViewTopMargin(int deltaY) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();

		float newTopMargin = params.topMargin + deltaY * 1;

		params.topMargin = (int) newTopMargin;

		mHeaderView.setLayoutParams(params);
		invalidate();
		return params.topMargin;
	}

	private void setHeaderTopMargin(int topMargin) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		params.topMargin = topMargin;
		mHeaderView.setLayoutParams(params);
		invalidate();
	}

	/**
	 * Ends a header refresh: hides the header again, restores the arrow and prompt, returns state
	 * to DONE and stamps the current time.
	 */
	public void onHeaderRefreshComplete() {
		setHeaderTopMargin(-mHeaderViewHeight);
		mHeaderWccImageView.setVisibility(View.VISIBLE);
		mHeaderWccImageView.setImageResource(R.drawable.black_pull_to_refresh_arrow);
		mHeaderTextView.setText("下拉可以刷新");

		mHeaderProgressBar.setVisibility(View.GONE);

		mHeaderState = PULL_TO_REFRESH;

		state = DONE;

		mHeaderUpdateTextView.setText("最近更新:" + new Date(System.currentTimeMillis()).toLocaleString());

	}

	/**
	 * A null value hides the update label; a non-null one makes it visible before the reset below
	 * runs.
	 */
	public void onHeaderRefreshComplete(CharSequence lastUpdated) {
		setLastUpdated(lastUpdated);
		onHeaderRefreshComplete();
	}

	/**
	 * The footer is reset through the header's margin and the footer widgets, and state returns to
	 * DONE.
	 */
	public void onFooterRefreshComplete() {
		setHeaderTopMargin(-mHeaderViewHeight);

		mFooterWccImageView.setVisibility(View.VISIBLE);
		mFooterWccImageView.setImageResource(R.drawable.ic_pulltorefresh_arrow);
		mFooterTextView.setText("上拉可以进入下一页");

		mFooterProgressBar.setVisibility(View.GONE);

		mFooterState = PULL_TO_REFRESH;

		state = DONE;

		mFooterUpdateTextView.setText("最近更新:" + new Date(System.currentTimeMillis()).toLocaleString());

	}

	/**
	 * A null value hides the label instead of clearing it.
	 */
	public void setLastUpdated(CharSequence lastUpdated) {
		if (lastUpdated != null) {
			mHeaderUpdateTextView.setVisibility(View.VISIBLE);
			mHeaderUpdateTextView.setText(lastUpdated);
		} else {
			mHeaderUpdateTextView.setVisibility(View.GONE);
		}
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;

	}

	/**
	 * The gesture is reset before the listener runs, so the listener can call the completion
	 * methods or accept a new gesture straight away.
	 */
	private void refresh() {
		state = DONE;
		which = THIS_PAGE;
		mLock = false;

		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}
	
	private void getPageData() {
		state = DONE;
		which = THIS_PAGE;
		mLock = false;

		if (refreshListener != null) {
			refreshListener.onGetPageData();
		}
	}

	private void more() {
		state = DONE;
		which = THIS_PAGE;
		mLock = false;

		if (refreshListener != null) {
			refreshListener.onMore();
		}
	}

}
