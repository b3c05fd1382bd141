/*
 * Drives the chat session list: it pulls sessions from the server's session/pull endpoint page by
 * page, saves them into the local user and msg_box tables on a worker thread, then reads a page of
 * 20 rows back from SQLite and shows only rows for the selected identity tab. One Handler,
 * updateUserHandler, joins the flows. The worker thread posts SESSION_HANDLER_FINISH to it to
 * rebuild the list. A row click either posts what=1 to it or hands it to
 * UserCache.getUserByNetwork, so it can mark messages read and open ChatActivity. Swipe-delete
 * removes the session on the server first, then locally, then reloads from page 1.
 */
package com.quanomex.Quanomex.chat;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.adapter.CommonAdapter;
import com.quanomex.Quanomex.adapter.ViewHolder;
import com.quanomex.Quanomex.base.BaseSocketModel;
import com.quanomex.Quanomex.bean.UserBean;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.quanomex.Quanomex.bean.chat.MessageBoxBean;
import com.quanomex.Quanomex.bean.chat.ReqDeleteMsgBox;
import com.quanomex.Quanomex.bean.chat.ReqSession;
import com.quanomex.Quanomex.bean.chat.RespSession;
import com.quanomex.Quanomex.bean.chat.RespSessionMsg;
import com.quanomex.Quanomex.bean.chat.SessionListBean;
import com.quanomex.Quanomex.bean.socket.request.ReqMark;
import com.quanomex.Quanomex.cache.UserCache;
import com.quanomex.Quanomex.utils.ChatUtils;
import com.quanomex.Quanomex.utils.DateUtils;
import com.quanomex.Quanomex.utils.S;
import com.gardeno.core.ui.persistentsearch.SearchBox;
import com.gardeno.core.ui.persistentsearch.SearchResult;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.io.SQLiteUtil;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;
import com.gardeno.tool.TextUtils;
import com.gardeno.weight.swipemenulistview.SwipeMenu;
import com.gardeno.weight.swipemenulistview.SwipeMenuListView;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

/**
 * Serves as the swipe-menu, swipe, item click, long click, refresh and load-more listener for the
 * message box screen, and is reachable through MyApplication.chatMsgBoxModel while it is alive.
 */
