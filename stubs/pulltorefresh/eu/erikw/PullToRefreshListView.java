// Stand-in for Erik Wallentinsen's PullToRefreshListView: a ListView that asks for a refresh when
// it is pulled down while showing its top (no header animation).
package eu.erikw;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A press at the top of the list, moved down by more than 60dp and released, calls
 * OnRefreshListener.onRefresh; no new refresh starts until onRefreshComplete.
 */
public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private OnRefreshListener mListener;
	private boolean mRefreshing = false;
	private boolean mPulling = false;
	private boolean mPulled = false;
	private float mStartY;

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	/** The refresh is over: the list can be pulled again. */
	public void onRefreshComplete() {
		mRefreshing = false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mPulling = !mRefreshing && isAtTop();
			mPulled = false;
			mStartY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mPulling) {
				mPulled = event.getY() - mStartY > 60 * getResources().getDisplayMetrics().density;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mPulling && mPulled && mListener != null) {
				mRefreshing = true;
				mListener.onRefresh();
			}
			mPulling = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			mPulling = false;
			break;
		}
		return super.dispatchTouchEvent(event);
	}

	private boolean isAtTop() {
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}
}
