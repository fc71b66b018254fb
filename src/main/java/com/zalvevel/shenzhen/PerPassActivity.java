/*
 * Job seeker password change that reuses the company password screen and changes only the endpoint
 * and the login page.
 */
package com.zalvevel.shenzhen;

// 个人修改密码：与 ComPassActivity 相同的页面，只换接口和登录页
public class PerPassActivity extends ComPassActivity {

    @Override
    protected String serverUrl() {
        return HttpUtil.SERVER + "gdjobapi/perpass.asp";
    }

    @Override
    protected Class<?> loginActivity() {
        return PerLoginActivity.class;
    }
}
