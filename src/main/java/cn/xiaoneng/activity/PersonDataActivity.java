/*
 * Fills the profile screen once in onCreate from GlobalParams.loginUser and from the customer info
 * saved in preferences under "currentuserinfo". Nothing refreshes it later, so a status change
 * shows on the next opening.
 */
package cn.xiaoneng.activity;

import android.os.Bundle;
import android.widget.TextView;

import cn.xiaoneng.R;
import cn.xiaoneng.model.LoginUser;
import cn.xiaoneng.model.entity.CustomerUser;
import cn.xiaoneng.util2.GlobalParams;
import cn.xiaoneng.util2.PrefsStore;

/**
 * 个人资料：当前登录客服的昵称、用户名、用户ID、企业账号和状态
 */
public class PersonDataActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_persondata);

        findViewById(R.id.persondata_back).setOnClickListener(new PersonDataFinishListener(this));

        // loginUser must be set, as its fields are read below without a null check.
        LoginUser user = GlobalParams.loginUser;
        // 昵称来自登录成功时保存的客服信息
        CustomerUser customerUser = LoginUser.parseCustomerUser(new PrefsStore(context, GlobalParams.storeName).getString("currentuserinfo"));
        // The nickname stays unset when parseCustomerUser returns null.
        if (customerUser != null) {
            ((TextView) findViewById(R.id.persondata_nickname)).setText(customerUser.getCustomerName());
        }
        // pureUserId为用户名，siteKey为完整用户ID，siteId为企业账号
        ((TextView) findViewById(R.id.persondata_username)).setText(user.pureUserId);
        ((TextView) findViewById(R.id.persondata_userid)).setText(user.siteKey);
        ((TextView) findViewById(R.id.persondata_siteid)).setText(user.siteId);

        // 状态：1在线，3忙碌，4离线
        int status = R.string.xn_status_online;
        // Any other status value, 1 included, keeps the online text.
        if (user.status == 3) {
            status = R.string.xn_status_busy;
        } else if (user.status == 4) {
            status = R.string.xn_status_offline;
        }
        ((TextView) findViewById(R.id.persondata_status)).setText(status);
    }
}
