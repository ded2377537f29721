/*
 * A ListView that turns a downward drag at the top of the list into a refresh and an upward drag
 * at the bottom into loading the next page or more data, with a header and footer that stay hidden
 * until the finger pulls them into view. onScroll records which items are visible. onTouchEvent
 * runs one state machine shared by header and footer, and `which` says which of the two is active.
 * changeHeaderViewByState and changeFooterViewByState draw that state, and on REFRESHING they call
 * refresh, getPageData or more to notify the OnRefreshListener. The caller then passes results
 * back through setData or addData and must call onComplete, which returns to DONE and restores the
 * scroll position kept in lastPos.
 */
package com.dalvaza;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cydalia.datacenter.ListPageAble;
import com.cydalia.util.Validator;
import com.cydalia.util.WccImageView;
import com.cydalia.util.WccListAdapter;

import java.sql.Date;
import java.util.List;

/**
 * Implements OnScrollListener and registers itself in init; a later external setOnScrollListener
 * call would replace this listener, and visible-range tracking would stop.
 */
public class PullRefreshListView extends ListView implements AbsListView.OnScrollListener {
	private static final String TAG = "PullRefreshListView";
	/**
	 * A single state field holds one of these values for both the header and the footer; the most
	 * recent drag direction decides which view is drawn.
	 */
	private static final int DONE = 0;
	private static final int REFRESHING = 1;
	private static final int PULL_To_REFRESH = 2;
	private static final int RELEASE_To_REFRESH = 3;
	private static final int LOADMORE_FAILURE = 4;

	/**
	 * ArrowShow needs a footer drag past FOOT_HEIGHT followed by a release; ClickAble starts
	 * loading after a third of that distance and shows a tap-to-retry footer when loading fails.
	 */
	public interface FootViewMode {
		int ArrowShow = 1;
		int ClickAble = 2;
	};
	
	public interface OnRefreshListener {
		public void onScroll(int firstVisibleItem, int visibleItemCount, int totalItemCount);
		public void onRefresh();
		public void onGetPageData();
		public void onMore();
	}

	int footMode = FootViewMode.ArrowShow;
	/**
	 * Position restored by onComplete: refresh sets it to 0, getPageData to the start of the new
	 * page, and more to DATA_SIZE.
	 */
	private int lastPos = 0;
	private int firstItemIndex = 0;
	/**
	 * One past the last visible position; for example, first 10 with 8 visible gives 18.
	 */
	private int lastItemIndex = 0;
	/**
	 * Last non-zero totalItemCount seen by onScroll, so a momentarily empty list does not reset
	 * it.
	 */
	private int sizeOfPage = 0;

	ListAdapter mAdapter; // 适配器
	ListPageAble mList;
	private int PAGE_SIZE = 30; // 页面大小
	private int pageNum = 1; // 页面号
	/**
	 * Recomputed by setDataSize as ceiling(DATA_SIZE / PAGE_SIZE); pages beyond it are fetched
	 * through onMore instead of onGetPageData.
	 */
	private int maxPageNum = 5; // 最大页面数量
	private int DATA_SIZE = 0; // 列表项的总数

	private final int THIS_PAGE = 0;
	private final int LAST_PAGE = 1;
	private final int NEXT_PAGE = 2;

	/**
	 * Drag distance, in touch-event pixels, needed to switch from PULL_To_REFRESH to
	 * RELEASE_To_REFRESH.
	 */
	private final int HEAD_HEIGHT = 120;
	private final int FOOT_HEIGHT = 120;

	private LinearLayout headView;
	private WccImageView headArrowWccImageView;
	private ProgressBar headProgressBar;
	private TextView headTipsTextview;
	private TextView headLastUpdatedTextView;
	/**
	 * Measured height of the header; a top padding of minus this value hides the header
	 * completely.
	 */
	private int headContentHeight;

	private LinearLayout footView;
	private WccImageView footArrowWccImageView;
	private ProgressBar footProgressBar;
	private TextView footTipsTextview;
	private TextView footLastUpdatedTextView;
	private int footContentHeight;

	private int state;
	private int startY;

	/**
	 * True once startY has been captured for the current gesture; cleared on ACTION_UP and by
	 * refresh, getPageData and more.
	 */
	private boolean isRecored;

	private RotateAnimation animation;
	private RotateAnimation reverseAnimation;

