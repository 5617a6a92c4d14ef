/*
 * Rating screen for a chat. It offers five satisfaction levels (1 to 5) and three solve codes (10,
 * 20, 30), each shown as an icon, a text and a clickable layout, plus a suggestion box and a
 * submit button. onCreate first copies the evaluation switch and hint from the current chat
 * session. It then binds views, draws the defaults 5 and 30, attaches listeners, and finally
 * applies the switch and hint. The listener classes receive this activity, which exposes to them
 * the package-visible satisfaction and solveStatus fields and the two update methods.
 */
package cn.xiaoneng.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.xiaoneng.R;
import cn.xiaoneng.core.ChatControllerImpl;
import cn.xiaoneng.core.ChatSession;

/**
 * 
 * Title: ValuationActivity.java
 * 
 * Description: 评价
 * 
 */
public class ValuationActivity extends Activity  {

	//评价视图
	public ImageView veryUnsatisfiedIcon;
	public ImageView unsatisfiedIcon;
	public ImageView normalIcon;
	public ImageView satisfiedIcon;
	public ImageView verySatisfiedIcon;
	
	//评价文本
	public TextView veryUnsatisfiedText;
	public TextView unsatisfiedText;
	public TextView normalText;
	public TextView satisfiedText;
	public TextView verySatisfiedText;
	
	//评价背景
	public RelativeLayout veryUnsatisfiedLayout;
	public RelativeLayout unsatisfiedLayout;
	public RelativeLayout normalLayout;
	public RelativeLayout satisfiedLayout;
	public RelativeLayout verySatisfiedLayout;
	
	//解决视图
	public ImageView solvedIcon;
	public ImageView solvingIcon;
	public ImageView unsolvedIcon;
	
	//解决文本
	private TextView solvedText;
	public TextView solvingText;
	private TextView unsolvedText;
	
	//解决背景
	public RelativeLayout solvedLayout;
	public RelativeLayout solvingLayout;
	public RelativeLayout unsolvedLayout;
	
	//上面评价，下面评价内容，整个评价区域
	public RelativeLayout topBarLayout;
	public RelativeLayout solveStatusLayout;
	public RelativeLayout valuationLayout;
	
	//评价输入建议，输入框
	public EditText suggestionInput;
	public Button submitButton;
	
	//虚拟键盘
	InputMethodManager inputMethodManager = null;
	
	//评价
	int satisfaction = 5;// 默认值
	/**
	 * Solve code for updateSolveViews: 30 selects the solved view, 20 solving and 10 unsolved.
	 * Starts at 30.
	 */
	int solveStatus = 30;
	
	//是否评价
	private int evaluationEnabled = 1;//1表示是，0表示否
	
	
	//建议提示语句
	private String suggestionHint = "建议...";
	
	/**
	 * Keeps the defaults when there is no controller or no current session. Otherwise it
	 * overwrites both the switch and the hint from the session, so whatever hint the session holds
	 * replaces the default.
	 */
	private void loadSavedEvaluation(){
		if(ChatControllerImpl.getInstance() != null)
		{	
			ChatSession session = ChatControllerImpl.getInstance().getCurrentSession();
			if(session != null){
				evaluationEnabled = session.valuationEnabled;
				suggestionHint = session.valuationHint;
			}
		}
	}
	
