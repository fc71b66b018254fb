/*
 * Uploads a business licence image by reusing the photo upload screen with a different endpoint,
 * title and login page.
 */
package com.zalvevel.shenzhen;

// 上传营业执照：与 PerPicActivity 相同的选图上传，只换接口、标题和登录页
public class ComLicenceActivity extends PerPicActivity {

    @Override
    protected String uploadUrl() {
        return HttpUtil.SERVER + "gdjobapi/comlicence.asp";
    }

    @Override
    protected String title() {
        return "上传营业执照";
    }

    @Override
    protected Class<?> loginActivity() {
        return ComLoginActivity.class;
    }
}
