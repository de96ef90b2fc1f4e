/*
 * Hosts two pages, HomeFragment and MyFragment, in a ViewPager with two text tabs kept in step
 * both ways: a tab tap sets the page, and a page change recolors the tabs. BaseActivity calls
 * getLayoutId, initViews, initData and initListener in that order, so the views exist before the
 * adapter and the listeners use them.
 */
package projectdemo.smsf.com.projecttemplate;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import projectdemo.smsf.com.projecttemplate.base.BaseActivity;
import projectdemo.smsf.com.projecttemplate.ui.fragment.HomeFragment;
import projectdemo.smsf.com.projecttemplate.ui.fragment.MyFragment;
import projectdemo.smsf.com.projecttemplate.utils.StatusBarUtil;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    private ViewPager viewPager;
    private TextView tab_home;
    private TextView tab_my;
    /**
     * Created once per activity instance; the adapter hands out these same objects by position.
     */
    private final Fragment[] fragments = {new HomeFragment(), new MyFragment()};

    @Override
    public int getLayoutId() {
        StatusBarUtil.transparencyBar(this);
        StatusBarUtil.StatusBarLightMode(this);
        return R.layout.activity_main;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        viewPager = findViewById(R.id.view_pager);
        tab_home = findViewById(R.id.tab_home);
        tab_my = findViewById(R.id.tab_my);
    }

    @Override
    protected void initData() {
        // The old constructor keeps BEHAVIOR_SET_USER_VISIBLE_HINT: MyFragment loads in setUserVisibleHint.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }
        });
        // Colors the tabs for page 0 at start, because the page listener is only added later in
        // initListener.
        selectTab(0);
    }

    @Override
    protected void initListener() {
        tab_home.setOnClickListener(this);
        tab_my.setOnClickListener(this);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Any clicked view other than tab_my selects page 0.
        viewPager.setCurrentItem(v.getId() == R.id.tab_my ? 1 : 0);
    }

    private void selectTab(int position) {
        // The active tab is drawn in the accent color and the other in gray.
        tab_home.setTextColor(position == 0 ? Color.parseColor("#FF5A8C") : Color.parseColor("#888888"));
        tab_my.setTextColor(position == 1 ? Color.parseColor("#FF5A8C") : Color.parseColor("#888888"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Fragment.startActivityForResult results are routed by super; those the fragments started through the activity are passed on.
        super.onActivityResult(requestCode, resultCode, data);
        // A nonzero upper 16 bits marks a request started from a fragment, which super has already
        // delivered. A plain code such as 100 gives 100 >> 16 = 0 and goes to every attached
        // fragment, so each fragment must check the code itself.
        if ((requestCode >> 16) == 0) {
            for (Fragment f : getSupportFragmentManager().getFragments()) {
                f.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
