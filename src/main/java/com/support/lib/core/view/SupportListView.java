/*
 * Support-contact menu that is shown by temporarily replacing the host activity's content with
 * this list. Calls are expected in the order loadHeaderImage (optional), attach, then
 * showInActivity. attach adds the image as a list header, builds the rows from SupportInfo and
 * sets ready, and showInActivity does nothing without ready. restoreActivity, reached from Back,
 * puts back the saved root view and, for a ListActivity, the original list id and adapter, then
 * notifies the listener. Flags collected by addFlags go to a background RefreshTask through
 * runPendingFlags.
 */
package com.support.lib.core.view;

import android.app.Activity;
import android.app.ListActivity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.support.lib.core.ListHost;
import com.support.lib.core.ListVisibilityListener;
import com.support.lib.core.model.SupportInfo;
import com.support.lib.core.util.BitmapLoader;
import com.support.lib.core.util.SupportActions;

import java.util.ArrayList;
import java.util.List;

// 客服列表界面
public class SupportListView extends ListView implements
		AdapterView.OnItemClickListener {
	public Handler handler = new UpdateHandler(this);
	SupportInfo supportInfo = null;// 客服的信息
	ListHost host = null;
	Bitmap headerImage = null;
	Thread exitThread = null;

	// 客服动作
	SupportActions supportActions = null;
	/**
	 * Bits OR-ed in by addFlags; showInActivity uses 6 when none were added, and runPendingFlags
	 * hands them off and clears them.
	 */
	int pendingFlags = 0;
	// 头部数
	int headerCount = 0;
	// 在列表界面中?
	boolean inListActivity = false;

	ListView activityListView = null;

	// 原列表适配器
	ListAdapter originalAdapter;

	// 原界面的根节点
	View parentView;

	SupportAdapter adapter = null;
	private boolean ready = false;
	// 界面监听者
	ListVisibilityListener listener = null;

	public SupportListView(ListHost owner, SupportInfo info,
			ListVisibilityListener listener) {
		super(owner.getContext());

		// 初始化属性
		this.host = owner;
		this.supportInfo = info;
		// Taking android.R.id.list lets a ListActivity find this view once showInActivity clears
		// the original list's id.
		setId(android.R.id.list);

		this.listener = listener;

		setBackgroundColor(0xff1e556e);

		setDivider(null);
		setCacheColorHint(0);
		setSmoothScrollbarEnabled(false);
	}

	// 构建Item项
	private List buildItems() {
		List items = new ArrayList();
		if (supportInfo.title != null && supportInfo.title.length() > 0) {
			items.add(supportInfo.title);
			headerCount++;
		}

		int activeServices = supportInfo.serviceFlags;
		// With no service bits and no header there is no menu; otherwise "point2" always comes as
		// the first row after the title.
		if (activeServices != 0 || headerCount != 0) {

			items.add("point2");

			if ((activeServices & 2) != 0) {
				if (supportInfo.phone != null && !supportInfo.phone.equals("")) {
					items.add("客服电话");
				}
			}

			if ((activeServices & 4) != 0) {
				if (supportInfo.website != null && !supportInfo.website.equals("")) {
					items.add("客服网站");
				}
			}

			if ((activeServices & 1) != 0) {
				// An SMS row needs text plus a target, either the SMS number or the phone number,
				// which matches the fallback in onItemClick.
				if (supportInfo.smsText != null && !supportInfo.smsText.equals("")
						&& ((supportInfo.smsNumber != null && !supportInfo.smsNumber
								.equals("")) || (supportInfo.phone != null && !supportInfo.phone
								.equals("")))) {
					items.add("客服短信");
				}
			}

			// A list holding only "point2" with no header is dropped: with flags 2 and an empty
			// phone, items is ["point2"] and null is returned.
			if (!(items.size() == 1 && headerCount == 0)) {
				items.add("返回");
			} else {
				items = null;
			}

		} else {
			items = null;
		}

		return items;
	}

	public void loadHeaderImage() {
		StringBuffer error = new StringBuffer("");

		// An empty imageUrl skips loading, and running out of memory leaves headerImage null, so
		// no image header is added.
		try {
			// 读图片
			if (!"".equals(supportInfo.imageUrl))
				headerImage = BitmapLoader.load(supportInfo.imageUrl, error);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();
			headerImage = null;
		}
	}

	public void addFlags(int flags) {
		this.pendingFlags |= flags;
	}

	public boolean attach() {
		// The image header has to be added before buildItems, which reads headerCount to decide
		// whether an empty service list still makes a menu.
		supportActions = new SupportActions(host.getContext(), this);

		// 添加图片
		addHeaderImage();

		List items = buildItems();

		if (items == null) {
			ready = false;
			return false;
		} else {
			adapter = new SupportAdapter(this, host.getContext(), items);
			inListActivity = (host.getContext() instanceof ListActivity);

			// 设置按钮被点击的事件
			setOnItemClickListener(this);
			ready = true;
			return true;
		}
	}

	// 添加图片
	void addHeaderImage() {
		if (headerImage != null) {

			RelativeLayout layout = new RelativeLayout(getContext());
			ImageView imgHeader = new ImageView(getContext());
			imgHeader.setImageBitmap(headerImage);

			RelativeLayout.LayoutParams layParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			layParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			layout.addView(imgHeader, layParams);
			// The image header takes list position 0, so it is counted together with the title row
			// in headerCount.
			headerCount++;
			addHeaderView(layout);
		}
	}

	// 激活
	public void showInActivity() {
		// Nothing is shown when there are neither services nor headers, or when attach did not
		// succeed.
		if ((supportInfo.serviceFlags == 0 && headerCount == 0) || !ready) {
			return;
		}

		// 通知监听者界面显示了
		if (listener != null) {
			listener.onListShown(this.host);
		}

		// 暂时挂起
		host.setSuspendMode(4);

		Activity activity = (Activity) host.getContext();

		if (inListActivity) {
			ListActivity listActivity = (ListActivity) activity;

			activityListView = listActivity.getListView();

			// Clearing the original list's id leaves this view as the only android.R.id.list, and
			// the original adapter is saved for restoreActivity.
			activityListView.setId(View.NO_ID);
			originalAdapter = listActivity.getListAdapter();
			listActivity.setListAdapter(adapter);
			activity.setContentView(this);
		} else {
			this.setAdapter(adapter);
			activity.setContentView(this);
		}

		// The root view saved here is what restoreActivity sets back as content.
		parentView = host.getRootView();

		if (pendingFlags == 0) {
			pendingFlags = 6;
		}

		setVisibility(VISIBLE);

		setFocusable(true);
		requestFocus();

		setOnItemClickListener(this);
	}

	public void restoreActivity() {

		// 恢复挂起
		Activity activity = (Activity) host.getContext();
		setVisibility(GONE);

		if (inListActivity) {
			ListActivity listActivity = (ListActivity) activity;
			activityListView.setId(android.R.id.list);
			listActivity.setListAdapter(originalAdapter);
		}

		activity.setContentView(parentView);
		host.getController().refresh();
		host.setSuspendMode(0);
		host.setShowing(false);
		parentView.invalidate();

		// hideCount goes up each time the menu closes, and tickCount restarts from zero.
		host.hideCount++;
		host.tickCount = 0;

		// 通知监听者界面隐藏了
		if (listener != null) {
			listener.onListHidden(this.host);
		}

	}

	// 跑背景
	public void runPendingFlags() {
		if (pendingFlags != 0) {
			// The flags are passed to the task and then cleared, so a second call with no new
			// addFlags starts nothing.
			new Thread(new RefreshTask(this, pendingFlags)).start();
			pendingFlags = 0;
		}
	}

	public void requestUpdate() {
		Message msg = new Message();
		msg.what = 101;
		handler.sendMessage(msg);
	}

	public void onItemClick(AdapterView adapterView, View view, int index,
			long id) {
		// 判断并处理点击事件
		if (index >= this.headerCount) {
			String text = ((SupportItemView) view).getText();
			// 客服电话
			if (text.equals("客服电话")) {
				supportActions.dial(host.getContext(), supportInfo.phone);
				// 客服网站
			} else if (text.equals("客服网站")) {
				supportActions.openWebsite(host.getContext(), supportInfo.website);
				// 客服短信
			} else if (text.equals("客服短信")) {
				if (supportInfo.smsNumber == null || supportInfo.smsNumber.equals("")) {
					supportActions.sendSms(host.getContext(), supportInfo.phone,
							supportInfo.smsText);
				} else {
					supportActions
							.sendSms(host.getContext(), supportInfo.smsNumber, supportInfo.smsText);
				}
				// 返回
			} else if (text.equals("返回")) {
				// exitThread is never reset, so only the first tap on the return row starts an
				// ExitTask.
				if (exitThread == null) {
					exitThread = new Thread(new ExitTask(this));
					exitThread.start();
				}
			}
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent e) {
		// android的返回按钮
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			restoreActivity();
			return true;
		} else {
			return super.onKeyDown(keyCode, e);
		}
	}

}
