/*
 * Bottom input bar of a chat screen. It has a text box, a send button, a voice/record toggle, and
 * one shared pager that shows either an emoji panel or a function-menu panel. loadData must run
 * after inflation: it reads the emoji pages, builds the menu items, sizes the grid, then finds the
 * child views and restores the saved draft. The menu items come from the session's toolbar items
 * when present, otherwise from defaults chosen by model, so setSession and setModel go first.
 * onClick rebuilds the pager for whichever panel was tapped and switches buttons, keyboard and
 * panel visibility using faceShown, plusShown and voiceMode. saveInputState and restoreInputState
 * carry the draft and input mode through the current ChatSession.
 */
package cn.xiaoneng.uiview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.xiaoneng.activity.ShowAlbumActivity;
import cn.xiaoneng.activity.ShowCameraActivity;
import cn.xiaoneng.activity.ValuationActivity;
import cn.xiaoneng.adapter.FaceListAdapter;
import cn.xiaoneng.adapter.MessageFunctionAdapter;
import cn.xiaoneng.adapter.ViewListPagerAdapter;
import cn.xiaoneng.adapter.ViewPagerAdapter;
import cn.xiaoneng.api.ChatFunction;
import cn.xiaoneng.api.ConfigEvent;
import cn.xiaoneng.api.MessageSender;
import cn.xiaoneng.core.ChatControllerImpl;
import cn.xiaoneng.core.ChatSession;
import cn.xiaoneng.emoji.EmojiManager;
import cn.xiaoneng.emoji.EmojiItem;
import cn.xiaoneng.R;
import cn.xiaoneng.util2.XmlUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情
 */
public  class FaceRelativeLayout extends RelativeLayout implements View.OnClickListener,AdapterView.OnItemClickListener{

	// 表情面板数据
	// 表情面板中显示的表情图片资源ID列表
	private List faceGroups;
	// 表情面板中显示的表情图片资源ID列表对应适配器列表
	private List faceAdapters;
	// 表情面板的点点展示
	ArrayList dotViews;
	// 表情面板显示的View列表
	private ArrayList pageViews;

	// 功能面板数据
	// 功能面板中显示图片资源ID列表
	public List plusMenuItems;
	// 功能面板中图片列表
	List itemGroups = null;
	// 功能面板中图片列表对应的适配器列表
	private List itemAdapters = null;

	// 表情面板当前展示的View在ViewList中的位置索引
	int currentPage = 0;

	// 点击展开的表情面板
	MyViewPager facePager; 
	/**
	 * The panel area. onClick and hideFacePanel treat its visibility as "a panel is open", and
	 * setPanelHeight resizes it.
	 */
	RelativeLayout faceContainer;
	public EditText messageInput;//输入框
	ImageButton faceButton;//表情按钮
	ImageButton plusButton;
	// 录音按钮
	public Button recordButton;
	// 语音按钮
	private ImageButton voiceButton;

	// 面板展示的图片列的数目
	private int columnCount;
	// 面板要展示的总的Cell的数目
	private int totalCells;

	/* 表情页指示点的容器 */
	private LinearLayout dotsContainer;

	// 语音点击时能够显示键盘
	public InputMethodManager inputManager = null;

	/**
	 * Set true only when send is tapped while no panel is visible. Every click handled while chat
	 * is enabled first resets it to false.
	 */
	public boolean sendPending = false;

	/**
	 * Supplies toolbarSettings to loadData. It only has an effect if setSession is called before
	 * loadData.
	 */
	private ChatSession session = null; 
	/**
	 * Read by buildPlusMenuItems. 0 adds one extra menu item, 1 adds four, and any other value
	 * adds none. Set it before loadData.
	 */
	public int model = 0; 
	
	/**
	 * Button labels for the dialog onClick shows. They are loaded in initViews, so they stay null
	 * until loadData has run.
	 */
	private String confirmText;
	private String cancelText;
	
	// 输入框输入时字数变化监听器
	TextWatcher textWatcher = new InputLengthWatcher(this) ;

	// 表情按钮监听到不为0时说明点击了
	int faceShown = 0;
	// 功能按钮监听到不为0时说明点击了
	int plusShown = 0;
	Context context;
	// 0:文字   1:语音
	private int voiceMode = 0;

