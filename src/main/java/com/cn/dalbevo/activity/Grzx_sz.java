/*
 * Settings screen with three actions: back, change password and logout. Change password opens
 * Grzx_xgmm and closes this screen. Logout deletes the stored login keys from the FILE
 * preferences, calls the static listener registered through setOnPersonal_Center, then opens Login
 * and finishes.
 */
package com.cn.dalbevo.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cn.dalbevo.fragment.Personal_Center;

public class Grzx_sz extends Activity {
    /**
     * Static, so it must be registered before logout is tapped; logout calls it without a null
     * check.
     */
    static Personal_Center.OnPersonal_Center onPersonalCenter;
    public static void setOnPersonal_Center(Personal_Center.OnPersonal_Center listener) {
        onPersonalCenter = listener;
    }
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.grzx_sz);
        initView();
    }

    private void initView() {
        ImageView fanhui = (ImageView) findViewById(R.id.grzs_sz_fh);
        LinearLayout sz_zhuxiao = (LinearLayout) findViewById(R.id.sz_zhuxiao);
        LinearLayout sz_xgmm = (LinearLayout) findViewById(R.id.sz_xgmm);

        fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sz_xgmm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Grzx_sz.this, Grzx_xgmm.class);
                startActivity(intent);
                // Finishing keeps settings out of the back stack behind the password screen.
                finish();
            }
        });
        sz_zhuxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sp = getSharedPreferences("FILE", MODE_PRIVATE);
                SharedPreferences.Editor spEdit = sp.edit();
                // Removes the same SID and UID that Grzx_spsc reads to build its session.
                spEdit.remove("INFO");
                spEdit.remove("NAME");
                spEdit.remove("PASSWORD");
                spEdit.remove("SID");
                spEdit.remove("UID");
                // commit writes synchronously, so the keys are gone before Login starts.
                spEdit.commit();
                // Notifies the registered listener only after the preferences are cleared.
                onPersonalCenter.setDJ();
                Intent intent = new Intent(Grzx_sz.this,Login.class);
                startActivity(intent);
                finish();
            }
        });

    }
}
