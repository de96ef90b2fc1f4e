/*
 * Fixes the start-up order for its screens: the layout id is taken and set, then initViews,
 * initData and initListener run in turn. Views therefore exist before data fills them, and
 * listeners are attached last.
 */
package projectdemo.smsf.com.projecttemplate.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initViews(savedInstanceState);
        initData();
        initListener();
    }

    // Subclasses set the status bar here, before the layout is set.
    public abstract int getLayoutId();

    protected abstract void initViews(Bundle savedInstanceState);

    protected abstract void initData();

    protected abstract void initListener();
}