	/**
	 * Highlights exactly one of the five choices. The one matching level gets the pressed icon and
	 * visible colored text; the other four get the unpressed icon with their text gone. Level 4
	 * lights only satisfied, and a level outside 1 to 5 leaves all five unpressed.
	 */
	final void updateSatisfactionViews(int level){
		int color = getResources().getColor(R.color.xn_valuation_text);
		if (level == 5){
			verySatisfiedIcon.setImageResource(R.drawable.verysatisfied_pressed);
			verySatisfiedText.setVisibility(View.VISIBLE);
			verySatisfiedText.setTextColor(color);
		} else {
			verySatisfiedIcon.setImageResource(R.drawable.verysatisfied_unpressed);
			verySatisfiedText.setVisibility(View.GONE);
		}
		
		if(level == 4){
			satisfiedIcon.setImageResource(R.drawable.satisfied_pressed);
			satisfiedText.setVisibility(View.VISIBLE);
			satisfiedText.setTextColor(color);
		} else {
			satisfiedIcon.setImageResource(R.drawable.satisfied_unpressed);
			satisfiedText.setVisibility(View.GONE);
		}
		
		if(level == 3){
			normalIcon.setImageResource(R.drawable.normal_pressed);
			normalText.setVisibility(View.VISIBLE);
			normalText.setTextColor(color);
		} else {
			normalIcon.setImageResource(R.drawable.normal_unpressed);
			normalText.setVisibility(View.GONE);
		}
		
		if(level == 2){
			unsatisfiedIcon.setImageResource(R.drawable.unsatisfied_pressed);
			unsatisfiedText.setVisibility(View.VISIBLE);
			unsatisfiedText.setTextColor(color);
		} else {
			unsatisfiedIcon.setImageResource(R.drawable.unsatisfied_unpressed);
			unsatisfiedText.setVisibility(View.GONE);
		}
		
		if(level == 1){
			veryUnsatisfiedIcon.setImageResource(R.drawable.veryunsatisfied_pressed);
			veryUnsatisfiedText.setVisibility(View.VISIBLE);
			veryUnsatisfiedText.setTextColor(color);
		} else {
			veryUnsatisfiedIcon.setImageResource(R.drawable.veryunsatisfied_unpressed);
			veryUnsatisfiedText.setVisibility(View.GONE);
		}
	}
	
	/**
	 * With the switch at 0, the rating bar and the solve-status area are hidden, leaving only the
	 * suggestion box. Any other value keeps them. Needs bindViews to have run first.
	 */
	private void applyEvaluationSettings()
	{
		//是否显示评价
		if(evaluationEnabled == 0){
			topBarLayout.setVisibility(View.GONE);
			solveStatusLayout.setVisibility(View.GONE);
		}
		
		//建议提示语句
		suggestionInput.setHint(suggestionHint);
	}
	
	//更新解决
	final void updateSolveViews(int status)
	{
		// Uses the same one-of-three scheme as the satisfaction views, but the text stays visible
		// and only its color changes: the selected option gets the solve color and the others
		// gray. For example, 20 marks solving, and any value other than 10, 20 or 30 grays all
		// three.
		int color = getResources().getColor(R.color.xn_valuationsolve_text);
		if (status == 30){
			solvedIcon.setImageResource(R.drawable.btn_pressed);
			solvedText.setTextColor(color);
		} else {
			solvedIcon.setImageResource(R.drawable.btn_unpressed);
			solvedText.setTextColor(getResources().getColor(R.color.xn_gray));
		}
		
		if(status == 20){
			solvingIcon.setImageResource(R.drawable.btn_pressed);
			solvingText.setTextColor(color);
		} else {
			solvingIcon.setImageResource(R.drawable.btn_unpressed);
			solvingText.setTextColor(getResources().getColor(R.color.xn_gray));
		}
		
		if(status == 10){
			unsolvedIcon.setImageResource(R.drawable.btn_pressed);
			unsolvedText.setTextColor(color);
		} else {
			unsolvedIcon.setImageResource(R.drawable.btn_unpressed);
			unsolvedText.setTextColor(getResources().getColor(R.color.xn_gray));
		}
	}
	
