/*
 * Hosts the four bottom-tab screens and runs the startup sequence: a permission check, a success
 * broadcast, starting location, and an agreement dialog shown only on first run. A tab tap reaches
 * onNavigationItemSelected, which creates that tab's fragment on first use, adds it to the fl_main
 * container once, then shows it and hides every other fragment the manager holds. initData asks
 * for coarse location and internet access. Once both are held, either at once or later through the
 * EasyPermissions callbacks, afterSetPermission runs. The back key is intercepted so that leaving
 * needs a second press within two seconds.
 */
package com.zenrofen.carrental;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zenrofen.carrental.activity.WebPageActivity;
import com.zenrofen.carrental.base.BaseAppCompatActivity;
import com.zenrofen.carrental.fragment.DiscoverFragment;
import com.zenrofen.carrental.fragment.HomeFragment;
import com.zenrofen.carrental.fragment.MeFragment;
import com.zenrofen.carrental.fragment.ServiceFragment;
import com.zenrofen.carrental.util.BroadcastHandler;
import com.zenrofen.carrental.util.PreferenceManager;
import com.zenrofen.carrental.util.ZenrofenDatas;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class MainActivity extends BaseAppCompatActivity implements BottomNavigationView.OnNavigationItemSelectedListener, EasyPermissions.PermissionCallbacks{
    /**
     * Set up in onCreate; its selection events drive fragment switching, with this activity as the
     * listener.
     */
    private BottomNavigationView tabBar_home;

    /**
     * Each tab fragment is created on first selection and kept in its field, so later selections
     * reuse the same instance.
     */
    private HomeFragment homeFragment;
    private ServiceFragment serviceFragment;
    private DiscoverFragment discoverFragment;
    private MeFragment meFragment;
    /**
     * Time in ms of the last back press that showed the exit toast; read and updated only in
     * onKeyDown.
     */
    private long lastBackPressTime = 0;

    /**
     * Request code passed to EasyPermissions; both permission callbacks ignore results that carry
     * any other code.
     */
    private  static final  int _RequestCode_Permission = 10001;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tabBar_home = findViewById(R.id.bottom_tabBar);
        tabBar_home.setOnNavigationItemSelectedListener(this);
        // Selecting the home item through the view calls the listener registered on the line
        // above, so the home fragment is created and shown at startup; the listener has to be set
        // first for this selection to reach it.
        tabBar_home.setSelectedItemId(R.id.tab_home);

        //设置状态栏
        setStatusBar();
    }

    @Override
    protected void initData() {
        super.initData();

        // If both permissions are already held, afterSetPermission runs right away through this
        // Runnable; otherwise the system request is made and the same method runs later from
        // onPermissionsGranted.
        checkPermission(new Runnable() {
            @Override
            public void run() {
                afterSetPermission();
            }
        });
    }

    /**
     * Broadcasts the permission success and starts the location first. The agreement dialog
     * appears only while PreferenceManager still reports a first run.
     */
    private void afterSetPermission() {
        BroadcastHandler.sendNotify("com.zenrofen.type.Permission", "success", null);
        ZenrofenDatas.Location();

        //显示用户协议
        if(PreferenceManager.isFirstTimes()) {
            showUserRules();
        }

    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_main;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Every case takes the same steps: create the fragment on first use, add it if the manager
        // does not have it yet, then show it and hide the rest. Returning true marks the tapped
        // item as selected; an id with no case changes no fragment but is still accepted.
        switch (menuItem.getItemId()){
            case R.id.tab_home:
                if(homeFragment == null){
                    homeFragment = new HomeFragment();
                }

                addFragment(homeFragment);
                showFragment(homeFragment);

                break;
            case R.id.tab_service:
                if(serviceFragment == null){
                    serviceFragment = new ServiceFragment();
                }

                addFragment(serviceFragment);
                showFragment(serviceFragment);
                break;
            case R.id.tab_discover:
                if(discoverFragment == null){
                    discoverFragment = new DiscoverFragment();
                }

                addFragment(discoverFragment);
                showFragment(discoverFragment);
                break;
            case R.id.tab_me:
                if(meFragment == null){
                    meFragment = new MeFragment();
                }

                addFragment(meFragment);
                showFragment(meFragment);
                break;
        }
        return true;
    }

    protected void setStatusBar() {
        // On Lollipop and above, content is laid out behind a transparent status bar; on KitKat,
        // the translucent-status flag is set on the window attributes instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
            localLayoutParams.flags = localLayoutParams.flags | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }

        //浅色状态栏，深色图标
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // setSystemUiVisibility replaces the whole flag set, so on M and above the
            // LAYOUT_STABLE flag set earlier is dropped, leaving the light status bar (dark icons)
            // plus full-screen layout.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    private void addFragment(Fragment fragment) {
        // The isAdded guard keeps a repeated tab tap from adding the same fragment twice; commit
        // is asynchronous, so the add takes effect later on the main thread.
        if (!fragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_main, fragment).commit();
        }
    }

    private void showFragment(Fragment fragment) {
        // Tapping the tab whose fragment is already visible does nothing.
        if (fragment.isVisible()) {
            return;
        }

        // Walks every fragment the manager holds and commits one transaction per fragment: show
        // for the target, hide for each other one. For example, switching from home to me shows me
        // and hides home, plus service and discover if they were ever added.
        for (int i = 0; i < getSupportFragmentManager().getFragments().size(); i++) {
            Fragment tempFragment = getSupportFragmentManager().getFragments().get(i);
            if (tempFragment == fragment) {
                getSupportFragmentManager().beginTransaction().show(tempFragment).commit();
            } else {
                getSupportFragmentManager().beginTransaction().hide(tempFragment).commit();
            }
        }
    }


    /**
     * The Runnable is run only on the already-granted path; when a request is needed it is not
     * kept, and onPermissionsGranted calls afterSetPermission directly instead.
     */
    public void checkPermission(Runnable onGranted) {
        String[] permissions = {
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.INTERNET
        };

        if (EasyPermissions.hasPermissions(this, permissions)) {
            onGranted.run();
        } else {
            // The rationale text asks the user to grant the needed permissions in the settings
            // that follow.
            EasyPermissions.requestPermissions(this, "青禾租车需要使用部分必要的权限，请您在后面的设置中授权同意", _RequestCode_Permission, permissions);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The base activity forwards the result to EasyPermissions, which dispatches it to
        // onPermissionsGranted or onPermissionsDenied.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Runs the same post-permission step as the already-granted path in initData.
        if (requestCode == _RequestCode_Permission) {
            afterSetPermission();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A plain refusal leaves the activity open without running the post-permission step; only
        // a permanent refusal ("don't ask again") closes it.
        if (requestCode == _RequestCode_Permission && EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Exit needs two back presses within 2000 ms. For example, presses at 0 and 1500 ms
            // finish the activity, while presses at 0 and 2500 ms only show the toast again.
            // Because lastBackPressTime starts at 0, the first press always shows the toast.
            if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                finish();
            }
            // Returning true consumes the back key, so the default back handling never runs; other
            // keys go to the superclass.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows the agreement in a dialog whose linked phrase opens a web page, and records acceptance
     * so the dialog is not shown again.
     */
    public void showUserRules(){

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        View view = LayoutInflater.from(this).inflate(R.layout.activity_user_rules, null);

        //填充内容控件
        String userRules = getResources().getString(R.string.user_rules);
        String urlText = getResources().getString(R.string.user_rules_urltext); //用户协议
        // The link text must occur inside the rules string, because its start and end bound all
        // three spans; if it is absent, indexOf gives -1 and setSpan rejects the range.
        int first = userRules.indexOf(urlText);
        int end = first + urlText.length();

        SpannableString ssurl = new SpannableString(userRules);
        ssurl.setSpan(new ForegroundColorSpan(Color.parseColor("#009ad6")), first, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE); //设置字体颜色
        ssurl.setSpan(new BackgroundColorSpan(Color.parseColor("#FFFFFF")), first, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE); //设置字体背景色


        TextView tvText = view.findViewById(R.id.tv_text);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(MainActivity.this, WebPageActivity.class);
                intent.putExtra("title", "用户协议及隐私政策");
                intent.putExtra("url", "http://wx.carrental.example/index.php?m=zuche&f=privacy&publick=tyapp");
                startActivity(intent);
            }
        };
        // Colour, background and clickability all cover the same range.
        ssurl.setSpan(clickableSpan, first, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); //设置字体可点击

        tvText.setText(ssurl);
        // Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpan.
        tvText.setMovementMethod(LinkMovementMethod.getInstance());



        dialog.setView(view);
        dialog.setNegativeButton("不同意", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Refusing closes the activity without touching the first-run flag, so the dialog
                // appears again on the next start.
                finish();
            }
        });
        dialog.setPositiveButton("同意", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only acceptance clears the flag. The dialog is cancelable by default, so
                // dismissing it with back or an outside tap also leaves the flag set, and the
                // dialog returns next time.
                PreferenceManager.setFirstTimes(false);
            }
        });
        dialog.show();
    }

}
