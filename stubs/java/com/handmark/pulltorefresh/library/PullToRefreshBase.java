// Stand-in for the PullToRefresh library's base view: a vertical layout with a header, the refreshable view and a footer, pulled by touch or by setRefreshing().
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode { BOTH, PULL_FROM_START, PULL_FROM_END }

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private static final float FRICTION = 2f;

	private final T refreshableView;
	private final TextView header, footer;
	private final int loadingSize, touchSlop;
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> listener;
	private OnRefreshListener2<T> listener2;
	private boolean refreshing, scrollingWhileRefreshing;
	private boolean dragging, dragFromStart;
	private float initialY;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		loadingSize = (int) (60 * getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = newLoadingView(context, "下拉刷新");
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, loadingSize);
		lp.topMargin = -loadingSize;
		addView(header, lp);
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		footer = newLoadingView(context, "上拉加载更多");
		lp = new LayoutParams(LayoutParams.MATCH_PARENT, loadingSize);
		lp.bottomMargin = -loadingSize;
		addView(footer, lp);
	}

	private static TextView newLoadingView(Context context, String text) {
		TextView v = new TextView(context);
		v.setGravity(Gravity.CENTER);
		v.setText(text);
		return v;
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the refreshable view shows its very first row, so a drag down pulls the header. */
	protected abstract boolean isReadyForPullStart();

	/** True when the refreshable view shows its very last row, so a drag up pulls the footer. */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final Mode getMode() {
		return mode;
	}

	public final void setMode(Mode mode) {
		this.mode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		this.listener = listener;
		listener2 = null;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		listener2 = listener;
		this.listener = null;
	}

	public final void setScrollingWhileRefreshingEnabled(boolean enabled) {
		scrollingWhileRefreshing = enabled;
	}

	public final boolean isRefreshing() {
		return refreshing;
	}

	/** Shows the header (the footer in PULL_FROM_END) and calls the refresh listener. */
	public final void setRefreshing() {
		startRefresh(mode != Mode.PULL_FROM_END);
	}

	public final void onRefreshComplete() {
		refreshing = false;
		scrollTo(0, 0);
	}

	private void startRefresh(boolean fromStart) {
		refreshing = true;
		dragging = false;
		(fromStart ? header : footer).setText("正在加载…");
		scrollTo(0, fromStart ? -loadingSize : loadingSize);
		if (listener != null) {
			listener.onRefresh(this);
		} else if (listener2 != null) {
			if (fromStart) {
				listener2.onPullDownToRefresh(this);
			} else {
				listener2.onPullUpToRefresh(this);
			}
		}
	}

	/** Starts a drag when the finger has moved past the slop towards a pull the mode and list allow. */
	private boolean checkStartDrag(float y) {
		float dy = y - initialY;
		if (refreshing || Math.abs(dy) <= touchSlop) {
			return false;
		}
		if (dy > 0 && mode != Mode.PULL_FROM_END && isReadyForPullStart()) {
			dragFromStart = true;
		} else if (dy < 0 && mode != Mode.PULL_FROM_START && isReadyForPullEnd()) {
			dragFromStart = false;
		} else {
			return false;
		}
		initialY = y;
		dragging = true;
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (refreshing && !scrollingWhileRefreshing) {
			return true;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			initialY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging) {
				checkStartDrag(ev.getY());
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshing && !scrollingWhileRefreshing) {
			return true;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			initialY = ev.getY();
			dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && !checkStartDrag(ev.getY())) {
				return true;
			}
			int offset = Math.round((initialY - ev.getY()) / FRICTION);
			offset = dragFromStart ? Math.min(0, offset) : Math.max(0, offset);
			scrollTo(0, offset);
			boolean past = Math.abs(offset) >= loadingSize;
			if (dragFromStart) {
				header.setText(past ? "松开刷新" : "下拉刷新");
			} else {
				footer.setText(past ? "松开加载" : "上拉加载更多");
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				dragging = false;
				if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(getScrollY()) >= loadingSize) {
					startRefresh(dragFromStart);
				} else {
					scrollTo(0, 0);
				}
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
