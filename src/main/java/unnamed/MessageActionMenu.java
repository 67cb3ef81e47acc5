/*
 * Builds and shows a long-press context menu for one chat message in a list, then carries out the
 * chosen action. onLongClick reads the row position from the view's tag. It picks menu entries
 * from the message's content type, whether this user sent it within the last hour, and the select
 * mode, and hands them to a lazily created popup that positionPopup places above or below the
 * pressed view. A tapped entry returns as an action string to handleAction, which dispatches to
 * copy, delete, collect, forward, repeal, translate or a "more" callback. Delete and translation
 * run on their own threads, and translation results reach actionListener through translateHandler.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppMessage.ContentType;
import com.ralreno.oncon.api.SIXmppMessage.SourceType;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.MyCollData;
import com.ralreno.oncon.data.db.MyCollHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageActionMenu implements View.OnLongClickListener
{
    /**
     * Static, so one monitor is shared by every instance for the lazy creation of the helper and
     * the popup.
     */
    public static final Object lock = new Object();
	
	public Context context;
	public List<SIXmppMessage> messages;
	public String threadId;
	public ActionPopup popupWindow;
	public List<ContextMenuItem> menuItems;
	public MessageUpdateListener actionListener;
	public PositionListener positionListener;
    /**
     * In BATCH mode repeal is never offered, whatever the message's sender or age.
     */
    public MessageSelection.SelectMode selectMode;
    /**
     * Reset at the start of every long press and read only while that press's menu is built.
     */
    public boolean canRepeal = false;
    public MyCollHelper collHelper;
	
	public MessageActionMenu(Context context, List<SIXmppMessage> messages,
                             String threadId, MessageSelection.SelectMode selectMode, MessageUpdateListener actionListener, PositionListener positionListener)
	{
		this.context = context;
		this.messages = messages;
		this.threadId = threadId;
		this.selectMode = selectMode;
		this.actionListener = actionListener;
		this.positionListener = positionListener;
		menuItems = new ArrayList<ContextMenuItem>();
	}

    /**
     * Creates the collection helper on first use for the account's current username and reuses it
     * afterwards. The second check inside the lock lets a thread that waited on the lock reuse the
     * instance the other thread made.
     */
    private MyCollHelper getCollHelper()
    {
        if (collHelper == null)
        {
            synchronized (lock)
            {
                if (collHelper == null)
                {
                    collHelper = new MyCollHelper(AccountData.getInstance().getUsername());
                }
            }
        }

        return collHelper;
    }

	
	/**
	 * Same lazy creation as getCollHelper; every caller except isPopupShowing goes through here.
	 */
	private ActionPopup getPopupWindow()
	{
		if (popupWindow == null)
		{
	        synchronized (lock)
	        {
	            if (popupWindow == null)
	            {
	                popupWindow = new ActionPopup(context);
	            }
	        }
		}
		
		return popupWindow;
	}
	
	/**
	 * The age is checked again at tap time: 3600000 ms is one hour, so a menu opened at 59 minutes
	 * and tapped at 61 shows the overtime toast and sends nothing. The context must be a
	 * BaseActivity or the cast throws.
	 */
	private void repealMessage(SIXmppMessage msg)
	{
        //是否超过一小时
        if (System.currentTimeMillis() - msg.time > 3600000L)
        {
            ((BaseActivity) context).toastToMessage(R.string.msg_repeal_overtime);
            return;
        }
		// The group flag is looked up for each call from threadId and passed along with the
		// message id.
		boolean groupType = ConfManager.getInstance().isGroup(threadId);
		ConfManager.getInstance().repealMessage(threadId, msg.id, groupType);
	}
	
	@Override
	public boolean onLongClick(View v)
	{
	    canRepeal = false;
		// The tag must hold an Integer position within messages; a missing tag fails on unboxing
		// and an out-of-range one fails on get.
		final int position = (Integer)v.getTag(R.id.tag_position);
		SIXmppMessage msg = messages.get(position);
        if (selectMode != MessageSelection.SelectMode.BATCH) {
            if (msg.sourceType == SourceType.SEND_MESSAGE) {// 只有自己发的消息才可能撤回
                if ((System.currentTimeMillis() - msg.time) <= 3600000L) {  // 且是一小时以内
                    canRepeal = true;
                }
            }
        }
		
		// This default list (copy, optional forward, collect, repeal or delete, more, optional
		// translate) survives only for ordinary text; every other branch clears it and builds its
		// own.
		menuItems.clear();
        menuItems.add(ContextMenuItem.copyItem());
		addBodyItem(msg);
		menuItems.add(ContextMenuItem.collectItem());
		if (canRepeal) {
            menuItems.add(ContextMenuItem.repealItem());// 撤回消息按钮
        } else {
            menuItems.add(ContextMenuItem.deleteItem());// 删除消息按钮
        }
		menuItems.add(ContextMenuItem.moreItem());
        if (AppConfig.translateEnabled) {
            menuItems.add(ContextMenuItem.translateItem());
        }
		if (msg.contentType == ContentType.TYPE_TEXT) {
			// These two fixed texts get a menu with delete as its only entry.
			if (SpecialMessages.deleteOnlyText.equals(msg.textContent) || SpecialMessages.deleteOnlyTextAlt.equals(msg.textContent)){
			    menuItems.clear();
			    menuItems.add(ContextMenuItem.deleteItem());// 删除消息按钮
		        showPopup(v, position, 0);
			} else if (EmojiChecker.isEmoji(msg.textContent)
					|| RecordManager.containsMarker(msg.textContent)){
			    menuItems.clear();
			    menuItems.add(ContextMenuItem.copyItem());
				addBodyItem(msg);
				menuItems.add(ContextMenuItem.deleteItem());// 删除消息按钮
		        showPopup(v, position, 0);
			} else {
		        v.setTag(R.id.long_click, true);
		        showPopup(v, position, 1001);
			}
		} else if (msg.contentType == ContentType.TYPE_IMAGE) {
		    // Images lose copy and translate; forward still appears only if addBodyItem allows it.
		    menuItems.clear();
		    addBodyItem(msg);
	        menuItems.add(ContextMenuItem.collectItem());
            if (canRepeal) {
                menuItems.add(ContextMenuItem.repealItem());// 撤回消息按钮
            } else {
                menuItems.add(ContextMenuItem.deleteItem());// 删除消息按钮
            }
	        menuItems.add(ContextMenuItem.moreItem());
	        showPopup(v, position, 1002);
		} else if (msg.contentType == ContentType.TYPE_VIDEO
		        || msg.contentType == ContentType.TYPE_FILE
		        || msg.contentType == ContentType.TYPE_108) {
            menuItems.clear();
            addBodyItem(msg);
            if (canRepeal) {
                menuItems.add(ContextMenuItem.repealItem());// 撤回消息按钮
            } else {
                menuItems.add(ContextMenuItem.deleteItem());// 删除消息按钮
            }
            menuItems.add(ContextMenuItem.moreItem());
            showPopup(v, position, 0);
        } else if (msg.contentType == ContentType.TYPE_DYN_EXP
                || msg.contentType == ContentType.TYPE_PUBLICACCOUNT_NAMECARD
                || msg.contentType == ContentType.TYPE_IMAGE_TEXT
                || msg.contentType == ContentType.TYPE_LINK_MSG
                || msg.contentType == ContentType.TYPE_CONF_65) {
            // These types get no copy, forward or collect entry.
            menuItems.clear();
            if (canRepeal) {
                menuItems.add(ContextMenuItem.repealItem());// 撤回消息按钮
            } else {
                menuItems.add(ContextMenuItem.deleteItem());// 删除消息按钮
            }
            menuItems.add(ContextMenuItem.moreItem());
            showPopup(v, position, 0);
        } else if (msg.contentType == ContentType.TYPE_AUDIO) {
            menuItems.clear();
            menuItems.add(ContextMenuItem.collectItem());
            if (canRepeal) {
                menuItems.add(ContextMenuItem.repealItem());// 撤回消息按钮
            } else {
                menuItems.add(ContextMenuItem.deleteItem());// 删除消息按钮
            }
            menuItems.add(ContextMenuItem.moreItem());
            // Speech-to-text is offered only when translation is enabled and the audio has a
            // non-empty stored path.
            if (AppConfig.translateEnabled && !TextUtils.isEmpty(msg.getAudioPath())) {
                menuItems.add(ContextMenuItem.toTextItem());
            }
            showPopup(v, position, 0);
        } else if (msg.contentType == ContentType.TYPE_LOC) {
            menuItems.clear();
            menuItems.add(ContextMenuItem.collectItem());
            if (canRepeal) {
                menuItems.add(ContextMenuItem.repealItem());// 撤回消息按钮
            } else {
                menuItems.add(ContextMenuItem.deleteItem());// 删除消息按钮
            }
            menuItems.add(ContextMenuItem.moreItem());
            showPopup(v, position, 0);
        } else if (msg.contentType == ContentType.TYPE_HTML_TEXT_2) {
            menuItems.clear();
            addBodyItem(msg);
            menuItems.add(ContextMenuItem.moreItem());
            showPopup(v, position, 0);
        } else if (msg.contentType == ContentType.TYPE_HTML_TEXT_GENERAL) {
            menuItems.clear();
            // General HTML always gets forward, without the genMsgBody check, and never gets
            // delete.
            menuItems.add(ContextMenuItem.transmitItem());
            menuItems.add(ContextMenuItem.moreItem());
            showPopup(v, position, 0);
        } else {
            menuItems.clear();
            // Comparing ordinals gives the same result as comparing the enum constants directly.
            if (SIXmppMessage.ContentType.TYPE_LIVE_OP_61.ordinal() == msg.contentType.ordinal() // 直播
                    || SIXmppMessage.ContentType.TYPE_MESSAGE_RECORD.ordinal() == msg.contentType.ordinal() // 消息记录
                    ) {
                if (canRepeal) {
                    menuItems.add(ContextMenuItem.repealItem());// 撤回消息按钮
                } else {
                    menuItems.add(ContextMenuItem.deleteItem());// 删除消息按钮
                }
                menuItems.add(ContextMenuItem.moreItem());
            } else {
                menuItems.add(ContextMenuItem.deleteItem());// 删除消息按钮
                menuItems.add(ContextMenuItem.moreItem());
            }
            showPopup(v, position, 0);
        }
		// showPopup only loads the items and the click listener; the popup becomes visible here,
		// after the branch above has settled the final list.
		positionPopup(v);
		return true;
	}
	/**
	 * Forward is offered only when OnconIMMessage.genMsgBody returns true for the message.
	 */
	private void addBodyItem(SIXmppMessage msg) {
	    if (OnconIMMessage.genMsgBody(msg)) {
	        menuItems.add(ContextMenuItem.transmitItem());
	    }
	}
	/**
	 * Replaces the previous click listener with one that captures this press's view and position,
	 * so a tap acts on the message that opened the menu. The contentType code goes to handleAction
	 * as type.
	 */
	private void showPopup(final View v, final int position, final int contentType) {
	    getPopupWindow().setItems(menuItems);
        getPopupWindow().itemClickListener = new ActionPopup.ItemClickListener() {
            @Override
            public void onItemClick(String action) {
                handleAction(v, action, position, contentType);
            }
        };
	}
	
	/**
	 * With actionListener cleared, translation results that reach translateHandler later are
	 * dropped, because every case checks it for null. getPopupWindow creates the popup here if
	 * none existed yet.
	 */
	public void release() {
		if (actionListener != null) {
			actionListener = null;
		}
		if (getPopupWindow().isShowing()){
			getPopupWindow().dismiss();
		}
	}
	
	/**
	 * The message is looked up again by index at tap time, so if the list changed after the long
	 * press, whatever now sits at that index is used. An action string that matches no branch does
	 * nothing.
	 */
	private void handleAction(final View v, final String action, final int position, int type) {
		SIXmppMessage msg = messages.get(position);
		
		if ("Copy".equals(action)) {
			copyText(msg.textContent);
		} else if ("Delete".equals(action)) {
			deleteMessage(msg);
		} else if ("Coll".equals(action)) {
			collectMessage(msg);
		} else if ("Transmit".equals(action)) {
			ForwardHelper.forward(context, msg);
		} else if ("Repeal".equals(action)) {
            repealMessage(msg);
		} else if ("Translation".equals(action) || "Totxt".equals(action)) {
			translateMessage(msg);
		} else if ("CopyMore".equals(action)) {
		    notifyListener(position);
		}
	}
	
	/**
	 * The duplicate check compares ids against every row the helper returns. A message that is
	 * already collected is skipped silently, with no toast.
	 */
	private void collectMessage(SIXmppMessage message) {
		boolean isGroup = ConfManager.getInstance().isGroup(threadId);
        List<MyCollData> list = getCollHelper().queryAllMessageOfThread();
        boolean exist = false;
        for (MyCollData temp : list) {
            if (temp.id.equals(message.id)) {
                exist = true;
                break;
            }
        }
        if (!exist) {
            getCollHelper().insertMessage(threadId, isGroup, message);
            ((BaseActivity) context).toastToMessage(R.string.coll_success);
        }
	}
	
	/**
	 * Deletes on a worker thread. The dialog is hidden in finally on the UI thread, so it closes
	 * even when the delete throws; a failed delete is then toasted.
	 */
	private void deleteMessage(final SIXmppMessage msg) {
		((BaseActivity)context).showProgressDialog(R.string.wait, false);
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					ConfManager.getInstance().deleteMessage(threadId, msg.id);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					((BaseActivity)context).runOnUiThread(() -> ((BaseActivity)context).toastToMessage(R.string.msg_delete_fail));
				}
				finally
				{
					((BaseActivity)context).runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							((BaseActivity)context).hideProgressDialog();
						}
					});
				}
			}
		}.start();
	}

	private void notifyListener(int position) {
		if (positionListener != null) {
			positionListener.onCopyMore(position);
		}
	}
	
	/**
	 * Audio and text each run on a new thread, and both post the message back to translateHandler
	 * after setting textTranslation.
	 */
	private void translateMessage(final SIXmppMessage msg) {
		if (msg.contentType == ContentType.TYPE_AUDIO) {
			new Thread()
			{
				public void run()
				{
					String text = null;
					// Every occurrence of ".ilbc" is removed from the audio path, e.g. "a/v1.ilbc"
					// becomes "a/v1", and that file is the one read.
					File file = new File(msg.getAudioPath().replace(".ilbc", ""));
					if (file.exists())
					{
		                // 读取文件字节数组
                        try (InputStream in = new FileInputStream(file))
                        {
                            // Reads the file in 1000-byte chunks, then Base64-encodes all of it
                            // with NO_WRAP so the encoded text has no line breaks.
                            ByteArrayOutputStream bout = new ByteArrayOutputStream(1000);
                            byte[] temp = new byte[1000];
                            int size = 0;
                            while ((size = in.read(temp)) != -1)
                            {
                                bout.write(temp, 0, size);
                            }
                            bout.close();
                            // Base64编码
                            text = new String(Base64.encode(bout.toByteArray(), Base64.NO_WRAP));
                        } catch (FileNotFoundException e)
                        {
                            e.printStackTrace();
                            text = null;
                        } catch (IOException e)
                        {
                            e.printStackTrace();
                            text = null;
                        }
					} else {
					    // A missing or unreadable file still reaches translateAudio, with text
					    // null.
					    text = null;
					}
			        // Source and target are both the app language with underscores turned into
			        // hyphens, e.g. "zh_CN" becomes "zh-CN".
			        ApiResult ar = new TranslateClient(context).translateAudio(
			                text,
			                ".caf",
			                BaseActivity.getLang().replace("_","-"),
			                BaseActivity.getLang().replace("_","-"),
			                "1");
			        // On success whatOk is sent even when the data lacks translatedData;
			        // textTranslation then keeps whatever value it had before.
			        if(ar.isSuccess()){
			            Message m = translateHandler.obtainMessage();
			            m.what = whatOk;
			            if (ar.getData() instanceof JSONObject) {
		                    JSONObject json = (JSONObject)ar.getData();
		                    if (json.has("translatedData")) {
		                        try {
		                            msg.textTranslation = json.getString("translatedData");
		                        } catch (JSONException e) {
		                            Log.e(e);
		                        }
                            }
                        }
                        m.obj = msg;
                        translateHandler.sendMessage(m);
                    } else {
                        // On failure the message carries the localised failure text, so the
                        // listener shows that in place of a translation.
                        Message m = translateHandler.obtainMessage();
                        m.what = whatAudioFail;
                        msg.textTranslation = context.getString(R.string.msg_translation_fail);
                        m.obj = msg;
                        translateHandler.sendMessage(m);
                    }
				}
				
			}.start();
		} else {
			new Thread()
			{
				public void run()
				{
			        // Text uses "auto" as the source language and the app language as the target.
			        ApiResult ar = new TranslateClient(context).translateText(
			                msg.textContent,
			                "auto",
			                BaseActivity.getLang().replace("_","-"),
			                "1");
			        if(ar.isSuccess()){
			            Message m = translateHandler.obtainMessage();
			            m.what = whatOk;
			            if (ar.getData() instanceof JSONObject) {
		                    JSONObject json = (JSONObject)ar.getData();
		                    if (json.has("translatedData")) {
		                        try {
		                            msg.textTranslation = json.getString("translatedData");
		                        } catch (JSONException e) {
		                            Log.e(e);
		                        }
                            }
                        }
		                
                        m.obj = msg;
                        translateHandler.sendMessage(m);
                    } else {
                        Message m = translateHandler.obtainMessage();
                        m.what = whatTextFail;
                        msg.textTranslation = context.getString(R.string.msg_translation_fail);
                        m.obj = msg;
                        translateHandler.sendMessage(m);
                    }
				}

			}.start();
		}
	}
	
	/**
	 * Codes that the worker threads put in Message.what for translateHandler; the two fail codes
	 * tell text failures from audio failures.
	 */
	public final int whatOk = 1, whatTextFail = 3, whatAudioFail = 4;
	public final int whatOkAlt = 2;
	public String pendingText = "";	
	   /**
	    * The no-argument Handler constructor binds it to the Looper of the thread that constructs
	    * this object, which must have one, so worker threads post here to reach that thread. Each
	    * case forwards msg.obj to actionListener while it is still set.
	    */
	   public Handler translateHandler = new Handler(){
	        @Override
	        public void handleMessage(Message msg)
	        {
	            super.handleMessage(msg);
	            switch (msg.what)
	            {
	            case whatOk:
	            {
                    if (actionListener != null) {
                        actionListener.onMessageUpdated((SIXmppMessage)msg.obj);
                    }
                    break;
	            }
	            case whatOkAlt:
                {
                    if (actionListener != null) {
                        actionListener.onMessageUpdated((SIXmppMessage)msg.obj);
                    }
	                break;
                }
	            case whatTextFail:
	            {
                    if (actionListener != null) {
                        actionListener.onMessageUpdated((SIXmppMessage)msg.obj);
                    }
                    break;
	            }
	            case whatAudioFail:
	            {
	                if (actionListener != null) {
	                    actionListener.onMessageUpdated((SIXmppMessage)msg.obj);
	                }
	                break;
	            }
	            }
	        }
	    };
	    
	private void copyText(String text) {
		ClipboardUtil.copy(context, text);
	}

	/**
	 * Centres the popup horizontally on the view and clamps it to a 10dp margin at either screen
	 * edge. It goes above the view when it fits with 10dp to spare, else below. With a 30px margin
	 * and 15px offset on a 1080px screen, a 200px view at x=800, y=500 and a 400x150 popup give
	 * x=700; 700+400 exceeds 1050, so x=650; 500-150=350 is above 30, so the popup sits above at
	 * y=365.
	 */
	private void positionPopup(View v) {
		final View contentView = getPopupWindow().contentView;
		
		int[] popupPosition = new int[2];
		int[] viewLocation = new int[2];
		v.getLocationOnScreen(viewLocation);
		int vHeight = v.getHeight();
        int vWidth = v.getWidth();
        
        int screenHeight = v.getContext().getResources().getDisplayMetrics().heightPixels;
        
        int screenWidth = v.getContext().getResources().getDisplayMetrics().widthPixels;

		// Zero for both specs is MeasureSpec.UNSPECIFIED, so the content reports its natural size
		// before it is shown.
		contentView.measure(0, 0);
		
		//10dp
		int arrowAddValueY = v.getResources().getDimensionPixelSize(R.dimen.dp10);
		//10dp
		int arrowAddValueX = v.getResources().getDimensionPixelSize(R.dimen.dp10);
		//5dp
		int arrowOffset = v.getResources().getDimensionPixelSize(R.dimen.dp5);
        int measuredH = contentView.getMeasuredHeight();
        int measuredW = contentView.getMeasuredWidth();

        
        popupPosition[0] = viewLocation[0] + vWidth/2 - measuredW/2;

        if (popupPosition[0] <= arrowAddValueX) {
            popupPosition[0] = arrowAddValueX;
        } else if (popupPosition[0] + measuredW > screenWidth - arrowAddValueX) {
            popupPosition[0] = popupPosition[0] - (popupPosition[0] + measuredW - screenWidth + arrowAddValueX);
        }

		boolean isUp = (viewLocation[1] - measuredH > arrowAddValueY);
		
		if (isUp) {
			popupPosition[1] = viewLocation[1] - measuredH + arrowOffset;
		} else {
			popupPosition[1] = viewLocation[1] + vHeight - arrowOffset;
		}
        
        // Arrow x relative to the popup's left edge; in the example above, 800+100-15-650=235.
        // updateArrow receives true when the popup sits below the view.
        int curPointPos = viewLocation[0] + vWidth/2 - arrowAddValueY/2 - popupPosition[0];
		getPopupWindow().updateArrow(!isUp, curPointPos);
		getPopupWindow().showAtLocation(v, Gravity.NO_GRAVITY, popupPosition[0], popupPosition[1]);
	}
	
    /**
     * Reads the field directly, so asking never creates a popup.
     */
    public boolean isPopupShowing()
    {
        return popupWindow != null && popupWindow.isShowing();
    }
}