	/**
	 * Set on entering RELEASE_To_REFRESH so that falling back to PULL_To_REFRESH plays
	 * reverseAnimation exactly once.
	 */
	private boolean isBack;

	private LayoutInflater inflater;

	/**
	 * 1 means a downward drag working the header, 2 an upward drag working the footer, 0 reset
	 * after a load starts; a move with no vertical change keeps the previous value.
	 */
	private int which = 0;
	/**
	 * needGetNewData must be true for the header to react, and needGetMoreData decides whether the
	 * footer may still pull once the last page is reached, unless noMoreData is set.
	 */
	private boolean needGetNewData = false;
	private boolean needGetMoreData = false;
	private boolean noMoreData = false; // 默认需要获取后续页
	/**
	 * more() waits while this is true before calling onMore.
	 */
	private boolean isFreeing = false;
	public OnRefreshListener refreshListener;

	/**
	 * Both pull features stay off here, and init builds the header and footer without adding them
	 * to the list.
	 */
	public PullRefreshListView(Context context, int pageSize) {
		super(context);
		setFadingEdgeLength(0);
		setSmoothScrollbarEnabled(false);
		PAGE_SIZE = pageSize;
		needGetNewData = false;
		needGetMoreData = false;
		noMoreData = false;
		init(context);
	}

	public PullRefreshListView(Context context, int pageSize, boolean getNewData, boolean getMoreData) {
		super(context);
		setFadingEdgeLength(0);
		setSmoothScrollbarEnabled(false);
		PAGE_SIZE = pageSize;
		needGetNewData = getNewData;
		needGetMoreData = getMoreData;
		noMoreData = false;
		init(context);
		// Header and footer are added right after init creates them, so the list includes them
		// before any setAdapter call.
		addHeaderView(headView);
		addFooterView(footView);
	}
	