	/**
	 * Binds every view by id, then draws the default selections and attaches listeners. It must
	 * run after setContentView and before applyEvaluationSettings, which reads topBarLayout,
	 * solveStatusLayout and suggestionInput.
	 */
	private void bindViews()
	{
		//文本
		veryUnsatisfiedText = (TextView)findViewById(R.id.tv_veryunsatisfied);
		unsatisfiedText = (TextView)findViewById(R.id.tv_unsatisfied);
		normalText = (TextView)findViewById(R.id.tv_normal);
		satisfiedText = (TextView)findViewById(R.id.tv_satisfied);
		verySatisfiedText = (TextView)findViewById(R.id.tv_verysatisfied);
		
		solvingText = (TextView)findViewById(R.id.tv_solving);
		unsolvedText = (TextView)findViewById(R.id.tv_unsolved);
		solvedText = (TextView)findViewById(R.id.tv_solved);
		
		//视图
		veryUnsatisfiedIcon = (ImageView)findViewById(R.id.iv_veryunsatisfied);
		unsatisfiedIcon = (ImageView)findViewById(R.id.iv_unsatisfied);
		normalIcon = (ImageView)findViewById(R.id.iv_normal);
		satisfiedIcon = (ImageView)findViewById(R.id.iv_satisfied);
		verySatisfiedIcon = (ImageView)findViewById(R.id.iv_verysatisfied);
		
		solvingIcon = (ImageView)findViewById(R.id.iv_solving);
		unsolvedIcon = (ImageView)findViewById(R.id.iv_unsolved);
		solvedIcon = (ImageView)findViewById(R.id.iv_solved);
		
		//背景
		veryUnsatisfiedLayout = (RelativeLayout)findViewById(R.id.rl_veryunsatisfied);
		unsatisfiedLayout = (RelativeLayout)findViewById(R.id.rl_unsatisfied);
		normalLayout = (RelativeLayout)findViewById(R.id.rl_normal);
		satisfiedLayout = (RelativeLayout)findViewById(R.id.rl_satisfied);
		verySatisfiedLayout = (RelativeLayout)findViewById(R.id.rl_verysatisfied);
		
		topBarLayout = (RelativeLayout)findViewById(R.id.rl_top2);
		solveStatusLayout = (RelativeLayout)findViewById(R.id.rl_solvestatus);
		solvingLayout = (RelativeLayout)findViewById(R.id.rl_solving);
		unsolvedLayout=(RelativeLayout)findViewById(R.id.rl_unsolved);
		solvedLayout=(RelativeLayout)findViewById(R.id.rl_solved);
		valuationLayout = (RelativeLayout)findViewById(R.id.rl_valuation);
		
		suggestionInput =(EditText)findViewById(R.id.sdk_support2);
		submitButton = (Button)findViewById(R.id.valuation_submit);
		
		// Kept in a package-visible field; the touch listener attached next receives this
		// activity.
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); // 键盘服务
		valuationLayout.setOnTouchListener(new ValuationTouchListener(this));
				
		// Draws the starting selections from the field defaults 5 and 30, so the screen opens with
		// very satisfied and solved chosen.
		updateSatisfactionViews(satisfaction);
		updateSolveViews(solveStatus);
				
		//评价的点击事件
		bindClickListeners();
	}
	
	/**
	 * Each of the five rating layouts and the three solve layouts gets its own listener class. The
	 * whole layout is the click target, not just the icon.
	 */
	private void bindClickListeners(){
		verySatisfiedLayout.setOnClickListener(new ValuationScoreFiveListener(this));
		satisfiedLayout.setOnClickListener(new ValuationScoreFourListener(this));
		normalLayout.setOnClickListener(new ValuationScoreThreeListener(this));
		unsatisfiedLayout.setOnClickListener(new ValuationScoreTwoListener(this));
		veryUnsatisfiedLayout.setOnClickListener(new ValuationScoreOneListener(this));
		
		solvedLayout.setOnClickListener(new ValuationSolvedListener(this));
		solvingLayout.setOnClickListener(new ValuationSolvingListener(this));
		unsolvedLayout.setOnClickListener(new ValuationUnsolvedListener(this));
		
		submitButton.setOnClickListener(new ValuationSubmitListener(this));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xn_activity_valuationpage2);
		// Must come before applyEvaluationSettings, which uses the loaded switch and hint.
		loadSavedEvaluation();
		
		//初始化视图，绑定点击监听器，更新评价和结果
		bindViews();
		applyEvaluationSettings();
	}
	
}