	/**
	 * All three constructors only store the context. No child view is looked up until loadData
	 * calls initViews.
	 */
	public FaceRelativeLayout(Context context) {
		super(context);
		this.context = context;
	}


	public FaceRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public FaceRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}


	/**
	 * 加载整理表情数据
	 */
	public void loadData() {

		int i;
		// Holds a reference to the EmojiManager's page list, not a copy. buildFacePages reads it
		// later.
		faceGroups = EmojiManager.getInstance().emojiPages;

        //构建功能面板的菜单项
		if (session != null && session.toolbarSettings != null) {
			// A non-empty list of session function items replaces the defaults entirely.
			// buildPlusMenuItems still builds the defaults and then discards them.
			plusMenuItems = buildPlusMenuItems(session.toolbarSettings.functionItems);
        } else {
            plusMenuItems = buildPlusMenuItems(null);
        }

		// 根据行数根据需求动态填充面板的行数或者列数
		if (plusMenuItems.size() <= 3) {
			columnCount = 3;
			totalCells = 3;
		}
		if (plusMenuItems.size() == 4) {
			columnCount = 4;
			totalCells = 4;
		}
		if (plusMenuItems.size() > 4 && plusMenuItems.size() <= 8) {
			columnCount = 4;
			totalCells = 8;
		}
		// 空位补充
		for (i = 0; i < totalCells; i++) {
			final ChatFunction item = new ChatFunction();
			if (i >= plusMenuItems.size()) {
				item.iconRes = 0;
				item.title = "";
				item.id = i;
				plusMenuItems.add(item);
			}
		}

		// 功能面板的数据分组，用于填充GridView
		itemGroups = new ArrayList() ;
		// A single group, so buildItemPages creates exactly one menu grid page.
		itemGroups.add(plusMenuItems);

		initViews();
	}


    /**
     * Always builds the photo and camera items with ids 0 and 1. model 0 then adds one item with
     * id 2, and model 1 adds four with ids 2 to 5. Returns these defaults when params is null or
     * empty; otherwise returns params unchanged.
     */
    public List buildPlusMenuItems(List params) {
		List menuData = new ArrayList();

		// 1、发送图片[p,photo]
		final ChatFunction pitem = new ChatFunction();
		pitem.id = 0;
		pitem.title = "\u56fe\u7247";
		pitem.targetActivity = ShowAlbumActivity.class;  //如果设置了跳转类，则直接跳转到事先约定的图片选择页面
		pitem.iconRes = R.drawable.chat_photo_style;
		menuData.add(pitem);

		// 2、发送照片[p,takephoto]
		final ChatFunction citem = new ChatFunction();
		citem.id = 1;
		citem.title = "\u62cd\u7167";
		citem.targetActivity = ShowCameraActivity.class; // 如果设置了跳转类，则直接跳转到事先约定的拍照页面
		citem.iconRes = R.drawable.chat_camera_style;
		menuData.add(citem);

		if(model==0){//常规模式
			// 6、发送摘要[c,2]
			final ChatFunction itemc = new ChatFunction();
			itemc.id = 2;
			itemc.title = "\u8bc4\u4ef7";
			itemc.targetActivity = ValuationActivity.class;
			itemc.iconRes = R.drawable.chat_summary_style;
			menuData.add(itemc);
			
		}else if(model==1){//智能机器人模式
			// 3、常见问题[q,1]
			final ChatFunction item1 = new ChatFunction();
			item1.id = 2;
			item1.title = "常用语";
			item1.targetActivity = null; //直接回调
			item1.iconRes = R.drawable.chat_phrase_style;
			menuData.add(item1);

			// 4、邀请评价[u]
			final ChatFunction item2 = new ChatFunction();
			item2.id = 3;
			item2.title = "邀请评价";
			item2.targetActivity = null;
			item2.iconRes = R.drawable.chat_summary_style;
			menuData.add(item2);

			// 5、发起黑名单[b]
			final ChatFunction item3 = new ChatFunction();
			item3.id = 4;
			item3.title = "屏蔽消息";
			item3.targetActivity = null; //直接回调
			item3.iconRes = R.drawable.chat_blacklist_style;
			menuData.add(item3);

			// 7、咨询总结[k,2]
			final ChatFunction itema = new ChatFunction();
			itema.id = 5;
			itema.title = "咨询总结";
			itema.targetActivity = null;
			itema.iconRes = R.drawable.chat_conclusion_style;
			menuData.add(itema);
			
		}
		if(params==null||params.size()==0){
			return menuData;
		}else{
			return params;
		}
	}

	/**
	 * Looks up the child views by id and makes this class the click listener for the voice, face,
	 * plus and send buttons and the input box. Each view is used without a null check, so the
	 * layout must already contain them.
	 */
	private void initViews() {
        confirmText= getResources().getString(R.string.xn_confirm);
        cancelText= getResources().getString(R.string.xn_cancel);
		// 初始化控件
		inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// 表情/功能面板
		facePager = (MyViewPager) findViewById(R.id.vp_contains);

		// 输入框
		messageInput = (EditText) findViewById(R.id.et_sendmessage);

		// 录音按钮
		recordButton = (Button) findViewById(R.id.btn_record);

		voiceButton = (ImageButton) findViewById(R.id.btn_voice);
		voiceButton.setOnClickListener(this);

		// 表情页切换时，底部展示的标签
		dotsContainer = (LinearLayout) findViewById(R.id.iv_image);


		// 输入框的监听
		messageInput.setOnClickListener(this);

		//表情按钮设置
		faceButton = (ImageButton) findViewById(R.id.btn_face);
		faceButton.setOnClickListener(this);

		// 点击表情按钮时显示表情面板
		faceContainer = (RelativeLayout) findViewById(R.id.ll_facechoose);

		// 点击功能按钮时显示功能面板
		plusButton = (ImageButton) findViewById(R.id.btn_plus);
		plusButton.setOnClickListener(this);

		// 发送消息的按钮
		sendButton = (Button) findViewById(R.id.btn_send);
		sendButton.setOnClickListener(this);
		// 设置输入框输入字数监听
		messageInput.addTextChangedListener(textWatcher);

		// 为内容输入框添加焦点监听器
		messageInput.setOnFocusChangeListener(new EmoFocusListener(this));

		// Must come last, because it touches the input box, buttons and panel that are assigned
		// above.
		restoreInputState();
	}


	/**
	 * Used for the menu panel. Pager page 1 is selected because page 0 is the blank spacer.
	 * currentPage indexes the adapter lists, which have no spacer, so it is 0.
	 */
	private void setupPlusPager(){
		facePager.setAdapter(new ViewPagerAdapter(pageViews));
		facePager.setCurrentItem(1);
		currentPage= 0;
		facePager.setOnPageChangeListener(new FaceTabChangeListener(this));
	}

    /**
     * Same as setupPlusPager but for emoji. Pager page i shows faceAdapters entry i-1, so page 1
     * pairs with currentPage 0.
     */
    private void setupFacePager(){
		facePager.setAdapter(new ViewListPagerAdapter(pageViews));
		facePager.setCurrentItem(1);
		currentPage= 0;
		facePager.setOnPageChangeListener(new FacePageChangeListener(this));
	}


	Button sendButton;

	/**
	 * 输入框恢复状态
	 */
	public void restoreInputState(){
        // Reads inputType from the current session. Type 1 restores a non-blank draft with emoji
        // spans and shows send instead of plus. Type 2 switches to voice mode with the keyboard
        // and panel hidden. Any other value changes nothing.
        if(ChatControllerImpl.getInstance()!=null){
            if(ChatControllerImpl.getInstance().getCurrentSession()!=null){
                int inputType = ChatControllerImpl.getInstance().getCurrentSession().inputType;
                if(inputType==1){
                    String input = ChatControllerImpl.getInstance().getCurrentSession().inputDraft;
                    // A null or all-whitespace draft is skipped, leaving the box and buttons as
                    // laid out.
                    if(input==null||input.trim().length()==0){
                        return;
                    }
                    SpannableString spannableString = EmojiManager.getInstance().parseEmoji(context, input);
                    messageInput.setText(spannableString);
                    plusButton.setVisibility(View.INVISIBLE);
                    sendButton.setVisibility(View.VISIBLE);
                }

                if(inputType==2){//语音输入
                    voiceMode = 1;
                    //输入状态恢复
                    recordButton.setVisibility(View.VISIBLE);
                    messageInput.setVisibility(View.GONE);
                    voiceButton.setBackgroundResource(R.drawable.key1);
                    if(inputManager!=null){
                        inputManager.hideSoftInputFromWindow(messageInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    faceContainer.setVisibility(View.GONE);//隐藏功能面板
                }
            }
        }

	}


	/**
	 * 页面清空时保存恢复参数
	 */
	public void saveInputState(){
		// Saves type 1 when the send button is showing, otherwise 0, and stores the draft text in
		// both cases. Voice mode then overrides the type with 2 but keeps the draft. Requires a
		// current session, because nothing here checks for null.
		if(sendButton.getVisibility()==View.VISIBLE){
			ChatControllerImpl.getInstance().getCurrentSession().inputType = 1;
			ChatControllerImpl.getInstance().getCurrentSession().inputDraft = messageInput.getText().toString();
		}else{
			ChatControllerImpl.getInstance().getCurrentSession().inputType = 0;
			ChatControllerImpl.getInstance().getCurrentSession().inputDraft = messageInput.getText().toString();
		}
		if(voiceMode==1){
			ChatControllerImpl.getInstance().getCurrentSession().inputType = 2;
		}
	}


	/**
	 * 构建表情面板相关界面
	 */
	public void buildFacePages() {
		// 100 selects the fixed 138 dp emoji panel height.
		setPanelHeight(100);
		// Pages are a blank spacer, one grid per emoji page, and a closing spacer. The loop stops
		// one short, so the last entry of faceGroups gets no grid. For example, 4 emoji pages give
		// 1 + 3 + 1 = 5 pager pages.
		pageViews = new ArrayList();
		final View nullPage = new View(context);
		nullPage.setBackgroundColor(Color.TRANSPARENT);
		pageViews.add(nullPage);
		faceAdapters = new ArrayList();
		for (int i = 0; i < faceGroups.size()-1; i++) {

			final GridView view = new GridView(context);
			final FaceListAdapter itemAdapter = new FaceListAdapter(context, (List)faceGroups.get(i));

			view.setAdapter(itemAdapter);
			faceAdapters.add(itemAdapter);
			// Every grid reports clicks to onItemClick, which chooses the adapter by currentPage
			// rather than by the grid that was clicked.
			view.setOnItemClickListener(this);
			view.requestFocus();

			// Seven emoji per row. The spacing and padding values are raw pixels.
			view.setNumColumns(7);
			view.setBackgroundColor(Color.TRANSPARENT);
			view.setHorizontalSpacing(2);
			view.setVerticalSpacing(12);
			view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			view.setCacheColorHint(0);
			view.setPadding(0, 14, 10, 0);
			view.setSelector(new ColorDrawable(Color.TRANSPARENT));
			view.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT));
			view.setGravity(Gravity.CENTER);

			pageViews.add(view);
		}

		final View nullPage2 = new View(context);
		nullPage2.setBackgroundColor(Color.TRANSPARENT);
		pageViews.add(nullPage2);
	}


	/**
	 * 表情页切换时，底部小圆点
	 */
	public void buildDots() {
		// Adds one dot per pager page, spacers included, so dot index matches page index. The dots
		// for the two spacers are GONE. Width, height and margins are raw pixels.
		dotViews = new ArrayList();
		// Clears the dots from a previous build, because onClick rebuilds them on every face or
		// plus tap.
		dotsContainer.removeAllViews();
		for (int i = 0; i < pageViews.size(); i++) {
			final ImageView dotImage = new ImageView(context);
			final LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
			layout.leftMargin = 10;
			layout.rightMargin = 10;
			layout.width = 8;
			layout.height = 8;

			dotsContainer.addView(dotImage, layout);
			if (i == 0|| i== pageViews.size()-1) {
				dotImage.setVisibility(View.GONE);
			}
			dotViews.add(dotImage);
		}
	}

	/**
	 * Same spacer–grid–spacer layout as buildFacePages, with one grid per entry of itemGroups and
	 * columnCount columns. Needs loadData first, because that sets itemGroups and columnCount.
	 */
	public void buildItemPages() {
		// 200 makes setPanelHeight choose the menu height from totalCells.
		setPanelHeight(200);
		pageViews = new ArrayList();
		final View nullView1 = new View(context);
		nullView1.setBackgroundColor(Color.TRANSPARENT);
		pageViews.add(nullView1);
		itemAdapters = new ArrayList();
		for (int i = 0; i < itemGroups.size(); i++) {
			final GridView view = new GridView(context);
			final MessageFunctionAdapter itemAdapter = new MessageFunctionAdapter(context, (List)itemGroups.get(i));
			view.setAdapter(itemAdapter);
			view.requestFocus();
			itemAdapters.add(itemAdapter);
			view.setNumColumns(columnCount);
			view.setHorizontalSpacing(0);
			view.setVerticalSpacing(0);
			view.setBackgroundColor(Color.rgb(220, 220, 220));
			view.setCacheColorHint(0);
			view.setPadding(1, 0, 1, 1);
			view.setSelector(new ColorDrawable(Color.TRANSPARENT));
			view.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT));
			view.setGravity(Gravity.TOP);

			pageViews.add(view);
		}

		final View nullView2 = new View(context);
		nullView2.setBackgroundColor(Color.TRANSPARENT);
		pageViews.add(nullView2);
	}

	/**
	 * 设置输入框的输入类型
	 *
	 * @param modelType
	 */
	public void setModel(int modelType) {
		this.model = modelType;
	}

	public void setSession(ChatSession session){
		this.session = session;
	}

	/**
	 * Redraws every menu grid after its items change. Does nothing before the first
	 * buildItemPages.
	 */
	public void refreshItemAdapters() {
		if (itemAdapters != null&& itemAdapters.size() != 0) {
			for (final MessageFunctionAdapter itemAdapter : (List<MessageFunctionAdapter>) itemAdapters) {
				itemAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 隐藏表情面板
	 */
	public boolean hideFacePanel() {
		// Returns true only if the panel was visible and is now gone. Otherwise it returns false
		// and changes nothing.
		boolean isHideFace = false;
		int visibility = faceContainer.getVisibility();
		if (visibility == View.VISIBLE) {
			isHideFace = true;
			faceContainer.setVisibility(View.GONE);
		}
		return isHideFace;
	}


	/**
	 * 调整底部输入区域的面板高度
	 */
	public void setPanelHeight(int height) {
		// 100 always gives 138 dp. 200 gives 230 dp when totalCells > 4 (two rows) and 126 dp when
		// totalCells < 4 (one row). Exactly 4 cells, or any other height value, leaves the current
		// height unchanged.
		ViewGroup.LayoutParams containerParams = faceContainer.getLayoutParams();
		if(height==200){
			if(totalCells>4){//调整两排菜单项
				containerParams.height = XmlUtil.dpToPx(context, 230.0F);
				faceContainer.setLayoutParams(containerParams);
			}
			if(totalCells<4){//调整一排菜单项
				containerParams.height = XmlUtil.dpToPx(context, 126.0F);
				faceContainer.setLayoutParams(containerParams);
			}
		}
		if(height==100){
			containerParams.height = XmlUtil.dpToPx(context, 138.0F);
			faceContainer.setLayoutParams(containerParams);
		}
	}

	
	@Override
	public void onClick(View v) {
		// A null session ignores the click. A serviceStatus of -1 only shows a dialog. Otherwise
		// nothing happens unless chatEnabled is set.
		ChatSession item = ChatControllerImpl.getInstance().getCurrentSession();
        if(item!=null){
            if(item.serviceStatus==-1){
                final Dialog dialog = NormalDialog.show(context, R.style.XNDialog, context.getResources().getString(R.string.xn_contact_provider),confirmText, cancelText,null);
				dialog.show();
            }else{
                if(item.chatEnabled){
					// Reset on every handled click. Only the send branch can set it back to true.
					sendPending = false;
                    if (v.getId() == R.id.btn_face){//点击了表情
                        // Rebuilds the shared pager with emoji pages on every face tap, replacing
                        // any menu pages.
                        buildFacePages();
                        buildDots();
                        setupFacePager();
                        // If the menu was opened last, this tap switches to emoji. If emoji was
                        // opened and its panel is visible, the tap closes the panel and brings
                        // back the keyboard. Otherwise it hides the keyboard and opens the emoji
                        // panel.
                        if(plusShown==0){//没有点击功能
                            if(faceShown==1){//表情点击过
                                if(faceContainer.getVisibility()==View.VISIBLE){//表情面板显示
                                    faceButton.setBackgroundResource(R.drawable.emo);
                                    recordButton.setVisibility(View.INVISIBLE);
                                    voiceButton.setBackgroundResource(R.drawable.btnvoice1);
                                    messageInput.setVisibility(View.VISIBLE);
                                    messageInput.requestFocus();
                                    // toggleSoftInput flips the keyboard's state rather than
                                    // forcing it open. Focus is requested first so the input box
                                    // receives it.
                                    inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                    faceContainer.setVisibility(View.GONE);
                                }else{//表情面板隐藏
                                    faceShown  =1;
                                    inputManager.hideSoftInputFromWindow(messageInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                    faceButton.setBackgroundResource(R.drawable.key1);
                                    recordButton.setVisibility(View.INVISIBLE);
                                    voiceButton.setBackgroundResource(R.drawable.btnvoice1);
                                    messageInput.setVisibility(View.VISIBLE);
                                    // The rest of the switch runs in a task posted 100 ms later,
                                    // after the keyboard hide request has been issued.
                                    faceContainer.postDelayed(new ShowEmoTask1(this), 100);
                                }
                            }else{
                                faceShown  =1;
                                inputManager.hideSoftInputFromWindow(messageInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                faceButton.setBackgroundResource(R.drawable.key1);
                                recordButton.setVisibility(View.INVISIBLE);
                                voiceButton.setBackgroundResource(R.drawable.btnvoice1);
                                messageInput.setVisibility(View.VISIBLE);
                                faceContainer.postDelayed(new ShowEmoTask2(this), 100);
                            }
                        }else{//点击了功能
                            plusShown = 0;
                            inputManager.hideSoftInputFromWindow(messageInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
							faceButton.setBackgroundResource(R.drawable.key1);
							recordButton.setVisibility(View.INVISIBLE);
                            messageInput.setVisibility(View.VISIBLE);
                            faceContainer.postDelayed(new ShowEmoTask3(this), 100);
                        }

                    }else if(v.getId() == R.id.et_sendmessage){//点击了输入框
                        if(faceContainer.getVisibility()==View.VISIBLE){
                            faceContainer.setVisibility(View.GONE);
                        }

                        faceButton.setBackgroundResource(R.drawable.emo);
                        recordButton.setVisibility(View.INVISIBLE);
                        messageInput.setVisibility(View.VISIBLE);
                        voiceButton.setBackgroundResource(R.drawable.btnvoice1);

                    }else if(v.getId() == R.id.btn_plus){//点击了功能面板
                        // Rebuilds the pager with the menu grid on every plus tap. The face icon
                        // is reset because emoji input is no longer active.
                        buildItemPages();
                        buildDots();
                        setupPlusPager();
                        faceButton.setBackgroundResource(R.drawable.emo);
                        // Mirrors the face logic. Coming from emoji switches to the menu. A first
                        // tap, or a tap while the menu is hidden, opens it after hiding the
                        // keyboard. A tap while it is visible closes it and brings the keyboard
                        // back.
                        if(faceShown==0){//如果没有点击表情
                            if(plusShown==1){//功能点击过
                                if(faceContainer.getVisibility()==View.GONE){//面板已隐藏就打开
                                    plusShown = 1;
                                    recordButton.setVisibility(View.INVISIBLE);
                                    messageInput.setVisibility(View.VISIBLE);
                                    voiceButton.setBackgroundResource(R.drawable.btnvoice1);
                                    inputManager.hideSoftInputFromWindow(messageInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                    faceContainer.postDelayed(new ShowEmoTask4(this), 100);
                                }else{
                                    recordButton.setVisibility(View.INVISIBLE);
                                    messageInput.setVisibility(View.VISIBLE);
                                    voiceButton.setBackgroundResource(R.drawable.btnvoice1);
                                    messageInput.requestFocus();
                                    inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                    faceContainer.setVisibility(View.GONE);
                                }
                            }else{
                                plusShown = 1;
                                recordButton.setVisibility(View.INVISIBLE);
                                messageInput.setVisibility(View.VISIBLE);
                                voiceButton.setBackgroundResource(R.drawable.btnvoice1);
                                inputManager.hideSoftInputFromWindow(messageInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                faceContainer.postDelayed(new ShowEmoTask5(this), 100);
                            }

                        }else{//点击过表情
                            faceShown = 0;
                            inputManager.hideSoftInputFromWindow(messageInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            recordButton.setVisibility(View.INVISIBLE);
                            messageInput.setVisibility(View.VISIBLE);
                            voiceButton.setBackgroundResource(R.drawable.btnvoice1);
                            faceContainer.postDelayed(new ShowEmoTask6(this), 100);
                        }

                    }else if(v.getId() == R.id.btn_voice){//点击了语音面板
                        // voiceMode 0 switches to the record button and hides the text box,
                        // keyboard and panel. voiceMode 1 switches back to text and toggles the
                        // keyboard.
                        if(voiceMode==0){//点击了语音模式

                            recordButton.setVisibility(View.VISIBLE);
                            messageInput.setVisibility(View.GONE);
                            voiceButton.setBackgroundResource(R.drawable.key1);
                            faceButton.setBackgroundResource(R.drawable.emo);

                            inputManager.hideSoftInputFromWindow(messageInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);//输入软键盘隐藏
                            faceContainer.setVisibility(View.GONE);//隐藏功能面板

                            voiceMode = 1;
                        }else if(voiceMode==1){//点击了文本模式
                            recordButton.setVisibility(View.INVISIBLE);
                            messageInput.setVisibility(View.VISIBLE);
                            messageInput.requestFocus();
                            inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                            voiceButton.setBackgroundResource(R.drawable.btnvoice1);
                            faceButton.setBackgroundResource(R.drawable.emo);
                            voiceMode = 0;
                        }

                    }else if(v.getId() == R.id.btn_send){//点击了发送按钮
                        // Checked before anything else changes, so a send from within an open
                        // panel leaves sendPending false.
                        if(faceContainer.getVisibility() == View.GONE){
                            sendPending = true;
                        }
                        // Send and plus swap back even when the text is blank, and the box is
                        // cleared in both cases.
                        plusButton.setVisibility(View.VISIBLE);
                        sendButton.setVisibility(View.INVISIBLE);

                        String msg = messageInput.getText().toString();
                        // All-whitespace text shows an error toast instead of sending. Otherwise
                        // the untrimmed text goes to the current chat id with fixed style values.
                        if(msg.trim().length()!=0){

                            ConfigEvent textMessage = new ConfigEvent();
                            textMessage.content = msg;
                            textMessage.fontSize = 12;
                            textMessage.color = "0x000000";
                            textMessage.bold = false;
                            textMessage.italic = false;
                            textMessage.underline = false;
                            MessageSender.getInstance().sendMessage(
                                    ChatControllerImpl.getInstance().getCurrentChatId(), textMessage);
                        }else{
							Toast.makeText(context,context.getResources().getString(R.string.xn_toast_errorinput), Toast.LENGTH_SHORT).show();
                        }
						messageInput.setText("");
                    }

                }
            	
            }

        }
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item comes from faceAdapters at currentPage, so currentPage has to track the visible
		// emoji page; pager page i shows entry i-1.
		final EmojiItem emojiBean = (EmojiItem) ((FaceListAdapter)faceAdapters.get(currentPage)).getItem(position);
		// The delete item removes a whole bracketed code when the trimmed text ends with ']' right
		// before the cursor. For example, with 'a[x] ' and the cursor at 5, trimming gives 'a[x]'
		// and substring(3) is ']'. The range from the last '[' at 1 to 5 is deleted, removing '[x]
		// ' in one step. In every other case it deletes the one character before the cursor, and
		// nothing at position 0.
		if (emojiBean.getResId() == R.drawable.face_del_icon) {
			int selectionStart = messageInput.getSelectionStart();
			String text = messageInput.getText().toString().trim();
			if (selectionStart > 0) {
				if (selectionStart >= 2 && selectionStart - 2 < text.length() && "]".equals(text.substring(selectionStart - 2))) {
					int lastIndexOf = text.lastIndexOf("[");
					messageInput.getText().delete(lastIndexOf,selectionStart);
					return;
				} else {
					messageInput.getText().delete(selectionStart - 1,selectionStart);
				}
			}
		}

		// Appends an emoji span and then a space at the end of the box, not at the cursor. That
		// trailing space is why the delete branch trims before checking for ']'.
		if (!TextUtils.isEmpty(emojiBean.getText())) {
			SpannableString spannableString = EmojiManager.getInstance().getEmojiSpan(this.getContext(),
					emojiBean.getResId(), emojiBean.getText());
			messageInput.append(spannableString);
			messageInput.append(" ");
		}
	}
}
