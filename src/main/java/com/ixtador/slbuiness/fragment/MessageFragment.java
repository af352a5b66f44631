/*
 * Shows a paged list of messages with pull-to-refresh, load-more on scroll, swipe-to-delete and
 * tap-to-open-detail, and broadcasts unread counts under the "new_message" action. The first page
 * comes from getLoadState. createView then builds the adapter on that list, wires the listeners
 * and starts a polling timer, which onDestroy cancels. Later loads and deletes go through
 * TaskSubmitter, change the shared messages list and page counter, and push the list back to the
 * adapter on the UI thread. The loading flag is shared by refresh, load-more and delete, so only
 * one of these requests runs at a time.
 */
package com.ixtador.slbuiness.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.ixtador.slbuiness.MyApplication;
import com.ixtador.slbuiness.R;
import com.ixtador.slbuiness.activity.ocs.FinalDetailActivity;
import com.ixtador.slbuiness.adapter.MsgAdapter;
import com.ixtador.slbuiness.api.MessageApi;
import com.ixtador.slbuiness.api.http.ApiResult;
import com.ixtador.slbuiness.api.http.ApiTask;
import com.ixtador.slbuiness.api.http.HttpUtil;
import com.ixtador.slbuiness.api.http.TaskSubmitter;
import com.ixtador.slbuiness.base.baseFragment.BaseFragment;
import com.ixtador.slbuiness.base.baseFragment.LoadingUI;
import com.ixtador.slbuiness.bean.MessageBean;
import com.ixtador.slbuiness.fragmentation.SupportFragment;
import com.ixtador.slbuiness.scroll.EndlessScrollListener;
import com.ixtador.slbuiness.utils.ActivityUtils;
import com.ixtador.slbuiness.utils.AppUtils;
import com.ixtador.slbuiness.utils.LogUtils;
import com.ixtador.slbuiness.utils.ToastUtils;
import com.ixtador.slbuiness.view.swipelistview.SwipeMenu;
import com.ixtador.slbuiness.view.swipelistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class MessageFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener{

	@BindView(R.id.smlv_list)
	SwipeMenuListView mSmlvList;
	@BindView(R.id.swipe_refresh_layout)
	SwipeRefreshLayout mSwipeRefreshLayout;

	private MsgAdapter adapter;
	/**
	 * Shared list: replaced on refresh, appended to on load-more, shrunk on delete, and its read
	 * flags change when the detail screen returns.
	 */
	private ArrayList<MessageBean.MessageData> messages;
	/**
	 * 1-based number of the last page requested; request() bumps it for load-more and resets it to
	 * 1 for refresh.
	 */
	private int page = 1;
	/**
	 * Set before any refresh, load-more or delete request and cleared on every success, failure or
	 * parse-error path; while it is true, new requests of these kinds are ignored.
	 */
	private boolean loading = false;

	public static SupportFragment newInstance(){
		Bundle bundle = new Bundle();
		MessageFragment fragment = new MessageFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected LoadingUI.LoadingState getLoadState() {
		// Fetches the page held in page, which starts at 1; status 0 is the only success case, and
		// a null infolist becomes an empty list so the adapter and later addAll calls always have
		// a list.
		ApiResult aResult = MessageApi.fetchOsMessages(page + "");
		LoadingUI.LoadingState state;
		if (aResult.getStatus() == 0) {
			MessageBean message = new Gson().fromJson(aResult.getData(), MessageBean.class);
			messages = message.infolist != null ? message.infolist : new ArrayList<MessageBean.MessageData>();
			state = LoadingUI.LoadingState.SUCCESS;
		}else {
			state = LoadingUI.LoadingState.ERROR;
		}
		return state;
	}

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = View.inflate(activity, R.layout.fragment_msg_center, null);
		ButterKnife.bind(this,rootView);

		initListeners();

		// The adapter is built on whatever list getLoadState stored.
		adapter = new MsgAdapter(activity, messages);
		mSmlvList.setAdapter(adapter);

		//消息定时器，每5分钟请求一次新信息数
		timer = new Timer();
		// The first run comes after one full period rather than immediately, and the task runs on
		// the Timer's own thread, not the UI thread.
		timer.schedule(new NewMessagePoller(), 300000,300000);

		return rootView;
	}

	private Timer timer;

	@Override
	public void onDestroy() {
		// Null check needed because the timer is only created in createView.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Asks the server for the new-message count, reads "newMessageNum" from the JSON reply and
	 * broadcasts it as an int extra; a non-numeric value makes parseInt throw, the catch only logs
	 * it, and no broadcast is sent.
	 */
	private class NewMessagePoller extends TimerTask {
		@Override
		public void run() {
			try {
				ApiResult aResult = MessageApi.fetchNewMessages();
				if (aResult.getStatus() == 0) {
					final int count = Integer.parseInt(HttpUtil.parseJson(aResult.getData()).get("newMessageNum"));

					Intent intent = new Intent("new_message");
					intent.putExtra(AppUtils.getString(R.string.intent_message),count);
					activity.sendBroadcast(intent);

					AppUtils.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (count > 0) {
							}
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void initListeners() {
		mSwipeRefreshLayout.setColorSchemeResources(R.color.global_color);
		mSwipeRefreshLayout.setOnRefreshListener(this);

		// listener item click event
		mSmlvList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(final int position, SwipeMenu menu, int index) {
				// Menu index 0 is the delete action; other indexes do nothing.
				switch (index) {
					case 0:// delete
						// Drops the tap while another request is in flight.
						if (!loading) {
							loading = true;
							mSwipeRefreshLayout.setRefreshing(true);
							TaskSubmitter.submit(new ApiTask() {
								@Override
								public ApiResult request() {
									// position is the row whose menu was clicked; the job number
									// at that index identifies the message on the server.
									return MessageApi.deleteMessage(messages.get(position).getJobno());
								}

								@Override
								public void onSuccess(String result) {
									try {
										// Only an "isSuccess" value of exactly "success" removes
										// the row; any other reply leaves the list unchanged and
										// shows a failure toast.
										if ("success".equals(HttpUtil.parseJson(result).get("isSuccess"))) {
											// Removed locally by index before the adapter is
											// refreshed, so the row disappears without reloading
											// the page.
											messages.remove(position);
											ToastUtils.showShortToast(activity, "删除成功");

											loading = false;
											AppUtils.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													mSwipeRefreshLayout.setRefreshing(false);
													adapter.setMessages(messages);
												}
											});
										} else {
											ToastUtils.showShortToast(activity, "删除失败");

											loading = false;
											AppUtils.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													mSwipeRefreshLayout.setRefreshing(false);
												}
											});
										}
									} catch (JSONException e) {
										e.printStackTrace();

										loading = false;
										AppUtils.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												mSwipeRefreshLayout.setRefreshing(false);
											}
										});
									}
								}

								@Override
								public void onFailure(ApiResult result) {
									loading = false;
									AppUtils.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											mSwipeRefreshLayout.setRefreshing(false);
										}
									});
									ToastUtils.showShortToast(activity, result.getInfo());
								}
							});
						}
						break;
				}
			}
		});

		// set SwipeListener
		mSmlvList.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

			@Override
			public void onSwipeStart(int position) {
				LogUtils.log("onSwipeStart");
			}

			@Override
			public void onSwipeEnd(int position) {
				LogUtils.log("onSwipeEnd");
			}
		});

		//滑动加载更多
		mSmlvList.setOnScrollListener(new EndlessScrollListener() {
			@Override
			public void onFitChanged(boolean fit) {
				// Pull-to-refresh is enabled only while the scroll listener reports fit as true.
				mSwipeRefreshLayout.setEnabled(fit);
			}

			@Override
			public void loadMore() {
				LogUtils.log("=========加载更多=======");
				// Goes through the same loading guard, so reaching the end of the list during a
				// refresh or delete does nothing.
				loadMessages(true);
			}
		});

		//详情
		mSmlvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A position equal to messages.size() passes this check and is handled by the
				// catch below with a toast.
				if (position <= messages.size()) {
					// Query for the detail page: platform, OS release and screen size, then the
					// message's job number and the current user's id, name and company;
					// LinkedHashMap keeps this insertion order in the query string.
					Map<String, String> param = new LinkedHashMap<>();
					param.put("o", "android");
					param.put("v", Build.VERSION.RELEASE);
					param.put("h", "" + AppUtils.getScreenHeight());
					param.put("w", "" + AppUtils.getScreenWidth());
					MessageBean.MessageData message;
					try {
						message = messages.get(position);
					} catch (IndexOutOfBoundsException ex) {
						ToastUtils.showShortToast(activity,"这条数据貌似不存在了！");
						return;
					}
					param.put("jobno", message.getJobno());
					param.put("userid", MyApplication.getCurrentUser().getUserid());
					param.put("username", MyApplication.getCurrentUser().getUsername());
					param.put("userenter", MyApplication.getCurrentUser().getCompanyname());
					String params = HttpUtil.mapToQuery(param);

					Bundle data = new Bundle();
					data.putString(AppUtils.getString(R.string.intent_read), message.getIsRead());
					data.putString(AppUtils.getString(R.string.intent_jobno), message.getJobno());
					data.putString(AppUtils.getString(R.string.intent_title), message.getList_title());
					data.putString(AppUtils.getString(R.string.intent_params), params);
					// The position is passed to FinalDetailActivity so the result can name the row
					// that was read; 907 is the request code that onActivityResult matches.
					data.putInt(AppUtils.getString(R.string.intent_position), position);
					ActivityUtils.startActivityForResult(activity, FinalDetailActivity.class, data, 907);
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Acts only on an OK result for request code 907 from the detail screen.
		if (Activity.RESULT_OK == resultCode && 907 == requestCode) {
			try {
				// Marks the row at the returned position as read ("1") and sends a bare
				// "new_message" broadcast with no count extra; a null result intent or an
				// out-of-range position throws and is only logged.
				int pos = data.getExtras().getInt(AppUtils.getString(R.string.intent_position));
				messages.get(pos).setIsRead("1");
				adapter.setMessages(messages);
				Intent intent = new Intent("new_message");
				activity.sendBroadcast(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * loadMore true fetches the next page and appends it, and false resets to page 1 and replaces
	 * the list. For example, after pages 1 and 2 are shown, load-more makes request() set page to
	 * 3, while pull-to-refresh sets it back to 1.
	 */
	private void loadMessages(final boolean loadMore){
		if (!loading) {
			loading = true;
			mSwipeRefreshLayout.setRefreshing(true);
			TaskSubmitter.submit(new ApiTask() {
				@Override
				public ApiResult request() {
					// page changes inside request(), when the task runs, not when loadMessages is
					// called.
					if (loadMore) {
						page++;
					} else {
						page = 1;
					}
					return MessageApi.fetchOsMessages(page + "");
				}

                @Override
                public void onSuccess(String result) {
                    MessageBean message = new Gson().fromJson(result, MessageBean.class);
                    if (loadMore){
                        if (message.infolist != null) {
                            messages.addAll(message.infolist);
                        }
                    }else{
                        messages = message.infolist != null ? message.infolist : new ArrayList<MessageBean.MessageData>();
                    }
					// Recounted over the whole list after the update, so the broadcast covers
					// every loaded page.
					broadcastUnreadCount();
					loading = false;
					AppUtils.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							adapter.setMessages(messages);
							mSwipeRefreshLayout.setRefreshing(false);
						}
					});
                }

                @Override
				public void onFailure(ApiResult result) {
					loading = false;
					AppUtils.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mSwipeRefreshLayout.setRefreshing(false);
						}
					});
					ToastUtils.showShortToast(activity, result.getInfo());
				}
			});
        }
    }

    /**
     * Counts rows whose read flag is exactly "0" and broadcasts that number; for example, flags
     * "0", "1", "0" give 2, and an empty list broadcasts 0.
     */
    private void broadcastUnreadCount() {
		int count = 0;
        for (MessageBean.MessageData message : messages) {
            if ("0".equals(message.getIsRead())) {
                count++;
            }
        }
		Intent intent = new Intent("new_message");
		intent.putExtra(AppUtils.getString(R.string.intent_message),count);
		activity.sendBroadcast(intent);
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh always reloads from page 1.
		loadMessages(false);
	}
}
