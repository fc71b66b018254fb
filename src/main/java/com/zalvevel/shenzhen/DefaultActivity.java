/*
 * Main screen where a ViewPager holds five fragment pages and a row of five text tabs selects them
 * by index. Tapping a tab moves the pager. Any page change, whether by tap or swipe, fires the
 * listener that recolours the tabs. The pages array and the tabs array must therefore stay in the
 * same order. The privacy dialog helper runs after this setup.
 */
package com.zalvevel.shenzhen;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * 启动页：底部五个标签切换 main_vp 中的五个页面（职位、人才、搜索、消息、我的）
 */
public class DefaultActivity extends AppCompatActivity {

    private TextView[] tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default);

        // 页面顺序：JobFragment 的搜索框切换到下标 2（搜索）
        Fragment[] pages = {new JobFragment(), new BusinessFragment(), new JobSearchFragment(),
                new MessageFragment(), new MineFragment()};
        ViewPager vp = findViewById(R.id.main_vp);
        // With this behaviour only the visible page is resumed. Pages come straight from the
        // array, so each position always maps to the same fragment instance.
        vp.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }
        });

        // 底部标签
        tabs = new TextView[]{findViewById(R.id.tab_job), findViewById(R.id.tab_business),
                findViewById(R.id.tab_search), findViewById(R.id.tab_message), findViewById(R.id.tab_mine)};
        for (int i = 0; i < tabs.length; i++) {
            // The lambda needs an effectively final copy of the loop counter.
            int index = i;
            tabs[i].setOnClickListener(v -> vp.setCurrentItem(index));
        }
        // 页面切换时高亮当前标签
        vp.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                highlightTab(position);
            }
        });
        // The listener fires only on changes, so the starting page 0 is highlighted here by hand.
        highlightTab(0);

        // 首次启动显示隐私政策弹窗
        new PrivacyPolicyHelper(this).showPrivacyDialog();
    }

    private void highlightTab(int position) {
        for (int i = 0; i < tabs.length; i++) {
            // The selected tab turns orange and every other tab turns grey.
            tabs[i].setTextColor(i == position ? Color.parseColor("#FF6600") : Color.parseColor("#666666"));
        }
    }
}