	/**
	 * Only ClickAble mode installs a click handler, and the footer exists only after init, which
	 * the constructors have already run.
	 */
	public void setFootMode(int mode)
	{
		this.footMode = mode;
		
		
		if(this.footMode == FootViewMode.ClickAble && this.footView != null)
		{
			this.footView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (state == LOADMORE_FAILURE) {
						// The failed load already advanced pageNum; step back so the retry asks for the same page.
						pageNum--;
						// Going through REFRESHING advances pageNum again and reissues getPageData
						// or more, so the retry requests the page that failed.
						state = REFRESHING;
						changeFooterViewByState();						
					}
				}

			});
		}
	}

	/**
	 * Ceiling division: size 65 with PAGE_SIZE 30 gives 2 remainder 5, so 3 pages; a size of 0
	 * gives 0 pages.
	 */
	public void setDataSize(int size) {
		DATA_SIZE = size;
		int num = size / PAGE_SIZE;
		if (size % PAGE_SIZE != 0) {
			num++;
		}
		maxPageNum = num;
	}

	/**
	 * Clamps pageNum into 1..maxPageNum and stores the result; with maxPageNum 0 the second check
	 * drives it to 0, and 0 is returned.
	 */
	public int getPageNum() {
		if (pageNum < 1)
			pageNum = 1;
		if (pageNum > maxPageNum)
			pageNum = maxPageNum;
		return pageNum;
	}

	/**
	 * Values below 1 leave the previous size in place.
	 */
	public void setPageSize(int len) {
		if (len < 1)
			return;
		PAGE_SIZE = len;
	}

	/**
	 * Keeps the adapter because setData and addData cast it to WccListAdapter; any other adapter
	 * type throws there, the exception is caught, and they return false.
	 */
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		mAdapter = adapter;
	}

	/**
	 * Copies the paging flags and sizes from the list before pushing its items into the adapter; a
	 * null list clears the adapter but leaves the paging values unchanged. Returns false if the
	 * adapter update throws.
	 */
	public boolean setData(ListPageAble list) {
		mList = list;
		if (mList != null) {
			setNoMoreData(mList.isNoMoreDatas());
			setPageSize(mList.getPageSize());
			setDataSize(mList.getSize());
		}
		try {
			if (mList != null)
				((WccListAdapter) mAdapter).setData(mList.toArray());
			else
				((WccListAdapter) mAdapter).setData(null);
			((WccListAdapter) mAdapter).notifyDataSetChanged();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	// 分页加载列表数据(pageNum, pageSize)
	public boolean addData(ListPageAble list, int pageNum, int pageSize) {
		// The pageNum and pageSize arguments shadow the fields and are only used to slice the
		// list; PAGE_SIZE is not updated here.
		mList = list;
		if (mList != null)
		{
			setNoMoreData(mList.isNoMoreDatas());
			setDataSize(mList.getSize());
		}
		try {
			if (mList != null) {
				// Page 1 clears the adapter first, so a refresh replaces the items and later pages
				// append to them.
				if (pageNum == 1)
					((WccListAdapter) mAdapter).clearData();
				((WccListAdapter) mAdapter).addData(mList.getThePage(pageNum, pageSize));
			} else
				((WccListAdapter) mAdapter).setData(null);
			((WccListAdapter) mAdapter).notifyDataSetChanged();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public void setNoMoreData(boolean val) {
		noMoreData = val;
	}

	private void init(Context context) {
		inflater = LayoutInflater.from(context);
		headView = (LinearLayout) inflater.inflate(R.layout.listhead, null);
		footView = (LinearLayout) inflater.inflate(R.layout.listfoot, null);

		headArrowWccImageView = (WccImageView) headView.findViewById(R.id.head_arrowImageView);
		headArrowWccImageView.setMinimumWidth(50);
		headArrowWccImageView.setMinimumHeight(50);
		headProgressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		headTipsTextview = (TextView) headView.findViewById(R.id.head_tipsTextView);
		headLastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);

		footArrowWccImageView = (WccImageView) footView.findViewById(R.id.foot_arrowImageView);
		footArrowWccImageView.setMinimumWidth(50);
		footArrowWccImageView.setMinimumHeight(50);
		footProgressBar = (ProgressBar) footView.findViewById(R.id.foot_progressBar);
		footTipsTextview = (TextView) footView.findViewById(R.id.foot_tipsTextView);
		footLastUpdatedTextView = (TextView) footView.findViewById(R.id.foot_lastUpdatedTextView);

		// The views are not laid out yet, so they are measured by hand; without this,
		// getMeasuredHeight would return 0 and the padding below would not hide anything.
		measureView(headView);
		headContentHeight = headView.getMeasuredHeight();

		measureView(footView);
		footContentHeight = footView.getMeasuredHeight();

		headView.setPadding(0, -1 * headContentHeight, 0, 0);
		headView.invalidate();

		// The footer is hidden with negative bottom padding, which mirrors the header's negative
		// top padding.
		footView.setPadding(0, 0, 0, -1 * footContentHeight);
		footView.invalidate();

		state = DONE;
		setOnScrollListener(this);

		// Turns the arrow 180 degrees about its centre; fillAfter keeps it turned until
		// reverseAnimation or clearAnimation runs.
		animation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF,
				0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(250);
		animation.setFillAfter(true);

		reverseAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(250);
		reverseAnimation.setFillAfter(true);

		this.setDivider(this.getResources().getDrawable(R.color.bg_list_divider_color));
		this.setDividerHeight(1);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		firstItemIndex = firstVisibleItem;
		lastItemIndex = visibleItemCount + firstVisibleItem;

		// Skipping zero keeps the last non-empty count for the footer check in onTouchEvent.
		if (totalItemCount > 0)
			sizeOfPage = totalItemCount;

		if (refreshListener != null) {
			refreshListener.onScroll(firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * Always passes the event on to super, so normal list scrolling keeps working during pulls.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!isRecored) {
				isRecored = true;
				startY = (int) event.getY();
			}
			break;

		case MotionEvent.ACTION_UP:

			if (state != REFRESHING) {
				// Releasing before the threshold cancels the pull; a footer in ClickAble mode is
				// left out of this branch.
				if (state == PULL_To_REFRESH && (which == 1 || (which == 2 && footMode == FootViewMode.ArrowShow))) {
					state = DONE;
					if (which == 1)
						changeHeaderViewByState();
					else if (which == 2)
						changeFooterViewByState();
				}

				// Releasing past the threshold moves to REFRESHING, and drawing that state starts
				// the load.
				if (state == RELEASE_To_REFRESH) {
					state = REFRESHING;
					if (which == 1)
						changeHeaderViewByState();
					else if (which == 2)
						changeFooterViewByState();
				}
			}

			isRecored = false;
			isBack = false;

			break;

		case MotionEvent.ACTION_MOVE:
			if (!isRecored) {
				isRecored = true;
				startY = (int) event.getY();
			}

			int tempY = (int) event.getY();

			// Positive when the finger has moved down since startY, negative when it has moved up.
			int disY = tempY - startY;

			if (disY > 0) {
				which = 1;
			} else if (disY < 0) {
				which = 2;
			}

			// Stops here unless the pull is allowed. The header needs item 0 visible and
			// needGetNewData set. The footer needs lastItemIndex of at least sizeOfPage - 1 and
			// either a page left or more data allowed. For example, sizeOfPage 32 with first 24
			// and 8 visible gives 32, which is at least 31, so the footer may pull.
			if ((which == 1 && (firstItemIndex > 0 || !needGetNewData))
					|| (which == 2 && (lastItemIndex < sizeOfPage - 1 || (pageNum >= maxPageNum && (!needGetMoreData || noMoreData))))
					|| state == REFRESHING) {
				break;
			}

			if (state == DONE) {
				if (which == 1) {
					state = PULL_To_REFRESH;
					changeHeaderViewByState();
				} else if (which == 2) {
					state = PULL_To_REFRESH;
					changeFooterViewByState();
				}

			}

			// Moving back under the threshold, while still dragging in the same direction, returns
			// to PULL_To_REFRESH.
			if (state == RELEASE_To_REFRESH) {
				if (which == 1 && disY < HEAD_HEIGHT && disY > 0) {
					state = PULL_To_REFRESH;
					changeHeaderViewByState();
				} else if (which == 2 && -disY < FOOT_HEIGHT && -disY > 0) {
					state = PULL_To_REFRESH;
					changeFooterViewByState();
				}
			}

			if (state == PULL_To_REFRESH) {
				if (which == 1) {
					if (disY >= HEAD_HEIGHT) {
						state = RELEASE_To_REFRESH;
						isBack = true;
						changeHeaderViewByState();
					}
				} else if (which == 2) {
					if (-disY >= FOOT_HEIGHT && footMode == FootViewMode.ArrowShow) {
						isBack = true;
						state = RELEASE_To_REFRESH;
						changeFooterViewByState();
					} else if (-disY >= FOOT_HEIGHT * 1 / 3 && footMode == FootViewMode.ClickAble) {
						state = REFRESHING;
						changeFooterViewByState();
					}
				}
			}

			if (state == PULL_To_REFRESH) {
				if (which == 1) {
					// Padding follows the finger: a height of 80 and a disY of 50 give -30, so 50
					// pixels of the header show. For the footer disY is negative, so -height -
					// disY grows the same way.
					headView.setPadding(0, -1 * headContentHeight + disY, 0, 0);
					headView.invalidate();
				} else if (which == 2) {
					footView.setPadding(0, 0, 0, -1 * footContentHeight - disY);
					footView.invalidate();
				}

			}

			if (state == RELEASE_To_REFRESH) {
				if (which == 1) {
					headView.setPadding(0, -1 * headContentHeight + disY, 0, 0);
					headView.invalidate();
				} else if (which == 2) {
					footView.setPadding(0, 0, 0, -1 * footContentHeight - disY);
					footView.invalidate();
				}

			}

			break;
		}

		return super.onTouchEvent(event);
	}

	private void changeHeaderViewByState() {
		switch (state) {
		case RELEASE_To_REFRESH:
			headArrowWccImageView.setVisibility(View.VISIBLE);
			headProgressBar.setVisibility(View.GONE);
			headTipsTextview.setVisibility(View.VISIBLE);
			headLastUpdatedTextView.setVisibility(View.VISIBLE);

			headArrowWccImageView.clearAnimation();
			headArrowWccImageView.startAnimation(animation);
			if (pageNum > 1) {
				headTipsTextview.setText("松开即可进入上一页");
			} else {
				headTipsTextview.setText("松开即可刷新");
			}
			break;
		case PULL_To_REFRESH:
			headProgressBar.setVisibility(View.GONE);
			headTipsTextview.setVisibility(View.VISIBLE);
			headLastUpdatedTextView.setVisibility(View.VISIBLE);

			headArrowWccImageView.clearAnimation();
			headArrowWccImageView.setVisibility(View.VISIBLE);
			if (isBack) {
				isBack = false;

				headArrowWccImageView.clearAnimation();
				headArrowWccImageView.startAnimation(reverseAnimation);
			}

			if (pageNum > 1) {
				headTipsTextview.setText("下拉可以进入上一页");
			} else {
				headTipsTextview.setText("下拉可以刷新");
			}
			break;

		// refresh notifies the listener, then pageNum drops to 1 so the tip texts below use the
		// first-page wording; the header hides at once.
		case REFRESHING:
			refresh();
			pageNum = 1;
			// falls through to reset the header
		case DONE:
			headView.setPadding(0, -1 * headContentHeight, 0, 0);
			headView.invalidate();

			headProgressBar.setVisibility(View.GONE);
			headArrowWccImageView.clearAnimation();
			headArrowWccImageView.setImageResource(R.drawable.black_pull_to_refresh_arrow);

			headLastUpdatedTextView.setVisibility(View.VISIBLE);

			if (pageNum > 1) {
				headTipsTextview.setText("下拉可以进入上一页");
			} else {
				headTipsTextview.setText("下拉可以刷新");
			}
			break;
		default:
			break;
		}
	}

	private void changeFooterViewByState() {
		switch (state) {
		case RELEASE_To_REFRESH:
			footArrowWccImageView.setVisibility(View.VISIBLE);
			footProgressBar.setVisibility(View.GONE);
			footTipsTextview.setVisibility(View.VISIBLE);
			footLastUpdatedTextView.setVisibility(View.VISIBLE);

			footArrowWccImageView.clearAnimation();
			footArrowWccImageView.startAnimation(animation);

			if (pageNum < maxPageNum) {
				footTipsTextview.setText("松开即可进入下一页");
			} else {
				footTipsTextview.setText("松开即可获取更多");
			}
			break;
		case PULL_To_REFRESH:
			footProgressBar.setVisibility(View.GONE);
			footTipsTextview.setVisibility(View.VISIBLE);
			footLastUpdatedTextView.setVisibility(View.VISIBLE);

			footArrowWccImageView.clearAnimation();
			footArrowWccImageView.setVisibility(View.VISIBLE);
			if (isBack) {
				isBack = false;

				footArrowWccImageView.clearAnimation();
				footArrowWccImageView.startAnimation(reverseAnimation);
			}

			if (pageNum < maxPageNum) {
				footTipsTextview.setText("上拉可以进入下一页");
			} else {
				footTipsTextview.setText("上拉可以获取更多");
			}
			break;
		case REFRESHING:
			// pageNum advances before the choice is made: with maxPageNum 3, page 3 becomes 4 and
			// more() is called instead of getPageData.
			pageNum++;
			if (pageNum <= maxPageNum)
				getPageData();
			else
				more();
			// ClickAble keeps the footer fully shown with a progress bar until onComplete;
			// ArrowShow falls through and hides it at once.
			if (footMode == FootViewMode.ClickAble) {
				footArrowWccImageView.setVisibility(View.GONE);
				footProgressBar.setVisibility(View.VISIBLE);
				footTipsTextview.setVisibility(View.VISIBLE);
				footLastUpdatedTextView.setVisibility(View.GONE);
				footTipsTextview.setText("更多内容加载中...");

				footView.setPadding(0, 0, 0, 0);
				footView.invalidate();
				break;
			}
			// otherwise falls through to reset the footer
		case DONE:
			footView.setPadding(0, 0, 0, -1 * footContentHeight);
			footView.invalidate();

			footProgressBar.setVisibility(View.GONE);
			footArrowWccImageView.clearAnimation();
			footArrowWccImageView.setImageResource(R.drawable.ic_pulltorefresh_arrow);

			footLastUpdatedTextView.setVisibility(View.VISIBLE);
			if (pageNum < maxPageNum) {
				footTipsTextview.setText("上拉可以进入下一页");
			} else {
				footTipsTextview.setText("上拉可以获取更多");
			}
			break;
		// Shows the whole footer with a retry tip and waits for the click handler installed in
		// setFootMode.
		case LOADMORE_FAILURE:
			footArrowWccImageView.setVisibility(View.GONE);
			footProgressBar.setVisibility(View.GONE);
			footTipsTextview.setVisibility(View.VISIBLE);
			footLastUpdatedTextView.setVisibility(View.GONE);
			footTipsTextview.setText("加载失败,点击重试");
			
			footView.setPadding(0, 0, 0, 0);
			footView.invalidate();
			
			break;
		default:
			break;
		}
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * Returns both views to DONE and stamps the update time. It jumps to the top when
	 * getCurRemotePage is 1 and Validator.isEffective rejects the timestamp, or when there is no
	 * list; otherwise it returns to the lastPos recorded when the load began.
	 */
	public void onComplete() {
		state = DONE;
		headLastUpdatedTextView.setText("最近更新:" + new Date(System.currentTimeMillis()).toLocaleString());
		footLastUpdatedTextView.setText("最近更新:" + new Date(System.currentTimeMillis()).toLocaleString());

		changeHeaderViewByState();
		changeFooterViewByState();
		if (mList != null) {
			if (mList.getCurRemotePage() == 1 && !Validator.isEffective(mList.getTimeStamp()))
				lastPos = 0;
		} else {
			lastPos = 0;
		}
		scrollToPosition(lastPos);
	}

	/**
	 * The header is drawn while the state is still DONE; only then may the state switch to
	 * LOADMORE_FAILURE, so only the footer shows the retry tip. In ArrowShow mode a failure shows
	 * a toast instead, and a failure never forces the jump to the top.
	 */
	public void onComplete(boolean FailLoadMore) {
		state = DONE;
		headLastUpdatedTextView.setText("最近更新:" + new Date(System.currentTimeMillis()).toLocaleString());
		footLastUpdatedTextView.setText("最近更新:" + new Date(System.currentTimeMillis()).toLocaleString());

		changeHeaderViewByState();
		if(footMode == FootViewMode.ClickAble && FailLoadMore)
			state = LOADMORE_FAILURE;
		else if(FailLoadMore) //Show a tips ,and default mode is not shown.
			Toast.makeText(this.getContext(), "网络服务异常!", Toast.LENGTH_SHORT).show();
		
		changeFooterViewByState();

		if (mList != null) {
			if (mList.getCurRemotePage() == 1 && !Validator.isEffective(mList.getTimeStamp()) && !FailLoadMore)
				lastPos = 0;
		} else
			lastPos = 0;
		scrollToPosition(lastPos);
	}

	/**
	 * Clearing which and isRecored makes the next move record a new startY and direction.
	 */
	private void refresh() {
		which = 0;
		isRecored = false;
		lastPos = 0;
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	private void getPageData() {
		which = 0;
		isRecored = false;
		// First item of the new page: pageNum 3 with PAGE_SIZE 30 gives 60.
		lastPos = (pageNum - 1) * PAGE_SIZE;
		if (refreshListener != null) {
			refreshListener.onGetPageData();
		}
	}

	private void more() {
		which = 0;
		isRecored = false;
		lastPos = DATA_SIZE;
		if (refreshListener != null) {
			int count = 0;
			// Sleeps 1 ms at a time for at most about 1000 rounds while isFreeing is set, ignoring
			// interruptions, and then calls onMore anyway.
			while (isFreeing) {
				count++;
				if (count >= 1000) {
					break;
				} else {
					try {
						Thread.sleep(1);
					} catch (Exception e) {

					}
				}
			}
			refreshListener.onMore();
		}
	}

	private void measureView(View child) {
		ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
		if (layoutParams == null) {
			layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// Height is exact when the layout gives a positive value, and unspecified otherwise, so a
		// WRAP_CONTENT view reports its natural height.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, layoutParams.width);

		int childHeightSpec;
		int lpHeight = layoutParams.height;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	public void scrollToPosition(int anItemPos) {
		// -1 means no position and is ignored.
		if (anItemPos != -1) {
			this.setSelection(anItemPos);
			this.clearFocus();
		}
	}

	/**
	 * Has an empty body, so calling it does nothing.
	 */
	public static void syncFree(final int firstVisibleItem, final int visibleItemCount, final int totalItemCount, final List<Object> data) {
	}

	/**
	 * Has an empty body, so calling it does nothing.
	 */
	public void asyncFree(final int firstVisibleItem, final int visibleItemCount, final int totalItemCount, final List<Object> data) {
	}

	/**
	 * Has an empty body, so calling it does nothing.
	 */
	public void asyncFree(final int firstVisibleItem, final int visibleItemCount, final int totalItemCount, final List<Object> data,
			final int nearbyCount, final int totalCount) {
	}
}