public class ChatMessageBoxModel extends BaseSocketModel implements SwipeMenuListView.OnMenuItemClickListener,
		SwipeMenuListView.OnSwipeListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener,
		OnRefreshListener, OnLoadmoreListener {
	/**
	 * Same list instance the adapter holds; queryLatestMsg clears it for page 1 and appends to it
	 * for later pages, so it grows across load-more calls.
	 */
	private List<MessageBoxBean> mDatas;
	private CommonAdapter mCommAdapter;

	private int count;
	// true 跳至虚拟聊天

	private boolean selectVirtual = true;

	// 查询分页
	private int page = 1;

	private SimpleDateFormat dateFormat;

	/**
	 * Owning screen; this model reads its chatMsgBoxList, refreshLayout and search views directly.
	 */
	public ChatMessageBoxActivity activity;

	@SuppressLint("SimpleDateFormat")
	public ChatMessageBoxModel(ChatMessageBoxActivity context) {
		super(context);
		// Published statically so other code can reach the live model; onDestroy clears it again.
		MyApplication.chatMsgBoxModel = this;
		// 查询数据总量
		count = ChatUtils.selectMessageBoxCount();
		dateFormat = new SimpleDateFormat("HH:mm");
		this.activity = context;
		// 根据上次退出时的选择的TAB页显示虚拟还是真实的消息
		selectVirtual = S.getInt(MyApplication.getInstance(), "topTabVirtual") == 0;
		// Binds one session row: last message and relative time, follow button, playing-voice
		// icon, avatar decorations, highlight background and unread badge.
		mCommAdapter = new CommonAdapter(context, R.layout.activity_chat_message_box_item) {
			@Override
			protected void convert(ViewHolder holder, int position, Object item) {
				MessageBoxBean bean = (MessageBoxBean) item;
				// Writes the outer userId field, which the playing-icon check below compares
				// against, so the field holds the id of the most recently bound row.
				userId = bean.userId;
				UserBean _user = UserCache.getInstance().getUser(bean.userId);

				holder.setText(R.id.chat_msg_box_item_content, bean.lastMsg)
						.setText(R.id.chat_msg_box_item_time,
								DateUtils.getIntervalTimeString(bean.lastTime))
						.setTag(R.id.follow,bean.getUserBean().dnUserId)
						.setImageResource(R.id.follow,UserCache.getInstance().getFollowStatus(_user) == 1
										?R.mipmap.study_follow_s
												:R.mipmap.study_follow)
						.setOnClickListener(R.id.follow, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Reads the target id from the tag set during binding, so the
								// click acts on whatever user the recycled row currently shows.
								final int userId = (int) v.getTag();
								ReqMark req=new ReqMark(userId);
								// The user id is given to the callback constructor, and the
								// success handler treats requestCode as that same user id when it
								// looks the user up again.
								OkHttpUtils.getInstance().postJson(Services.SERVER_URL+"relation/follow",new TransToJson(req),new StringCallback(userId) {
									@Override
									public void onSuccessL(String s, RespTrans trans, int requestCode, Response response) {
										if (trans.isOk()){
											UserBean __user = UserCache.getInstance().getUser(requestCode);
											// Toggles from the cached state: if following, it
											// clears followType and decrements dnFollowCount,
											// clamped so 0 stays 0 instead of becoming -1;
											// otherwise it sets followType to 1 and increments.
											if (UserCache.getInstance().getFollowStatus(__user)==1){
												__user.followType=0;
												__user.dnFollowCount--;
												if (__user.dnFollowCount<0)
													__user.dnFollowCount=0;
												makeShortToast("关注已取消");
												UserCache.getInstance().deleteFollow(requestCode);
											}else {
												__user.followType=1;
												__user.dnFollowCount++;
												makeShortToast("已关注");
												UserCache.getInstance().addFollow(requestCode);
											}
											// Persists the changed user, then reloads sessions
											// from page 1 so the follow icon is redrawn.
											__user.deleteAndSaveToDB();
											refreashLatestMsg(selectVirtual);
										}else {
											makeShortToast(trans.errMsg);
										}
									}

									@Override
									public void onErrorL(int requestCode, Response response) {
										super.onErrorL(requestCode, response);
									}
								});
							}
						});

				// 显示正在播放的图标
				ImageView voice = holder.getView(R.id.voice);
				// The voice icon is shown only when a media object with a firstLine exists, this
				// row's user is its dir or host user, and both identities match; every other
				// branch hides it, because rows are recycled.
				if (MyApplication.sMediaObject != null && MyApplication.sMediaObject.firstLine != null)
					if (MyApplication.sMediaObject.firstLine.getDnDirUserId() == userId || MyApplication.sMediaObject.firstLine.getDnHostUserId() == userId) {
						if (bean.otherIdentity == MyApplication.sMediaObject.firstLine.getDnAgainstIdentity()
								&& bean.myIdentity == MyApplication.sMediaObject.firstLine.getDnMyIdentity())
							voice.setVisibility(View.VISIBLE);
						else
							voice.setVisibility(View.GONE);
					} else
						voice.setVisibility(View.GONE);
				else
					voice.setVisibility(View.GONE);
				// Nickname and avatar depend on otherIdentity; the avatar flag is true when
				// dnHeadSwitch is 1 or otherIdentity is 1.
				_user.displayMajiaName(holder.getView(R.id.chat_msg_box_item_nickname), bean.otherIdentity);
				_user.displayAvatar(holder.getView(R.id.chat_msg_box_item_avatar),
						mContext, _user.dnHeadSwitch == 1 || bean.otherIdentity == 1);
				_user.displayAvatarBg(holder.getView(R.id.chat_msg_box_item_avatar_bg));
				_user.displayMoodRing(holder.getView(R.id.chat_msg_box_item_mood));
				_user.displayLevel(holder.getView(R.id.chat_msg_box_item_avatar_level));
				// Both colours are set explicitly, light blue when availableArrangement holds and
				// white otherwise, so a recycled row never keeps the wrong background.
				if (bean.availableArrangement(bean))
					holder.getConvertView().setBackgroundColor(Color.parseColor("#E9F3FB"));
				else
					holder.getConvertView().setBackgroundColor(Color.parseColor("#FFFFFF"));

				bean.displayBadge(holder.getView(R.id.badgeView));
			}
		};
		// The adapter shares this list, so in-place changes to mDatas appear after
		// notifyDataSetChanged.
		mDatas = new ArrayList<MessageBoxBean>();
		mCommAdapter.setItems(mDatas);
	}

	@Override
	public void onClick(View v) {
		// The back button closes the screen; the search button opens MessageBoxSearchActivity with
		// a fade transition.
		switch (v.getId()) {
		case R.id.chat_msg_box_back:
			activity.finish();
			break;
		case R.id.search_btn:
			Intent openSearch = new Intent(activity, MessageBoxSearchActivity.class);

			activity.startActivity(openSearch);
			finish();
			activity.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
			break;
		}
	}

	@Override
	public void uiCreated() {
		// The list gets its adapter only once the activity's views exist.
		activity.chatMsgBoxList.setAdapter(mCommAdapter);
	}

	@Override
	public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
		// Position indexes mDatas directly; menu index 0, delete, is the only action handled.
		MessageBoxBean item = mDatas.get(position);
		switch (index) {
		case 0:
			// 删除
			delMsgBox(item);
			break;
		}
		return false;
	}

	@Override
	public void onSwipeStart(int position) {
	}

	@Override
	public void onSwipeEnd(int position) {
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Stores the clicked session in fields the handler reads later; the order id comes from
		// availableBean when one is present, otherwise from the row itself.
		MessageBoxBean item = mDatas.get(position);
		currentMsgBox = item;
		if (item.availableBean != null)
			currentOrderId = item.availableBean.dnOrderId;
		else
			currentOrderId = item.orderId;
		chatRelationship = item.chatRelationship;
		MyApplication.getInstance().myIdentity = item.myIdentity;
		MyApplication.getInstance().otherIdentity = item.otherIdentity;
		UserBean user = UserCache.getInstance().getUser(item.withWho);
		// A cached user with both dnUserId and dnAccountId at 1 or more counts as loaded and
		// triggers the handler at once with what=1; otherwise the user is fetched over the network
		// with the same handler.
		if (user.dnUserId >= 1 && user.dnAccountId >= 1) {
			Message msg = new Message();
			msg.what = 1;
			msg.obj = item.withWho;
			updateUserHandler.sendMessage(msg);
		} else
			UserCache.getInstance().getUserByNetwork(item.withWho, updateUserHandler);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		return false;
	}

	private int userId;
	private long currentOrderId;
	private int chatRelationship;

	private MessageBoxBean currentMsgBox;

	/**
	 * Created without an explicit Looper, so it dispatches on the thread that constructs this
	 * model; the worker thread's finish message therefore runs there, not on the worker.
	 */
	private Handler updateUserHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// what 0 signals a failed user load, 1 opens the chat for the user id in obj, and
			// SESSION_HANDLER_FINISH rebuilds the list.
			if (msg.what == 0) {
				// 失败进行提示
				makeShortToast("请稍后再试");
			} else if (msg.what == 1) {
				// obj may hold a boxed number, so it is converted through its string form before
				// parsing.
				UserBean user = UserCache.getInstance().getUser(Integer.parseInt(TextUtils.StringValueOf(msg.obj)));
				// A user whose account is abnormal gets a non-cancelable dialog, and the chat
				// screen is not opened.
				if (user.isAccountExcep()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setMessage("对方账户异常，暂时无法沟通")
							.setCancelable(false).setNegativeButton("返回", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							});
					AlertDialog alert = builder.create();
					alert.show();
				} else {
					// 将该会话的聊天消息标记为已读
					ContentValues values = new ContentValues();
					values.put("status", 2);
					String[] ss = new String[] { TextUtils.StringValueOf(user.dnUserId),
							TextUtils.StringValueOf(user.dnUserId) };

					// Sets status 2, read, on every chat_msg row sent to or from this user under
					// the clicked session's identity pair.
					String sql = "update `chat_msg` set `status`=2 where (`fromId`=" + user.dnUserId + " or `toId`="
							+ user.dnUserId + ") and myIdentity=" + currentMsgBox.myIdentity + " and otherIdentity="
							+ currentMsgBox.otherIdentity + ";";

					SQLiteUtil.getInstance().execSQL(sql);

					// 填充全局数据
					MyApplication.chatTo = user.dnUserId;
					MyApplication.chatToUser = user;
					 if (MyApplication.chatToUser!=null&&MyApplication.chatToUser.dnUserId>0){
						 // tempRelationship is true only for a positive order id; an id of 0 or -1
						 // gives false.
						 if (currentOrderId<=0)
						   MyApplication.tempRelationship=false;
						 else
							 MyApplication.tempRelationship=true;

					 //动态获取的身份
					 	 MyApplication.getInstance().myIdentity = currentMsgBox.myIdentity;
						 MyApplication.getInstance().otherIdentity = currentMsgBox.otherIdentity;
					 }
					// The order id and relationship travel as extras, and this screen closes after
					// launching the chat.
					Intent i = new Intent(activity, ChatActivity.class);
					i.putExtra("orderId", currentOrderId);
					i.putExtra("chatRelationship", chatRelationship);
					activity.startActivity(i);
					activity.finish();
				}
			} else if (msg.what == SESSION_HANDLER_FINISH) {
				// 同步完成查询数据
				queryLatestMsg();
				mCommAdapter.setItems(mDatas);
				mCommAdapter.notifyDataSetChanged();
				MyApplication.isNeedLoadMessageBoxByNetWork = false;
				MyApplication.isChatHi = false;
			}
		};
	};

	/**
	 * Reloads with the tab that is currently selected.
	 */
	public void refreashLatestMsg() {
		refreashLatestMsg(selectVirtual);
	}

	/**
	 * Records the tab and restarts at page 1; the list itself changes only after the network load
	 * and the worker thread finish.
	 */
	public void refreashLatestMsg(boolean selectVirtual) {
		this.selectVirtual = selectVirtual;
		page = 1;
		loadLastMessageByNetWork();
	}

	/**
	 * Message code that the worker thread sends when saving is done.
	 */
	private static final int SESSION_HANDLER_FINISH = 100;

	// 将拉取的会话存入本地数据库
	private class SessionHandlerThread extends Thread {
		/**
		 * Handler that receives SESSION_HANDLER_FINISH once every session is saved.
		 */
		private Handler mHandler;

		private List<RespSessionMsg> msgList;

		public SessionHandlerThread(Handler handler, List<RespSessionMsg> msgList) {
			this.msgList = msgList;
			this.mHandler = handler;
		}

		@Override
		public void run() {
			// A null or empty list skips the loop but still sends the finish message, so the list
			// is always requeried.
			if (msgList != null && msgList.size() > 0) {
				for (int i = 0; i < msgList.size(); i++) {
					SessionListBean bean = msgList.get(i).dnMsgBody;

					// 更新用户信息
					int userId;
					// The other party is whichever side of the message is not the logged-in user.
					if (AppConfig.userBean.dnUserId == bean.from)
						userId = bean.to;
					else
						userId = bean.from;
					// A user row is inserted only when none exists for that id; existing user rows
					// are left unchanged.
					String sql = "SELECT COUNT(1) FROM user WHERE id=" + userId + "";
					Cursor userCursor = SQLiteUtil.getInstance().getResultSet(sql);
					int sum = 0;
					while (userCursor.moveToNext()) {
						sum = userCursor.getInt(0);
					}
					userCursor.close();
					if (sum == 0)
						bean.userinfo.saveToDB();
					// 临时变量，存储单子状态
					int agree = bean.replyAgree;
					// 仅类型5、6保留回复状态，其余置为1
					if (bean.mtp == 5 || bean.mtp == 6) {
						bean.replyAgree = agree;
					} else {
						bean.replyAgree = 1;
					}

					// A msg_box row is inserted, marked status 2, only when none exists for this
					// user and identity pair.
					sql = "SELECT COUNT(1) FROM msg_box WHERE withWho=" + userId + " AND myIdentity="
							+ bean.myIdentity + " AND otherIdentity=" + bean.againstIdentity;
					Cursor cursor = SQLiteUtil.getInstance().getResultSet(sql);
					int count = 0;
					while (cursor.moveToNext()) {
						count = cursor.getInt(0);
					}
					cursor.close();
					if (count == 0) {
						bean.status = 2;
						bean.saveToDB(true);
					}

					// The order id is refreshed on every pulled session, whether its box row is
					// new or already existed.
					sql = "update msg_box set orderId=" + bean.orderId + " where withWho=" + userId + " AND myIdentity="
							+ bean.myIdentity + " AND otherIdentity=" + bean.againstIdentity;

					SQLiteUtil.getInstance().execSQL(sql);
				}
			}
			// Sent after the loop from this worker thread; the handler does the query and list
			// update on its own thread.
			mHandler.sendEmptyMessage(SESSION_HANDLER_FINISH);
		}
	}

	private void loadLastMessageByNetWork() {
		// The request captures the current page in dnPage, so the callbacks can tell whether page
		// moved since the request was sent.
		final ReqSession msgBox = new ReqSession();
		msgBox.dnPage = page;
		msgBox.dnToken = AppConfig.userBean.dnToken;
		msgBox.dnUserId = AppConfig.userBean.dnUserId;
		TransToJson transToJson = new TransToJson(msgBox);
		transToJson.dnPlatType=0;
		OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "session/pull", transToJson,
				new StringCallback() {

					@Override
					public void onSuccessL(String s, RespTrans trans, int requestCode, Response response) {
						RespSession respPullChat = trans.toJavaObj(RespSession.class);
						// Both refresh and load-more indicators stop on any server reply, before
						// the result is checked.
						activity.refreshLayout.finishRefresh();
						activity.refreshLayout.finishLoadmore();
						if (trans.isOk()) {
							List<RespSessionMsg> msgList = respPullChat.msgs;
							// Saving the sessions runs on a separate thread, and its finish
							// message triggers the list rebuild.
							new SessionHandlerThread(updateUserHandler, msgList).start();
						} else {
							// Marks that the list still needs a network load.
							MyApplication.isNeedLoadMessageBoxByNetWork = true;
							// The page is rolled back only if it is above 1 and unchanged since
							// the request: load-more moves 2 to 3, the request fails, and page
							// returns to 2; if a refresh reset it to 1 meanwhile, nothing changes.
							if (msgBox.dnPage > 1 && page == msgBox.dnPage)
								page--;
						}

					}

					@Override
					public void onErrorL(int requestCode, Response response) {
						super.onErrorL(requestCode, response);
						// Applies the same rollback rule when the request itself fails.
						if (msgBox.dnPage > 1 && page == msgBox.dnPage)
							page--;
					}
				});
	}

	@Override
	public void onLoadmore(RefreshLayout refreshlayout) {
		// The page advances before the request; the callbacks undo this if the load fails.
		page++;
		loadLastMessageByNetWork();
	}

	@Override
	public void onRefresh(RefreshLayout refreshlayout) {
		page = 1;
		loadLastMessageByNetWork();
	}

	/**
	 * Joins msg_box to user on withWho and sorts by orderId, toTopTime, then sendTime, all
	 * descending; page 3 gives offset (3-1)*20=40, rows 41 to 60. The tab filter runs after the
	 * limit, so a page can yield fewer than 20 shown rows.
	 */
	private List<MessageBoxBean> queryLatestMsg() {
		// 分页查询消息列表
		String sql2 = "select msg_box.id,msg_box.withWho,msg_box.msgBody,msg_box.sendTime,msg_box.myIdentity,msg_box.otherIdentity,msg_box.toTopTime,msg_box.orderId,msg_box.chatRelationship,avatar,avatarUrl,role,skill,emotion,nickName,type,followType,realName,user.id from user,msg_box where user.id=withWho order by orderId DESC,toTopTime DESC,sendTime DESC limit " + (page - 1) * 20 + "" + " , " + 20;
		Cursor cursor = SQLiteUtil.getInstance().getResultSet(sql2);

		List<MessageBoxBean> virtualData = new ArrayList<MessageBoxBean>();
		List<MessageBoxBean> realData = new ArrayList<MessageBoxBean>();
		while (cursor.moveToNext()) {
			MessageBoxBean bean = new MessageBoxBean(cursor);
			Log.i(TAG, "置顶时间" + bean.toTopTime);
			// The virtual tab keeps myIdentity 0 and the real tab keeps 1; other rows are dropped,
			// and unread counts are updated only for the rows kept.
			if (selectVirtual) {
				if (bean.myIdentity == 0) {
					virtualData.add(bean);
					bean.updateUnreadCount();
				}

			} else {
				if (bean.myIdentity == 1) {
					realData.add(bean);
					bean.updateUnreadCount();
				}

			}
		}
		cursor.close();
		// Page 1 replaces the list; later pages append to it.
		if (page == 1)
			mDatas.clear();
		if (selectVirtual)
			mDatas.addAll(virtualData);
		else
			mDatas.addAll(realData);
		return mDatas;
	}

	/**
	 * Stamps the box with the current time; the list query orders by toTopTime right after
	 * orderId.
	 */
	private void stickyTop(MessageBoxBean bean) {
		ContentValues values = new ContentValues();
		values.put("toTopTime", System.currentTimeMillis());
		SQLiteUtil.getInstance().execUpdate("msg_box", values, "id=?",
				new String[] { TextUtils.StringValueOf(bean.msg_id) });
	}

	/**
	 * 删除消息
	 * 
	 * @param bean
	 */
	private void delMsgBox(final MessageBoxBean bean) {
		// Identifies the session by the other user, both identities and the logged-in user's
		// credentials.
		final ReqDeleteMsgBox deleteMsgBox = new ReqDeleteMsgBox();
		deleteMsgBox.dnAgainstIdentity = bean.otherIdentity;
		deleteMsgBox.dnDirUserId = bean.userId;
		deleteMsgBox.dnMyIdentity = bean.myIdentity;
		deleteMsgBox.dnUserId = AppConfig.userBean.dnUserId;
		deleteMsgBox.dnToken = AppConfig.userBean.dnToken;
		OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "session/delete", new TransToJson(deleteMsgBox),
				new StringCallback() {
					@Override
					public void onSuccessL(String s, RespTrans trans, int requestCode, Response response) {
						if (trans.isOk()) {
							makeShortToast("删除成功");
							// Local rows are removed only after the server confirms, then the list
							// reloads from page 1.
							delMsgFromDB(bean);
							refreashLatestMsg(selectVirtual);
						} else
							makeShortToast(trans.errMsg);
					}
				});

	}

	/**
	 * 从数据表中删除消息对话框
	 * 
	 * @param bean
	 */
	private void delMsgFromDB(MessageBoxBean bean) {
		// Removes the box row by id, then every chat message with that user under the same
		// identity pair.
		String sql = "delete from msg_box where id=" + bean.msg_id + "";
		SQLiteUtil.getInstance().execSQL(sql);
		// 删除聊天记录
		sql = "delete from chat_msg where (fromId=" + bean.withWho + " or toId=" + bean.withWho + ") and myIdentity="
				+ bean.myIdentity + " and otherIdentity=" + bean.otherIdentity;
		SQLiteUtil.getInstance().execSQL(sql);
	}

	/**
	 * 打开搜索模块
	 */
	private void openSearch() {
		// 初始化相关搜索框
		activity.search.revealFromMenuItem(R.id.chat_msg_box_btn_search, mContext);
		// Adds ten history entries, "Result 0" to "Result 9"; Activity.getDrawable(int) exists
		// from API 21, so older devices go through Resources.
		for (int x = 0; x < 10; x++) {
			// 适配5.0
			SearchResult option;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				option = new SearchResult("Result " + Integer.toString(x),
						activity.getDrawable(R.mipmap.ic_history));
			} else {
				option = new SearchResult("Result " + Integer.toString(x),
						activity.getResources().getDrawable(R.mipmap.ic_history));
			}

			activity.search.addSearchable(option);
		}
		activity.search.setMenuListener(new SearchBox.MenuListener() {
			@Override
			public void onMenuClick() {
				makeShortToast("Menu click");
			}

		});
		activity.search.setSearchListener(new SearchBox.SearchListener() {
			// Holds the last typed term; closing the search reloads the list only when this term
			// is empty.
			private String filter;

			@Override
			public void onSearchOpened() {
			}

			@Override
			public void onSearchCleared() {
			}

			@Override
			public void onSearchClosed() {
				closeSearch();
				if (TextUtils.isEmpty(filter))
					refreashLatestMsg(selectVirtual);
			}

			@Override
			public void onSearchTermChanged(String term) {
				filter = term;
			}

			@Override
			public void onSearch(String searchTerm) {
				filterMsg(searchTerm);
			}

			@Override
			public void onResultClick(SearchResult result) {
			}
		});
	}

	protected void closeSearch() {
		// Hides the search box with its circular animation.
		activity.search.hideCircularly(mContext);
	}

	/**
	 * 筛选消息
	 * 
	 * @param filter
	 */
	private void filterMsg(String filter) {
		// 重新查询一次获得数据源进行查询
		queryLatestMsg();
		// Requeries the current page, then keeps rows whose nickname or last message contains the
		// term; the match is case-sensitive, and mDatas itself stays unfiltered.
		List<MessageBoxBean> filterDatas = new ArrayList<MessageBoxBean>();
		for (MessageBoxBean bean : mDatas)
			if (bean.nickName.contains(filter) || bean.lastMsg.contains(filter))
				filterDatas.add(bean);
		// The adapter now shows the filtered list; the next SESSION_HANDLER_FINISH points it back
		// at mDatas.
		mCommAdapter.setItems(filterDatas);
		mCommAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		// The static reference is dropped before the base teardown runs.
		MyApplication.chatMsgBoxModel = null;
		super.onDestroy();
	}

}
