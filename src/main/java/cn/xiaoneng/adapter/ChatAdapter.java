/*
 * Feeds a ListView with the newest page of a chat session's message list, choosing one of twelve
 * row layouts from each message's kind and side. It binds avatars, send times, send status, text
 * with links and emoji, pictures, GIFs shown in WebViews, voice clips, link cards and a
 * satisfaction evaluation panel. getCount refreshes visibleCount, and getItem, getItemViewType and
 * getView then turn a list position into an index in the full list through getMessageIndex, so
 * that order of calls matters. One MediaPlayer and the playingPath, playingView, playingDrawable,
 * playingType and isPlaying fields track the single clip that can play at a time. The evaluation
 * lists and draftText are shared with the click and text listeners, and getView rewrites the
 * avatar fields of each message object it binds.
 */
package cn.xiaoneng.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.xiaoneng.api.ChatConfig;
import cn.xiaoneng.api.ChatMessage;
import cn.xiaoneng.core.ChatControllerImpl;
import cn.xiaoneng.core.ChatSession;
import cn.xiaoneng.emoji.EmojiManager;
import cn.xiaoneng.image.ImageLoader;
import cn.xiaoneng.init.SdkInitializer;
import cn.xiaoneng.message.BaseMessage;
import cn.xiaoneng.message.EvaluateMessage;
import cn.xiaoneng.message.LinkMessage;
import cn.xiaoneng.message.PictureMessage;
import cn.xiaoneng.message.StyledTextMessage;
import cn.xiaoneng.message.VoiceMessage;
import cn.xiaoneng.util2.Logger;
import cn.xiaoneng.util2.MyUtil;
import cn.xiaoneng.util2.XmlUtil;
import cn.xiaoneng.uiview.CustomImageView;
import cn.xiaoneng.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatAdapter extends BaseAdapter
{
	/**
	 * Used for inflating, resources and toasts; when it is null the inflater is never created.
	 */
	Context context = null;
	/**
	 * The same list object as session.messageList, read live on every call, so rows reflect
	 * whatever the session has appended.
	 */
	private List messages = null;
	/**
	 * Together with the marker in userId, this decides which side each message goes on and which
	 * default avatar is drawn on each side.
	 */
	private int chatType = 0;// 0：左侧为客服，1：左侧为访客
	/**
	 * The animation and icon of the clip now playing. playVoice sets both, and bindVoiceClick
	 * repoints them when a recycled row shows that clip again.
	 */
	AnimationDrawable playingDrawable;
	ImageView playingView;
	int selectedIndex;
	TextView copiedTextView;
	private LayoutInflater inflater;
	/**
	 * playVoice releases this player and replaces it on every play, so each clip runs on a fresh
	 * instance.
	 */
	private MediaPlayer mediaPlayer = new MediaPlayer();
	public boolean isPlaying = false;
	Map voicePathCache = new HashMap();
	/**
	 * Keyed by userId, with values cast to ChatMessage; getView reads it without a null check, so
	 * it must come from a session.
	 */
	private Map userInfoMap = null;
	/**
	 * Visitor avatar addresses per userId, computed once in chatType 1 and then reused.
	 */
	private Map avatarCache = new HashMap();
	ChatSession session = null;

	ChatConfig chatConfig = null;

	private String playingPath = "";
	
	int copiedIndex = 0;
	long touchDownTime = 0;
	long touchUpTime = 0;

	/**
	 * How many of the newest messages are shown; getVisibleCount recomputes it from pageSize and
	 * the list size.
	 */
	private int visibleCount = 20;
	private int pageSize = 20;

	/**
	 * The view type (4 left, 5 right) of the clip that played last; stopVoicePlay uses it to pick
	 * the idle icon.
	 */
	private int playingType = 5;
	
	/**
	 * Filled only when an evaluation panel is inflated; the score and solve listeners take them
	 * from here.
	 */
	List satisfactionIcons = null;
	List solveIcons = null;
	List satisfactionLabels = null;
	List solveLabels = null;
	String draftText = null; // 评价输入框草稿
	
    /**
     * One watcher shared by every panel's remark box; getView removes it and adds it again on each
     * bind so it is registered at most once per EditText.
     */
    TextWatcher inputWatcher = new InputWatcher(this);
    
	/**
	 * With a null context the inflater stays null. With a null session, messages stays null, so
	 * getCount is 0 and getView is never reached.
	 */
	public ChatAdapter(Context context, ChatSession session, int chatType)
	{
		this.context = context;
		if (this.context != null)
		{
			this.inflater = LayoutInflater.from(this.context);
		}
		this.chatType = chatType;
		this.session = session;
		// Without a session, chatConfig and userInfoMap also stay null, so the keyword check in
		// bindTextMessage is skipped.
		if (this.session != null)
		{
			this.chatConfig = session.chatConfig;
			this.messages = session.messageList;
			this.userInfoMap = session.userInfoMap;
		}

	}

	// 视图类型：0/1 左/右文本，2/3 左/右图片，4/5 左/右语音，6/7 左/右gif，8 评价，9/10 链接卡片，11 评价面板
	private int getMessageType(List messages, int index)
	{
		// For text, voice and link messages, a userId containing the marker string goes left when
		// chatType is 0 and right when chatType is 1; every other sender gets the opposite side.
		BaseMessage entity = (BaseMessage) messages.get(index);
		switch (entity.msgType)
		{
		case 1:
		{
			if (this.chatType == 0)
			{
				if (entity.userId.contains("_ISME9754_T2D_"))
				{
					return 0;
				} else
				{
					return 1;
				}
			} else if (this.chatType == 1)
			{
				if (entity.userId.contains("_ISME9754_T2D_"))
				{
					return 1;
				} else
				{
					return 0;
				}
			}
			// Reached only when chatType is neither 0 nor 1; the method then returns -1.
			break;
		}
		case 2:
		{
			// msgType 2 is assumed to always be a PictureMessage; the cast fails otherwise.
			PictureMessage picEntity = (PictureMessage) entity;
			if (this.chatType == 0)
			{
				if (entity.userId.contains("_ISME9754_T2D_"))
				{
					// Left pictures in chatType 0 become a GIF row (6) when the source is
					// non-blank and either pictureType is "gif" or the picture is a custom emotion
					// whose source ends in "gif". Anything else, including a blank source, becomes
					// a still image (2).
					if (picEntity.pictureSource != null
							&& picEntity.pictureSource.trim().length() != 0)
					{
						// 原图地址不为空
						if (picEntity.pictureType.equals("gif"))
						{
							return 6;
						} else
						{
							if (picEntity.emotionFlag == 1)
							{
								// 自定义表情
								if (picEntity.pictureSource.endsWith("gif"))
								{
									return 6;
								} else
								{
									return 2;
								}
							} else
							{
								return 2;
							}
						}
					} else
					{
						return 2;
					}
				} else
				{
					// On the right, a non-blank local path decides by its ending, for example
					// "/sd/a.gif" gives 7. Only when there is no local path does pictureType
					// decide.
					if (picEntity.pictureLocal != null
							&& picEntity.pictureLocal.trim().length() != 0)
					{
						// 本地图片路径不为空
						if (picEntity.pictureLocal.endsWith("gif"))
						{
							return 7;
						} else
						{
							return 3;
						}
					} else
					{
						if (picEntity.pictureType.equals("gif"))
						{
							return 7;
						} else
						{
							return 3;
						}
					}
				}
			} else if (this.chatType == 1)
			{
				if (entity.userId.contains("_ISME9754_T2D_"))
				{
					// The local path alone decides here; with a blank local path the row is always
					// a still image (3), whatever pictureType says.
					if (picEntity.pictureLocal != null
							&& picEntity.pictureLocal.trim().length() != 0)
					{
						// 本地图片路径不为空
						if (picEntity.pictureLocal.endsWith("gif"))
						{
							return 7;
						} else
						{
							return 3;
						}

					} else
					{
						return 3;
					}
				} else
				{
					// Left pictures in chatType 1 go by pictureType only; emotionFlag is not
					// consulted.
					if (picEntity.pictureType.equals("gif"))
					{
						return 6;
					} else
					{
						return 2;
					}
				}
			}
			break;
		}
		case 5:
		{
			// The interactive panel gets its own type, so a recycled summary row is never bound
			// as a panel or the reverse.
			if (((EvaluateMessage) entity).extraType == 517 && this.chatType != 1)
			{
				return 11;
			}
			// Every other evaluation, and every evaluation in chatType 1, renders as the one-line
			// summary row.
			return 8;
		}

		case 6:
		{
			// Voice uses the same side rule as text: 4 is left, 5 is right.
			if (this.chatType == 0)
			{
				if (entity.userId.contains("_ISME9754_T2D_"))
				{
					return 4;
				} else
				{
					return 5;
				}
			} else if (this.chatType == 1)
			{
				if (entity.userId.contains("_ISME9754_T2D_"))
				{
					return 5;
				} else
				{
					return 4;
				}
			}
			break;
		}
		case 7:
		{
			// Link cards use 9 for left and 10 for right; getView binds both the same way.
			if (this.chatType == 0)
			{
				if (entity.userId.contains("_ISME9754_T2D_"))
				{
					return 9;
				} else
				{
					return 10;
				}
			} else if (this.chatType == 1)
			{
				if (entity.userId.contains("_ISME9754_T2D_"))
				{
					return 10;
				} else
				{
					return 9;
				}
			}
			break;
		}
		default:
			// An unknown msgType gives -1, and getView then falls to its default branch and
			// returns convertView as given.
			return -1;
		}
		return -1;
	}

	/**
	 * Clamps pageSize to the list size and stores the result: pageSize 20 gives 7 with 7 messages
	 * and 20 with 50. getHiddenCount and getMessageIndex read the stored value, so this must run
	 * before them, as getCount does.
	 */
	public int getVisibleCount()
	{
		if (messages == null)
		{
			return 0;
		}
		if (this.pageSize <= messages.size())
		{
			this.visibleCount = this.pageSize;
		} else
		{
			this.visibleCount = messages.size();
		}
		return this.visibleCount;
	}

	/**
	 * The number of older messages that are not shown, for example 50 − 20 = 30.
	 */
	private int getHiddenCount()
	{
		return this.messages.size() - this.visibleCount;
	}

	/**
	 * Visible rows map to the tail of the list: with 50 messages and 20 visible, position 0 is
	 * index 30 and position 19 is index 49.
	 */
	public int getMessageIndex(int position)
	{
		return messages.size() - this.visibleCount + position;
	}

	@SuppressLint("SimpleDateFormat")
	private String formatSendTime(String time, int index, List messages)
	{
		// 与当前日期的“日”相同时只显示时分，否则显示“月-日 时:分”
		if (messages == null)
		{
			return null;
		}
		if (index < 0)
		{
			return null;
		}
		// A time label appears only on the first visible message or after a gap of at least 30
		// seconds from the previous one; otherwise null is returned and bindSendTime hides the
		// time row.
		String sendtimeText = null;

		BaseMessage preEntity = null;
		if (index != 0)
		{
			preEntity = (BaseMessage) messages.get(index - 1);
		}
		long previousTime = 0;
		if (preEntity != null)
		{
			previousTime = preEntity.timestamp;
		}

		long messageTime = Long.parseLong(time);

		// With the previous message at 1,000,000 ms, a message at 1,029,999 gets no label and one
		// at 1,030,000 does. A previous timestamp of 0, as for the very first message, shows a
		// label only when this index is the first visible one.
		if (index == this.getHiddenCount() || (previousTime != 0 && (messageTime - previousTime >= 30 * 1000)))
		{
			Long timeLong = Long.parseLong(time);
			Date dateOld = new Date(timeLong);
			SimpleDateFormat sdf = new SimpleDateFormat(
					"MM-dd HH:mm");
			String sendTime = sdf.format(dateOld);
			sendtimeText = sendTime;
			// Characters 3 to 5 of "MM-dd HH:mm" are the day of month and the following space, for
			// example "07 " from "03-07 14:05". Only the day of month is compared; the month is
			// not.
			String sendDay = sendTime.substring(3, 6);
			String curdy = "";
			try
			{
				// The current time string is parsed as epoch milliseconds. If parsing fails, the
				// exception is caught and the full "MM-dd HH:mm" label is kept.
				long curtime = Long.parseLong(SdkInitializer.currentTimestamp());
				Date dateNow = new Date(curtime);
				SimpleDateFormat sdfdy = new SimpleDateFormat("MM-dd HH:mm");
				String time_bd = sdfdy.format(dateNow);
				curdy = time_bd.substring(3, 6);
				if (sendDay.equals(curdy))
				{
					SimpleDateFormat sdfyear = new SimpleDateFormat("HH:mm");
					sendtimeText = sdfyear.format(dateOld);
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}

		}
		return sendtimeText;
	}
	
	/**
	 * Takes effect the next time getCount runs, which recomputes visibleCount.
	 */
	public void setPageSize(int pageSize)
	{
		this.pageSize = pageSize;
	}
	// 语音播放
	private void bindVoiceClick(final int type,
			final RelativeLayout ccllayout, final ImageView image,
			final VoiceMessage entity, final int index)
	{

		// A remote clip's path is the SDK's xn_audio_dir setting plus msgId + ".amr"; a clip
		// without a URL uses its voiceLocalPath. This path is the key compared with playingPath.
		if (ccllayout != null && image != null && entity != null)
		{
			String url = entity.voiceUrl;
			String filename = entity.msgId + ".amr";
			String voicePath = null;
			if (url != null && url.trim().length() != 0)
			{
				voicePath = (String) SdkInitializer.getSdkConfig().get("xn_audio_dir") + filename;
			} else
			{
				voicePath = entity.voiceLocalPath;
			}
			Logger.log("点击播放语音", "1，downloadlocaldir=" + voicePath);
			// On a recycled row, a clip that is not playing is reset to its side's idle icon. If
			// this row shows the clip that is still playing, the animation is restarted on this
			// ImageView and the playing fields are repointed to it, so stopVoice stops what is
			// actually on screen.
			if (!this.playingPath.equals(voicePath))
			{
				if (type == 5)
				{
					image.setImageResource(R.drawable.qz);

				} else if (type == 4)
				{
					image.setImageResource(R.drawable.df3);
				}
			} else
			{
				if (this.isPlaying)
				{
					if (type == 5)
					{

						image.setImageResource(R.drawable.voice_anim);
					} else if (type == 4)
					{
						image.setImageResource(R.drawable.voice_leftanim);
					}
					AnimationDrawable animation = (AnimationDrawable) image
							.getDrawable();
					animation.start();
					this.playingDrawable = animation;
					this.playingView = image;
				}
			}
			ccllayout.setOnClickListener(new VoiceClickListener(this,  index, type,
					 entity,  image,  url,  filename,  voicePath));
		}
	}

	/**
	 * Stops whatever is playing, using the side of the clip that started last.
	 */
	public void stopVoicePlay()
	{
		stopVoice(this.playingType);
	}

	/**
	 * Does nothing unless isPlaying is set. A type other than 4 or 5 stops sound and animation but
	 * leaves the icon as it is.
	 */
	public void stopVoice(int type)
	{
		if (this.isPlaying)
		{
			if (mediaPlayer.isPlaying())
			{
				mediaPlayer.stop();
			}
			isPlaying = false;
			this.playingDrawable.stop();
			if (type == 5)
			{
				this.playingView.setImageResource(R.drawable.qz);
			} else if (type == 4)
			{
				this.playingView.setImageResource(R.drawable.df3);
			}

		}
	}

	void playVoice(final int type, final String path, ImageView image)
	{

		if (image != null && path != null)
		{
			// Any current clip is stopped first, so only one plays at a time.
			stopVoice(type);
			SdkInitializer.pauseMusicPlayback(this.context);
			// The animated drawable must be set before getDrawable, since the cast below expects
			// the resource just set to be an AnimationDrawable.
			if (type == 5)
			{
				// 右边语音
				image.setImageResource(R.drawable.voice_anim);
			} else if (type == 4)
			{
				// 左边语音
				image.setImageResource(R.drawable.voice_leftanim);
			}
			final AnimationDrawable animation = (AnimationDrawable) image
					.getDrawable();
			animation.start();
			try
			{

				// A released MediaPlayer cannot be reused, hence the new instance. prepare() is
				// synchronous and blocks until the file is ready. The playing fields are recorded
				// only after start succeeds.
				mediaPlayer.release();
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setDataSource(path);
				mediaPlayer.prepare();
				mediaPlayer.start();
				isPlaying = true;
				this.playingPath = path;
				this.playingView = image;
				this.playingDrawable = animation;
				this.playingType = type;
				mediaPlayer
						.setOnCompletionListener(new PlayCompletionListener(this, type));
			} catch (Exception e)
			{
				Logger.log("Exception ", e.toString());
				try
				{
					// On failure, playingDrawable and playingView still refer to the previous
					// clip; they are reset to the idle icon. The toast shows only if that reset
					// itself throws.
					if (this.playingDrawable != null)
					{
						this.playingDrawable.stop();
					}
					if (this.playingView != null)
					{
						this.playingView.setImageResource(R.drawable.qz);
					}
				} catch (Exception e1)
				{
					Logger.log("Exception ", e1.toString());
					Toast.makeText(
							context,
							context.getResources().getString(
									R.string.xn_toast_filempty), Toast.LENGTH_SHORT).show();
				}

			}
		}
	}

	private void bindVoiceLength(RelativeLayout ccllayout, TextView length,
			VoiceMessage entity)
	{
		if (ccllayout != null && length != null && entity != null)
		{
			
			ViewGroup.LayoutParams lp = ccllayout.getLayoutParams(); 
			// A length of 0 leaves the bubble at whatever width it already had, which for a
			// recycled row is the previous message's width.
			if (entity.voiceLength != 0)
			{
				// 最长按60秒计算宽度
				if (entity.voiceLength >= 60)
				{
					entity.voiceLength = 60;
				}
				int[] wh = XmlUtil.getScreenSize(context);
				// Width in dp is screen width × 8/20 × (seconds / 60) + 60. On a 360 dp screen, 30
				// seconds gives 360 × 0.4 × 0.5 + 60 = 132 dp, and 60 seconds or more, capped in
				// the message itself, gives 204 dp.
				int width = (int) (XmlUtil.pxToDp(context,wh[0]) *8f/20 * (entity.voiceLength / 60f))+60;
				lp.width = XmlUtil.dpToPx(context, width);
				ccllayout.setLayoutParams(lp);
			}
			// The seconds label shows only when the length is non-zero and voiceMp3Url is an http
			// or https URL.
			if (entity.voiceLength != 0 && URLUtil.isNetworkUrl(entity.voiceMp3Url))
			{
				length.setText(entity.voiceLength + "″ ");
			} else
			{
				length.setText("");
			}
		}
	}

	private void bindImageClick(ImageView imageview, PictureMessage entity)
	{
		if (imageview != null && entity != null)
		{
			imageview.setOnClickListener(new PictureClickListener(this, entity));
		}
	}

	private void bindSendTime(RelativeLayout layout, TextView timeview,
			BaseMessage entity, int index)
	{
		// When the row has a time layout, the whole layout is shown or hidden; otherwise only the
		// text view is.
		if (timeview != null && entity != null)
		{
			String timetext = formatSendTime("" + entity.timestamp, index,
					this.messages);
			if (timetext != null && timetext.trim().length() != 0)
			{

				if (layout != null)
				{ 
					layout.setVisibility(View.VISIBLE);
				}else{
					timeview.setVisibility(View.VISIBLE);
				}
				timeview.setText(timetext);
			} else
			{
				timeview.setText(timetext);
				if (layout != null)
				{
					layout.setVisibility(View.GONE);
				}else{
					timeview.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * No null check here, so the card layout must exist in the inflated row.
	 */
	private void bindLinkClick(RelativeLayout l, String url)
	{
		l.setOnClickListener(new ExplorerOpenListener(this, url));
	}

	private void linkifyText(TextView textview)
	{
		if (textview != null)
		{
			CharSequence charSequence = textview.getText();
			// The text is Spannable only when setText ran with an auto-link mask and produced
			// spans. Otherwise the text is left as set, with no URL conversion and no emoji
			// parsing.
			if (charSequence instanceof Spannable)
			{
				int end = charSequence.length();
				Spannable sp = (Spannable) textview.getText();
				URLSpan[] urlSpans = sp.getSpans(0, end, URLSpan.class);
				SpannableStringBuilder style = new SpannableStringBuilder(
						charSequence);
				// clearSpans drops the URLSpans copied along with the text, so each link range
				// ends up carrying only the UrlClickSpan set below.
				style.clearSpans();
				if (urlSpans.length != 0)
				{
					for (URLSpan urlSpan : urlSpans)
					{
						UrlClickSpan notURLSpan = new UrlClickSpan(this,
								urlSpan.getURL());
						// 设置超链接
						style.setSpan(notURLSpan,
								sp.getSpanStart(urlSpan),
								sp.getSpanEnd(urlSpan),
								Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					}

				}

				// 表情显示
				EmojiManager emoji = EmojiManager.getInstance();
				SpannableStringBuilder ssb = emoji.parseEmotions(context, style);
				// 设置文本前关闭自动链接，设置后再恢复
				textview.setAutoLinkMask(0);

				// The auto-link mask is cleared first so setText does not run Linkify again and
				// stack new URLSpans over the custom spans. It is restored so that the plain
				// setText in bindTextMessage on the next bind produces URLSpans for this method to convert.
				textview.setText(ssb);

				textview.setAutoLinkMask(Linkify.ALL);
			}
		}
	}

	/**
	 * leftright is 0 for left rows and 1 for right rows and is handed on to the popup through the
	 * listener.
	 */
	private void bindLongClick(TextView textview, int leftright, int index)
	{
		if (textview != null)
		{
			textview.setOnLongClickListener(new TextLongClickListener(this, leftright, index));
		}
	}

	private void bindTextMessage(TextView textview, StyledTextMessage entity)
	{

		if (textview != null && entity != null)
		{
			if (TextUtils.isEmpty(entity.textMsg))
			{
				textview.setText("");
			} else
			{
				// When the configured keyword is non-blank and occurs in the text, the whole view
				// gets a click listener and emoji are parsed around the keyword, with auto-linking
				// turned off. All other text goes through linkifyText.
				if (chatConfig != null && chatConfig.linkKeyword!=null
						&& chatConfig.linkKeyword.trim().length() != 0&&entity.textMsg.contains(chatConfig.linkKeyword))
				{
					textview.setAutoLinkMask(0);
					textview.setFocusable(true);
					textview.setOnClickListener(new LinkClickListener(this, entity));
					EmojiManager emoji = EmojiManager.getInstance();
					SpannableStringBuilder builder = emoji.parseEmotionsWithKeyword(
							this.context, entity.textMsg, chatConfig.linkKeyword);
					textview.setText(builder);
				} else
				{
					textview.setText(entity.textMsg);
					linkifyText(textview);
				}

			}

		}
	}

	private void bindWebTouch(WebView webView, PictureMessage entity)
	{
		if (webView != null && entity != null)
		{
			webView.setOnTouchListener(new PictureTouchListener(this, entity));
		}

	}

	/**
	 * Levels 1 to 5 light the icon at index level − 1 and show its tinted label; every other icon
	 * is drawn unpressed with its label hidden. Level 4, for example, lights index 3 (satisfied),
	 * and 0 or any out-of-range value leaves all five unpressed. Both lists need five entries,
	 * from very unsatisfied to very satisfied.
	 */
	void setValuationLevel(int level, List satisfactionIcons, List satisfactionLabels)
	{
		int darkGreenValuationColor = this.context.getResources().getColor(R.color.xn_valuation_text);
			
		if (level == 5)
		{
			((ImageView) satisfactionIcons.get(4)).setImageResource(R.drawable.verysatisfied_pressed);
			((TextView) satisfactionLabels.get(4)).setVisibility(View.VISIBLE);
			((TextView) satisfactionLabels.get(4)).setTextColor(darkGreenValuationColor);
		} else
		{
			((ImageView) satisfactionIcons.get(4)).setImageResource(R.drawable.verysatisfied_unpressed);
			((TextView) satisfactionLabels.get(4)).setVisibility(View.GONE);
		}
		
		if (level == 4)
		{
			((ImageView) satisfactionIcons.get(3)).setImageResource(R.drawable.satisfied_pressed);
			((TextView) satisfactionLabels.get(3)).setVisibility(View.VISIBLE);
			((TextView) satisfactionLabels.get(3)).setTextColor(darkGreenValuationColor);
		} else
		{
			((ImageView) satisfactionIcons.get(3)).setImageResource(R.drawable.satisfied_unpressed);
			((TextView) satisfactionLabels.get(3)).setVisibility(View.GONE);
		}
		
		if (level == 3)
		{
			((ImageView) satisfactionIcons.get(2)).setImageResource(R.drawable.normal_pressed);
			((TextView) satisfactionLabels.get(2)).setVisibility(View.VISIBLE);
			((TextView) satisfactionLabels.get(2)).setTextColor(darkGreenValuationColor);
		} else
		{
			((ImageView) satisfactionIcons.get(2)).setImageResource(R.drawable.normal_unpressed);
			((TextView) satisfactionLabels.get(2)).setVisibility(View.GONE);
		}
		
		if (level == 2)
		{
			((ImageView) satisfactionIcons.get(1)).setImageResource(R.drawable.unsatisfied_pressed);
			((TextView) satisfactionLabels.get(1)).setVisibility(View.VISIBLE);
			((TextView) satisfactionLabels.get(1)).setTextColor(darkGreenValuationColor);
		} else
		{
			((ImageView) satisfactionIcons.get(1)).setImageResource(R.drawable.unsatisfied_unpressed);
			((TextView) satisfactionLabels.get(1)).setVisibility(View.GONE);
		}
		
		if (level == 1)
		{
			((ImageView) satisfactionIcons.get(0)).setImageResource(R.drawable.veryunsatisfied_pressed);
			((TextView) satisfactionLabels.get(0)).setVisibility(View.VISIBLE);
			((TextView) satisfactionLabels.get(0)).setTextColor(darkGreenValuationColor);
		} else
		{
			((ImageView) satisfactionIcons.get(0)).setImageResource(R.drawable.veryunsatisfied_unpressed);
			((TextView) satisfactionLabels.get(0)).setVisibility(View.GONE);
		}
	}

	private void bindSubmit(Button valuation_submit,
			EditText sdk_support, EvaluateMessage entity)
	{
		// The listener is attached only when both views exist; the EditText itself is not passed
		// on to it.
		if (valuation_submit != null && sdk_support != null)
		{
			valuation_submit.setOnClickListener(new SubmitClickListener(this, entity));
		}
	}

	private void setupWebView(WebView webView)
	{
		if (webView != null)
		{
			// Wide viewport plus overview mode scales the loaded content to the view's width.
			// Caching is off, and about:blank gives a freshly inflated view an empty page before
			// the GIF is loaded.
			webView.getSettings().setUseWideViewPort(true);
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			webView.setWebViewClient(new LinkWebViewClient(this, webView));
			webView.loadUrl("about:blank");
		}
	}

	private void loadWebImage(int mode, String localPath, String url,
			WebView webView, int defResId)
	{
		if (webView != null)
		{
			// The WebView is the display target and no ImageView is given; defResId is not
			// forwarded.
			ImageLoader.getInstance(this.context).display(mode, localPath,
					url, null, webView, 0, 0, null);

		}

	}

	private void loadImage(int mode, String localPath, String url,
			ImageView imageView, int defResId)
	{
		// The remote URL wins whenever it is non-null, even if blank; the local path is also
		// passed on separately. getView passes mode 1 for avatars, 2 for pictures, 4 for card
		// images and 5 for GIFs.
		String path = null;
		if (url == null)
		{
			path = localPath;
		} else
		{
			path = url;
		}

		ImageLoader.getInstance(context).display(mode, localPath, path, imageView, null, defResId,
				defResId,  null);

	}
	
	private void bindSendStatus(BaseMessage entity, ProgressBar pb,
			ImageView failedView)
	{
		if (entity != null && pb != null && failedView != null)
		{
			// Status 6 and unknown values change nothing, so a recycled row keeps the spinner and
			// retry icon as the previous message left them.
			switch(entity.sendStatus)
			{
			// 正常
			case 6:
			{
				break;
			}
			// 排队中
			case 0:
			{
				pb.setVisibility(View.VISIBLE);
				failedView.setVisibility(View.INVISIBLE);
				break;
			}
			// 发送中
			case 1:
			{
				pb.setVisibility(View.VISIBLE);
				failedView.setVisibility(View.INVISIBLE);
				break;
			}
			// 发送成功
			case 2:
			{
				pb.setVisibility(View.INVISIBLE);
				failedView.setVisibility(View.INVISIBLE);
				break;
			}
			// 发送失败
			case 3:
			{
				pb.setVisibility(View.INVISIBLE);
				failedView.setVisibility(View.VISIBLE);
				// Only a failed send gets a retry listener, built with this row's spinner and icon
				// so it can update them.
				failedView.setOnClickListener(new ResendClickListener(this,entity,pb, failedView));
				break;
			}
			default:
			{
				break;
			}
			
			}
		}
	}

	

	@Override
	public int getCount()
	{
		// Also refreshes visibleCount, which the index mapping in every other override depends on.
		return getVisibleCount();
	}

	@Override
	public Object getItem(int position)
	{
		return this.messages.get(getMessageIndex(position));
	}

	@Override
	public long getItemId(int position)
	{
		// The id is the message's index in the full list, so ids shift when messages are added in
		// front of the visible page.
		return getMessageIndex(position);
	}

	@Override
	public int getViewTypeCount()
	{
		// This must stay above every type getMessageType can return (0 to 11). ListView treats -1,
		// returned for unknown messages, as a type that is never recycled.
		return 12;
	}

	@Override
	public int getItemViewType(int position)
	{

		// Must return the same value that getView computes for the same position, because ListView
		// hands getView only recycled views of that type, and each branch casts the tag to its own
		// holder class.
		return getMessageType(this.messages, getMessageIndex(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Default avatars swap sides with chatType; any other chatType leaves both at 0.
		int leftProfileDrawableId = 0;
		int rightProfileDrawableId = 0;
		if (this.chatType == 0)
		{
			leftProfileDrawableId = R.drawable.kefu;
			rightProfileDrawableId = R.drawable.visitor;
		} else if (this.chatType == 1)
		{
			leftProfileDrawableId = R.drawable.visitor;
			rightProfileDrawableId = R.drawable.kefu;
		}

		// Branches that break early (a blank GIF source, a blank thumbnail, a left voice clip
		// without a URL) return convertView as it came in.
		View view = convertView;
		int index = getMessageIndex(position);
		BaseMessage entity = (BaseMessage) messages.get(index);
		// The avatar is resolved in order: the userInfoMap entry, when its iconUrl is non-blank,
		// then the chatType rules below. Each step overwrites the message's own icon fields.
		// userInfoMap must be non-null here, and it is set only from session.
		if (userInfoMap.get(entity.userId) != null)
		{
			if (((ChatMessage) userInfoMap.get(entity.userId)).iconUrl != null
					&& ((ChatMessage) userInfoMap.get(entity.userId)).iconUrl
							.trim().length() != 0)
			{
				entity.userIcon = ((ChatMessage) userInfoMap.get(entity.userId)).iconUrl;
				entity.userIconLocal = ((ChatMessage) userInfoMap.get(entity.userId)).iconLocalPath;
			}
		}

		// In chatType 0, senders that XmlUtil.isIsmeNotT2d accepts take the configured icon. A
		// non-blank config URL becomes userIcon, with the configured local path or else xn_pic_dir
		// + URL as local path. Without a URL, userIcon is null and a configured local path, if
		// any, replaces "localresid".
		if (this.chatType == 0 && XmlUtil.isIsmeNotT2d(entity.userId))
		{
			entity.userIcon = null;
			entity.userIconLocal = "localresid";
			if (this.chatConfig != null )
			{
				if(this.chatConfig.iconUrl != null && this.chatConfig.iconUrl.trim().length() != 0)
				{
					entity.userIcon = this.chatConfig.iconUrl;
					if (this.chatConfig.iconLocalPath != null
							&& this.chatConfig.iconLocalPath.trim().length() != 0)
					{
						entity.userIconLocal = this.chatConfig.iconLocalPath;
					} else
					{
						entity.userIconLocal = ((String) SdkInitializer
								.getSdkConfig().get("xn_pic_dir"))
								+ this.chatConfig.iconUrl;
					}
				}else{
					if (this.chatConfig.iconLocalPath != null
							&& this.chatConfig.iconLocalPath.trim().length() != 0)
					{
						entity.userIconLocal = this.chatConfig.iconLocalPath;
					} 
				}
			}
		}
		if(this.chatType == 1)
		{
			if (this.session.visitorId.equals(entity.userId))
			{
				if(this.session.visitorSourceType!=-1)
				{
					// The visitor avatar address is computed once per userId and cached for the
					// adapter's lifetime. session must be non-null whenever chatType is 1.
					if(avatarCache.get(entity.userId)==null)
					{
						avatarCache.put(entity.userId, MyUtil.getVisitorSourceAddress(this.context, ChatControllerImpl.getInstance()._siteid,
								this.session.visitorSourceInfo, this.session.visitorSourceType));
					}
					entity.userIcon = (String) avatarCache.get(entity.userId);
					Logger.log("APP访客头像","entity.textmsg="+entity.textMsg+",entity.uicon="+entity.userIcon+",entity.uiconlocal="+entity.userIconLocal+",_siteid"+ChatControllerImpl.getInstance()._siteid);
				}
			}else {
				// Other senders in chatType 1 fall back to MyUtil.loginUserIcon only when their icon
				// is blank.
				if(entity.userIcon==null||entity.userIcon.trim().length()==0)
				{
					entity.userIcon = MyUtil.loginUserIcon;
				}
			}
		}
		// Recomputed from the same index, so it agrees with getItemViewType and the holder casts
		// below match the recycled view.
		int messageType = getMessageType(this.messages, index);
			switch (messageType)
			{
			
			// 左侧文本
			case 0:
			{
				// msgType 1 is assumed to be a StyledTextMessage; the cast fails otherwise.
				StyledTextMessage m = (StyledTextMessage) entity;
				TextItemHolder holder = null;
				try
				{
					if (convertView == null)
					{
						holder = new TextItemHolder(this);
						view = inflater
								.inflate(
										R.layout.xn_chatting_item_msg_text_left,
										null);
						holder.sendTimeLayout = (RelativeLayout) view.findViewById(R.id.rl_lefttext_sendtime);
						holder.sendTimeView = (TextView) view.findViewById(R.id.tv_lt_sendtime);
						holder.contentView = (TextView) view.findViewById(R.id.tv_chatcontent);
						holder.userNameView = (TextView) view.findViewById(R.id.l_text_uname);
						holder.userHeadView = (CustomImageView) view.findViewById(R.id.div_userhead);
						view.setTag(holder);
					} else
					{
						// A recycled view carries the holder set at inflation, so no findViewById
						// runs on rebinding.
						holder = (TextItemHolder) convertView.getTag();
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				holder.userNameView.setText(m.userName);
				bindLongClick(holder.contentView, 0, index);
				Logger.log("头像测试", m.userId+","+m.textMsg+","+m.userIconLocal+","+m.userIcon);
				loadImage(1, m.userIconLocal,
						m.userIcon, holder.userHeadView, leftProfileDrawableId);
				bindSendTime(holder.sendTimeLayout, holder.sendTimeView, m, index);
				bindTextMessage(holder.contentView, m);
				break;
			}
			
			// 右侧文本
			case 1:
			{
				StyledTextMessage m = (StyledTextMessage) entity;
				ProgressTextHolder holder = null;
				try
				{
					if (convertView == null)
					{
						holder = new ProgressTextHolder(this);
						view = inflater
								.inflate(
										R.layout.xn_chatting_item_msg_text_right,
										null);
						holder.sendTimeLayout = (RelativeLayout) view
								.findViewById(R.id.rl_righttext_sendtime);
						holder.sendTimeView = (TextView) view
								.findViewById(R.id.tv_rt_sendtime);
						holder.contentView = (TextView) view
								.findViewById(R.id.sdk_tv_chatcontent);
						holder.userHeadView = (CustomImageView) view.findViewById(R.id.iv_rt_userhead);
						holder.progressBar = (ProgressBar) view.findViewById(R.id.pb_text);
						holder.failedView = (ImageView) view.findViewById(R.id.iv_rt_false);
						view.setTag(holder);
					} else
					{
						holder = (ProgressTextHolder) convertView.getTag();
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}

				
				// Right rows show no user name, but do show send status.
				bindLongClick(holder.contentView, 1, index);
				Logger.log("头像测试", m.userId+","+m.textMsg+","+m.userIconLocal+","+m.userIcon);
				loadImage(1, m.userIconLocal,
						m.userIcon, holder.userHeadView, rightProfileDrawableId);
				bindSendTime(holder.sendTimeLayout, holder.sendTimeView, m, index);
				bindTextMessage(holder.contentView, m);
				bindSendStatus(m, holder.progressBar, holder.failedView);
				break;
			}
			
			// 左侧gif
			case 6:
			{

				PictureMessage m = (PictureMessage) entity;
				if (m.pictureSource == null || m.pictureSource.trim().length() == 0)
				{
					break;
				}
				WebItemHolder holder = null;
				try
				{
					if (convertView == null)
					{
						holder = new WebItemHolder(this);
						view = inflater.inflate(R.layout.xn_chatting_item_msg_gif_left,
								null);
						holder.sendTimeLayout = (RelativeLayout) view
								.findViewById(R.id.rl_l_gif_sendtime);
						holder.sendTimeView = (TextView) view.findViewById(R.id.tv_l_gif_sendtime);
						holder.userNameView = (TextView) view.findViewById(R.id.l_gif_uname);
						holder.userHeadView = (ImageView) view.findViewById(R.id.iv_l_gif_userhead);
						holder.pictureLayout = (RelativeLayout) view.findViewById(R.id.rl_l_gif_picture);
						holder.pictureView = (WebView) view.findViewById(R.id.wv_l_gif_picture);
						setupWebView(holder.pictureView);
						view.setTag(holder);
					} else
					{
						holder = (WebItemHolder) convertView.getTag();
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				// Hidden at each bind so a recycled row never shows the previous GIF; nothing in
				// this method makes it visible again.
				holder.pictureView.setVisibility(View.INVISIBLE);
				holder.userNameView.setText(m.userName);
				loadImage(1, m.userIconLocal,
						m.userIcon, holder.userHeadView, leftProfileDrawableId);
				bindSendTime(holder.sendTimeLayout, holder.sendTimeView, m, index);
				loadWebImage(5, m.pictureLocal,
						m.pictureSource, holder.pictureView, R.drawable.pic_icon);
				  bindWebTouch(holder.pictureView, m); 
				break;
			}
			// 右侧gif
			case 7:
			{
				PictureMessage m = (PictureMessage) entity;
				ProgressWebItemHolder holder = null;
				try
				{
					if (convertView == null)
					{
						holder = new ProgressWebItemHolder(this);
						view = inflater
								.inflate(R.layout.xn_chatting_item_msg_gif_right, null);
						holder.sendTimeLayout = (RelativeLayout) view.findViewById(R.id.rl_r_gif_sendtime);
						holder.sendTimeView = (TextView) view.findViewById(R.id.tv_r_gif_sendtime);
						holder.progressBar = (ProgressBar) view.findViewById(R.id.pb_r_gif_sending);
						holder.failedView = (ImageView) view.findViewById(R.id.iv_r_gif_sendfailed);
						holder.userHeadView = (ImageView) view.findViewById(R.id.iv_rg_userhead);
						holder.pictureView = (WebView) view.findViewById(R.id.wv_r_gif_picture);
						holder.pictureLayout = (RelativeLayout) view
								.findViewById(R.id.rl_r_gif_picture);
						setupWebView(holder.pictureView);
						view.setTag(holder);
					} else
					{
						holder = (ProgressWebItemHolder) convertView.getTag();
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				holder.pictureView.setVisibility(View.INVISIBLE);
				loadImage(1, m.userIconLocal,
						m.userIcon, holder.userHeadView, rightProfileDrawableId);
				bindSendTime(holder.sendTimeLayout, holder.sendTimeView, m, index);
				loadWebImage(5, m.pictureLocal,
						m.pictureSource, holder.pictureView, R.drawable.pic_icon);
				bindWebTouch(holder.pictureView, m);
				bindSendStatus(m, holder.progressBar, holder.failedView);
				break;
			}
			// 左侧图片
			case 2:
			{
				PictureMessage m = (PictureMessage) entity;
				if (m.pictureThumb == null || m.pictureThumb.trim().length() == 0)
				{
					break;
				} else
				{
					ImageItemHolder holder = null;

					try
					{
						if (convertView == null)
						{
							holder = new ImageItemHolder(this);
							view = inflater.inflate(
									R.layout.xn_chatting_item_msg_image_left,
									null);
							holder.sendTimeLayout = (RelativeLayout) view
									.findViewById(R.id.rl_leftimg_sendtime);
							holder.sendTimeView = (TextView) view
									.findViewById(R.id.tv_li_sendtime);
							holder.userNameView = (TextView) view
									.findViewById(R.id.l_image_uname);
							holder.imageView = (ImageView) view
									.findViewById(R.id.l_tv_chatimage);
							holder.emotionView = (ImageView) view.findViewById(R.id.l_chatemo);
							holder.userHeadView = (CustomImageView) view
									.findViewById(R.id.iv_userhead);
							view.setTag(holder);
						} else
						{
							holder = (ImageItemHolder) convertView.getTag();
						}
					} catch (Exception e)
					{
						e.printStackTrace();
					}
					holder.userNameView.setText(m.userName);

					loadImage(1, m.userIconLocal,
							m.userIcon, holder.userHeadView, leftProfileDrawableId);
					bindSendTime(holder.sendTimeLayout, holder.sendTimeView, m, index);

					// Custom emotions show the full source in the emotion view, and ordinary
					// pictures show the thumbnail. The placeholder is set first, so the previous
					// row's picture is not seen while loading.
					if (m.emotionFlag == 1)
					{
						// 自定义表情
						holder.emotionView.setVisibility(View.VISIBLE);
						holder.emotionView.setImageResource(R.drawable.pic_icon);
						holder.imageView.setVisibility(View.GONE);

						loadImage(2, m.pictureLocal,
								m.pictureSource, holder.emotionView, R.drawable.pic_icon);

					} else
					{
						holder.imageView.setVisibility(View.VISIBLE);
						holder.imageView.setImageResource(R.drawable.pic_icon);
						holder.emotionView.setVisibility(View.GONE);
						loadImage(2, m.pictureThumbLocal,
								m.pictureThumb, holder.imageView, R.drawable.pic_icon);
					}
					// The click is bound on imageView even when that view is hidden for an
					// emotion.
					bindImageClick(holder.imageView, m);
					break;
				}
			}
			// 评价
			case 8:
			case 11:
			{
				EvaluateMessage m = (EvaluateMessage) entity;
				
				// The same test as in getMessageType, so type 11 always inflates the panel and
				// type 8 the summary row.
				if(m.extraType == 517 && this.chatType != 1) 
				{
					PanelHolder holder = null;
					if (convertView == null)
					{
						view = inflater.inflate(
								R.layout.xn_activity_valuationpage2,
								null);
						holder = new PanelHolder(this);
						holder.veryUnsatisfiedText = (TextView) view.findViewById(R.id.tv_veryunsatisfied);
						holder.unsatisfiedText = (TextView) view.findViewById(R.id.tv_unsatisfied);
						holder.normalText = (TextView) view.findViewById(R.id.tv_normal);
						holder.satisfiedText = (TextView) view.findViewById(R.id.tv_satisfied);
						holder.verySatisfiedText = (TextView) view.findViewById(R.id.tv_verysatisfied);

						holder.solvingText = (TextView) view.findViewById(R.id.tv_solving);
						holder.unsolvedText = (TextView) view.findViewById(R.id.tv_unsolved);
						holder.solvedText = (TextView) view.findViewById(R.id.tv_solved);

						
						holder.veryUnsatisfiedIcon = (ImageView) view.findViewById(R.id.iv_veryunsatisfied);
						holder.unsatisfiedIcon = (ImageView) view.findViewById(R.id.iv_unsatisfied);
						holder.normalIcon = (ImageView) view.findViewById(R.id.iv_normal);
						holder.satisfiedIcon = (ImageView) view.findViewById(R.id.iv_satisfied);
						holder.verySatisfiedIcon = (ImageView) view.findViewById(R.id.iv_verysatisfied);

						holder.solvingIcon = (ImageView) view.findViewById(R.id.iv_solving);
						holder.unsolvedIcon = (ImageView) view.findViewById(R.id.iv_unsolved);
						holder.solvedIcon = (ImageView) view.findViewById(R.id.iv_solved);

						holder.valuationLayout = (RelativeLayout) view.findViewById(R.id.rl_valuation);
						holder.veryUnsatisfiedLayout = (RelativeLayout) view.findViewById(R.id.rl_veryunsatisfied);
						holder.unsatisfiedLayout = (RelativeLayout) view.findViewById(R.id.rl_unsatisfied);
						holder.normalLayout = (RelativeLayout) view.findViewById(R.id.rl_normal);
						holder.satisfiedLayout = (RelativeLayout) view.findViewById(R.id.rl_satisfied);
						holder.verySatisfiedLayout = (RelativeLayout) view.findViewById(R.id.rl_verysatisfied);

						holder.topLayout = (RelativeLayout) view.findViewById(R.id.rl_top2);
						holder.solveStatusLayout = (RelativeLayout) view.findViewById(R.id.rl_solvestatus);
						
						holder.solvingLayout = (RelativeLayout) view.findViewById(R.id.rl_solving);
						holder.unsolvedLayout = (RelativeLayout) view.findViewById(R.id.rl_unsolved);
						holder.solvedLayout = (RelativeLayout) view.findViewById(R.id.rl_solved);

						holder.remarkInput = (EditText) view.findViewById(R.id.sdk_support2);
						holder.submitButton = (Button) view.findViewById(R.id.valuation_submit);
						// The shared watcher is attached once here when the panel is inflated.
						holder.remarkInput.addTextChangedListener(inputWatcher);
						
						// These lists are built only when a panel is inflated and kept in its
						// holder, so each bind draws on this row's views; the adapter's copies,
						// which the click listeners use, are the panel's inflated most recently.
						// Their order, very unsatisfied to very satisfied and unsolved, solving,
						// solved, is what the index arithmetic in those methods relies on.
						holder.satisfactionIcons = satisfactionIcons = new ArrayList();
						satisfactionIcons.add(holder.veryUnsatisfiedIcon);
						satisfactionIcons.add(holder.unsatisfiedIcon);
						satisfactionIcons.add(holder.normalIcon);
						satisfactionIcons.add(holder.satisfiedIcon);
						satisfactionIcons.add(holder.verySatisfiedIcon);
						
						holder.satisfactionLabels = satisfactionLabels = new ArrayList();
						satisfactionLabels.add(holder.veryUnsatisfiedText);
						satisfactionLabels.add(holder.unsatisfiedText);
						satisfactionLabels.add(holder.normalText);
						satisfactionLabels.add(holder.satisfiedText);
						satisfactionLabels.add(holder.verySatisfiedText);
						
						holder.solveIcons = solveIcons = new ArrayList();
						solveIcons.add(holder.unsolvedIcon);
						solveIcons.add(holder.solvingIcon);
						solveIcons.add(holder.solvedIcon);
						
						holder.solveLabels = solveLabels = new ArrayList();
						solveLabels.add(holder.unsolvedText);
						solveLabels.add(holder.solvingText);
						solveLabels.add(holder.solvedText);

						view.setTag(holder);
					} else
					{
						holder = (PanelHolder) convertView.getTag();
					}
					
					// Drawn from this holder's own lists, not the adapter's, so a recycled panel
					// updates its own icons.
					setValuationLevel(m.evaluateScore, holder.satisfactionIcons, holder.satisfactionLabels);
					setSolveState(m.problemId, holder.solveIcons, holder.solveLabels);
					holder.remarkInput.removeTextChangedListener(inputWatcher);
					holder.remarkInput.addTextChangedListener(inputWatcher);
					// draftText is adapter-wide, so every panel that binds while it is non-null
					// shows the same draft.
					if(draftText!=null)
					{
						holder.remarkInput.setText(draftText);
					}
					
					if(session!=null)
					{
						// Mode 0 hides the top and solve-status sections. This code only ever
						// hides them and never sets them visible again.
						if (session.solveStatusMode == 0)
						{
							holder.topLayout.setVisibility(View.GONE);
							holder.solveStatusLayout.setVisibility(View.GONE);
						}
					}					

					
					// The listeners are recreated on every bind so each one acts on this row's
					// message rather than the one the view last showed.
					holder.verySatisfiedLayout.setOnClickListener(new Score5ClickListener(this,
							m));

					holder.satisfiedLayout.setOnClickListener(new Score4ClickListener(this,
							m));

					holder.normalLayout.setOnClickListener(new Score3ClickListener(this,
							m));

					holder.unsatisfiedLayout.setOnClickListener(new Score2ClickListener(this,
							m));

					holder.veryUnsatisfiedLayout.setOnClickListener(new Score1ClickListener(this,
							m));


					holder.solvedLayout.setOnClickListener(new SolveState30ClickListener(this,
							m));

					holder.solvingLayout.setOnClickListener(new SolveState20ClickListener(this,
							m));


					holder.unsolvedLayout.setOnClickListener(new SolveState10ClickListener(this,
							m));

					bindSubmit(holder.submitButton, holder.remarkInput, m);
					// The remark box appears only when inviteSent is set.
					if(m.inviteSent)
					{
						holder.remarkInput.setVisibility(View.VISIBLE);
					}else{
						holder.remarkInput.setVisibility(View.GONE);
					}
					// Once an evaluation has been submitted, every option and the input are locked
					// and the button shows the submitted text. The watcher is removed before the
					// stored remark is written, so the watcher does not see that text.
					if (m.hasEvaluated)
					{
						holder.verySatisfiedLayout.setClickable(false);
						holder.satisfiedLayout.setClickable(false);
						holder.normalLayout.setClickable(false);
						holder.unsatisfiedLayout.setClickable(false);
						holder.veryUnsatisfiedLayout.setClickable(false);
						holder.solvedLayout.setClickable(false);
						holder.solvingLayout.setClickable(false);
						holder.unsolvedLayout.setClickable(false);
						holder.remarkInput.setEnabled(false);
						holder.submitButton.setBackground(this.context
								.getResources().getDrawable(
										R.drawable.valuation_unpress));

						holder.submitButton.setText("您的评价已提交");
						holder.submitButton.setClickable(false);
						holder.remarkInput.clearFocus();
						holder.remarkInput.removeTextChangedListener(this.inputWatcher);
						if(m.remark!=null)
						{
							holder.remarkInput.setText(m.remark);
						}else
						{
							// With no stored remark, the session's valuation hint, when present,
							// becomes the input's hint.
							if(session != null)
							{
								if(session.valuationHint != null)
								{
									holder.remarkInput.setHint(session.valuationHint);
								}
							}
						}
					} else
					{
						// Every control is re-enabled here, since a recycled panel may come from
						// an evaluated message.
						holder.verySatisfiedLayout.setClickable(true);
						holder.satisfiedLayout.setClickable(true);
						holder.normalLayout.setClickable(true);
						holder.unsatisfiedLayout.setClickable(true);
						holder.veryUnsatisfiedLayout.setClickable(true);
						holder.solvedLayout.setClickable(true);
						holder.solvingLayout.setClickable(true);
						holder.unsolvedLayout.setClickable(true);
						holder.remarkInput.setEnabled(true);
						holder.submitButton.setBackground(this.context
								.getResources().getDrawable(
										R.drawable.valuation_pressed_style));
						holder.submitButton.setText("提交");
						holder.submitButton.setClickable(true);
						holder.remarkInput.requestFocusFromTouch();
						holder.remarkInput.requestFocus();
					}

				}
				else
				{
					TwoTextHolder holder = null;
					if (convertView == null)
					{
						holder = new TwoTextHolder(this);
						view = inflater.inflate(
								R.layout.xn_chatting_item_msg_system, null);
						holder.sendTimeView = (TextView) view.findViewById(R.id.tv_systemmsg_sendtime);
						holder.textView = (TextView) view.findViewById(R.id.tv_systemmsg_text);
						view.setTag(holder);
					} else
					{
						holder = (TwoTextHolder) convertView.getTag();
					}
					
					// Summary rows never show a time; the text is hidden when getDisplayText is
					// blank.
					if (holder.sendTimeView != null)
					{
						holder.sendTimeView.setVisibility(View.GONE);
					}
					
					String valuationText = m.getDisplayText();

					if (valuationText != null && valuationText.trim().length() > 0)
					{
						if (holder.textView != null
								&& holder.textView.getVisibility() == View.GONE)
						{
							holder.textView.setVisibility(View.VISIBLE);
						}
						holder.textView.setText(valuationText);
					} else
					{
						if (holder.textView != null)
						{
							holder.textView.setVisibility(View.GONE);
						}

					}
				}

				break;
			}
			// 右侧图片
			case 3:
			{
				PictureMessage m = (PictureMessage) entity;
				ProgressItemHolder holder = null;
				try
				{
					if (convertView == null)
					{
						holder = new ProgressItemHolder(this);
						view = inflater.inflate(
								R.layout.xn_chatting_item_msg_image_right, null);
						holder.sendTimeLayout = (RelativeLayout) view
								.findViewById(R.id.rl_rightimg_sendtime);
						
						holder.sendTimeView = (TextView) view.findViewById(R.id.tv_ri_sendtime);
						holder.imageView = (ImageView) view.findViewById(R.id.i_tv_chatimage);
						holder.userHeadView = (CustomImageView) view.findViewById(R.id.iv_ri_userhead);
						holder.emotionView = (ImageView) view.findViewById(R.id.r_chatemo);
						holder.progressBar = (ProgressBar) view.findViewById(R.id.pb_imagei);
						holder.failedView = (ImageView) view.findViewById(R.id.iv_ri_falsei);
						view.setTag(holder);
					} else
					{
						holder = (ProgressItemHolder) convertView.getTag();
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				loadImage(1, m.userIconLocal,
						m.userIcon, holder.userHeadView, rightProfileDrawableId);
				bindSendTime(holder.sendTimeLayout, holder.sendTimeView, m, index);
				
				// Same as the left picture, minus the user name, plus send status.
				if (m.emotionFlag==1)
				{
					// 自定义表情
					holder.emotionView.setVisibility(View.VISIBLE);
					holder.emotionView.setImageResource(R.drawable.pic_icon);
					holder.imageView.setVisibility(View.GONE);
			
					loadImage(2, m.pictureLocal,
							m.pictureSource, holder.emotionView, R.drawable.pic_icon);
				}
				else
				{
					holder.emotionView.setVisibility(View.GONE);
					holder.emotionView.setImageResource(R.drawable.pic_icon);
					holder.imageView.setVisibility(View.VISIBLE);
					loadImage(2, m.pictureThumbLocal,
							m.pictureThumb, holder.imageView, R.drawable.pic_icon);

				}
			
				bindImageClick(holder.imageView, m);
				bindSendStatus(m, holder.progressBar, holder.failedView);
				break;
			}
			// 左侧语音
			case 4:
			{
				VoiceMessage m = (VoiceMessage) entity;
				VoiceItemHolder holder = null;

				try
				{
					// A left clip without a URL breaks out of the switch before a view is created
					// or bound.
					if (m.voiceUrl == null || m.voiceUrl.trim().length() == 0)
					{
						break;
					} else
					{

						if (convertView == null)
						{
							holder = new VoiceItemHolder(this);
							view = inflater.inflate(
									R.layout.xn_chatting_item_msg_voice_left,
									null);
							holder.sendTimeLayout = (RelativeLayout) view
									.findViewById(R.id.rl_leftvoice_sendtime);
							holder.sendTimeView = (TextView) view.findViewById(R.id.tv_lv_sendtime);
							holder.userNameView = (TextView) view.findViewById(R.id.l_voice_uname);
							holder.voiceLayout = (RelativeLayout) view.findViewById(R.id.i_tv_chatccl);
							holder.voiceIcon = (ImageView) view.findViewById(R.id.iv_chatting_l);
							holder.userHeadView = (CustomImageView) view.findViewById(R.id.iv_lv_userhead);
							holder.lengthView = (TextView) view.findViewById(R.id.tv_length_l);
							view.setTag(holder);
						} else
						{
							holder = (VoiceItemHolder) convertView.getTag();
						}
					}

				} catch (Exception e)
				{
					e.printStackTrace();
				}
				holder.userNameView.setText(m.userName);
				loadImage(1, m.userIconLocal,
						m.userIcon, holder.userHeadView, leftProfileDrawableId);
				bindSendTime(holder.sendTimeLayout, holder.sendTimeView, m, index);
				bindVoiceLength(holder.voiceLayout, holder.lengthView, m);
				Logger.log("点击播放语音", "0，left");
				bindVoiceClick(4, holder.voiceLayout,
						holder.voiceIcon, m, index);
				break;
			}
			// 右侧语音
			case 5:
			{
				VoiceMessage m = (VoiceMessage) entity;
				MediaItemHolder holder = null;
				try
				{
					if (convertView == null)
					{
						holder = new MediaItemHolder(this);
						view = inflater.inflate(
								R.layout.xn_chatting_item_msg_voice_right, null);
						holder.sendTimeLayout = (RelativeLayout) view
								.findViewById(R.id.rl_rightvoice_sendtime);
						holder.sendTimeView = (TextView) view.findViewById(R.id.tv_rv_sendtime);
						holder.voiceLayout = (RelativeLayout) view.findViewById(R.id.i_tv_chatcc);
						holder.voiceIcon = (ImageView) view.findViewById(R.id.iv_chatting_r);
						holder.userHeadView = (CustomImageView) view.findViewById(R.id.iv_rv_userhead);
						holder.lengthView = (TextView) view.findViewById(R.id.tv_length_r);
						holder.progressBar = (ProgressBar) view.findViewById(R.id.pb_voice);
						holder.failedView = (ImageView) view.findViewById(R.id.iv_rv_false);
						view.setTag(holder);
					} else
					{
						holder = (MediaItemHolder) convertView.getTag();
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				loadImage(1, m.userIconLocal,
						m.userIcon, holder.userHeadView, rightProfileDrawableId);
				// Right clips do not require a URL; bindVoiceClick then plays from voiceLocalPath.
				bindVoiceLength(holder.voiceLayout, holder.lengthView, m);
				bindSendTime(holder.sendTimeLayout, holder.sendTimeView, m, index);
				Logger.log("点击播放语音", "0，right");
				bindVoiceClick(5, holder.voiceLayout,
						holder.voiceIcon, m, index);
				bindSendStatus(m, holder.progressBar, holder.failedView);
				break;
			}
			
			// 链接卡片
			case 9:
			case 10:
			{
				LinkMessage m = (LinkMessage) entity;
					try
					{
						LinkCardHolder holder = null;
						if (convertView == null)
						{
							holder = new LinkCardHolder(this);
							// Cards reuse the right text layout: the text view is hidden and the
							// card shown, and the avatar always uses the left default.
							view = inflater
									.inflate(R.layout.xn_chatting_item_msg_text_right,
											null);
							holder.sendTimeLayout = (RelativeLayout) view
									.findViewById(R.id.rl_righttext_sendtime);
							holder.sendTimeView = (TextView) view
									.findViewById(R.id.tv_rt_sendtime);
							holder.contentView = (TextView) view
									.findViewById(R.id.sdk_tv_chatcontent);
							holder.userHeadView = (CustomImageView) view.findViewById(R.id.iv_rt_userhead);
							holder.grayLine = view.findViewById(R.id.gray_line);
							holder.foreTextView = (TextView)view.findViewById(R.id.foreText);
							holder.titleView = (TextView) view.findViewById(R.id.cardTitle);
							holder.imageView = (ImageView) view.findViewById(R.id.cardImg);
							holder.copyUrlLayout = (LinearLayout) view.findViewById(R.id.copyurl);
							holder.cardLayout = (RelativeLayout)view.findViewById(R.id.xncard);
							holder.descriptionView = (TextView) view.findViewById(R.id.cardDescription);
							view.setTag(holder);
						} else
						{
							holder = (LinkCardHolder) convertView.getTag();
						}
					
						holder.contentView.setVisibility(View.GONE);
						
						holder.cardLayout.setVisibility(View.VISIBLE);
						loadImage(1, m.userIconLocal,
								m.userIcon, holder.userHeadView, leftProfileDrawableId);
						bindSendTime(holder.sendTimeLayout, holder.sendTimeView, m, index);
						
						// Both branches hide the gray line and fore text, so a card never shows
						// them.
						if(!TextUtils.isEmpty(m.desc))
						{
							holder.grayLine.setVisibility(View.GONE);
							holder.foreTextView.setVisibility(View.GONE);
						}
						
						else 
						{
							holder.grayLine.setVisibility(View.GONE);
							holder.foreTextView.setVisibility(View.GONE);
						}
						bindLinkClick(holder.cardLayout, m.url);
						// The image URL serves as both local and remote path, with the failed
						// drawable as fallback.
						loadImage(4, m.imageUrl, m.imageUrl, holder.imageView, R.drawable.failed);
						if(!TextUtils.isEmpty(m.title)){
							holder.titleView.setVisibility(View.VISIBLE);
							holder.titleView.setText(m.title);
						}else{
							// INVISIBLE rather than GONE keeps the title's space, so cards keep
							// the same shape.
							holder.titleView.setVisibility(View.INVISIBLE);
						}
						
						if(!TextUtils.isEmpty(m.desc))
						{
							holder.descriptionView.setVisibility(View.VISIBLE);
							holder.descriptionView.setText(m.desc);
						}else{
							
							holder.descriptionView.setVisibility(View.INVISIBLE);
						}
						
						// This break leaves the switch; the one after the catch is reached only
						// when binding throws.
						break;
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				break;
				
			}

			default:
				break;
			}
		
		return view;
	}
	
	/**
	 * Levels 10, 20 and 30 light index 0 (unsolved), 1 (solving) and 2 (solved) and tint that
	 * label; the rest are drawn unpressed in gray. A problemId of 20, for example, lights only
	 * solving, and any other value lights none.
	 */
	final void setSolveState(int level, List icons, List labels) 
	{
		int greyColor = this.context.getResources().getColor(R.color.xn_gray);
		int darkGreenValuationColor = this.context.getResources().getColor(R.color.xn_valuationsolve_text);
		if (level == 30)
		{
			((ImageView)icons.get(2)).setImageResource(R.drawable.btn_pressed);
			((TextView)labels.get(2)).setTextColor(darkGreenValuationColor);
		} else
		{
			((ImageView)icons.get(2)).setImageResource(R.drawable.btn_unpressed);
			((TextView)labels.get(2)).setTextColor(greyColor);
		}
		
		if (level == 20)
		{
			((ImageView)icons.get(1)).setImageResource(R.drawable.btn_pressed);
			((TextView)labels.get(1)).setTextColor(darkGreenValuationColor);
		} else
		{
			((ImageView)icons.get(1)).setImageResource(R.drawable.btn_unpressed);
			((TextView)labels.get(1)).setTextColor(greyColor);
		}
		
		if (level == 10)
		{
			((ImageView)icons.get(0)).setImageResource(R.drawable.btn_pressed);
			((TextView)labels.get(0)).setTextColor(darkGreenValuationColor);
		} else
		{
			((ImageView)icons.get(0)).setImageResource(R.drawable.btn_unpressed);
			((TextView)labels.get(0)).setTextColor(greyColor);
		}
	}

	void showCopyPopup(Context context, View v, int leftright,
			int index)
	{
		if (v != null)
		{
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View popview = layoutInflater.inflate(
					R.layout.xn_popupwindow_copy, null);
			final PopupWindow pop = new PopupWindow(popview,
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// A focusable popup with outside touch and a background drawable is dismissed by a
			// touch outside it.
			pop.setFocusable(true);
			pop.setOutsideTouchable(true);
			pop.update();

			pop.setBackgroundDrawable(new BitmapDrawable());

			int[] location = new int[2];
			v.getLocationOnScreen(location);
			// Measured with UNSPECIFIED specs so its size is known before it is shown and can be
			// used for placement.
			popview.measure(View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
					.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			int popH = popview.getMeasuredHeight();
			int popW = popview.getMeasuredWidth();
			int popX = 0;
			if (leftright == 0)
			{
				// Centred over the text view: at x 100 with width 200 and a popup 80 wide, popX is
				// 100 − 40 + 100 = 160. Both branches compute the same value.
				popX = location[0] - popW / 2 + v.getWidth() / 2;
			} else if (leftright == 1)
			{
				popX = location[0] - popW / 2 + v.getWidth() / 2;
			}
			// Raised by four fifths of its own height: a view top at 500 and a popup 100 high
			// place it at y 420, overlapping the text's top edge.
			pop.showAtLocation(v, Gravity.LEFT | Gravity.TOP,
					popX, location[1] - popH * 4 / 5);

			Button btn_copytext = (Button) popview
					.findViewById(R.id.btn_copytext);
			// The copy button receives the message index, the text view and the popup, so it can
			// act on the text and close the popup.
			btn_copytext.setOnClickListener(new CopyTextClickListener(this,  index,
					v,  context,  pop));
		}
	}
}
