/*
 * Terms screen with a back icon and a dial icon. One onClick handles the screen's two icons and
 * the two buttons of the dial dialog. The dial icon builds an AlertDialog with a custom layout
 * showing a phone number. Its confirm button starts a direct call and dismisses the dialog, and
 * its cancel button only dismisses it.
 */
package com.cn.dalbevo.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

public class Grzx_tk extends Activity implements View.OnClickListener {
    /**
     * Assigned only in the dial-icon case; the confirm and cancel cases rely on that dialog having
     * been created first.
     */
    private AlertDialog isExit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.grzx_tk_item);
        ImageView grzs_tk_fh = (ImageView) findViewById(R.id.grzs_tk_fh);
        ImageView grzx_tk_bh = (ImageView) findViewById(R.id.grzx_tk_bh);
        grzs_tk_fh.setOnClickListener(this);
        grzx_tk_bh.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.grzs_tk_fh:
                finish();
                break;
            case R.id.grzx_tk_bh:
                isExit = new AlertDialog.Builder(this).create();
                // show() must precede setContentView, since AlertDialog installs its own content
                // when first shown and would replace a layout set earlier.
                isExit.show();
                Window window = isExit.getWindow();
                window.setContentView(R.layout.mall_dialog);
                TextView mall_dialog_bt = (TextView) window.findViewById(R.id.mall_dialog_bt);
                TextView mall_dialog_nr = (TextView) window.findViewById(R.id.mall_dialog_nr);
                TextView mall_dialog_qd = (TextView) window.findViewById(R.id.mall_dialog_qd);
                TextView mall_dialog_qx = (TextView) window.findViewById(R.id.mall_dialog_qx);
                mall_dialog_bt.setText("拨号");
                // The shown number and the tel URI below are separate literals, so a change must
                // update both.
                mall_dialog_nr.setText("400-000-0000");
                mall_dialog_qd.setText("呼叫");
                // The dialog's buttons use this same listener, so their clicks reach the cases
                // below.
                mall_dialog_qd.setOnClickListener(this);
                mall_dialog_qx.setOnClickListener(this);
                break;
            case R.id.mall_dialog_qd:
                Intent intent = new Intent();
                // ACTION_CALL dials without the dialer's confirmation step and requires the
                // CALL_PHONE permission.
                intent.setAction(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:4000000000"));
                startActivity(intent);
                // The dialog is dismissed after the call intent is sent.
                isExit.dismiss();
                break;
            case R.id.mall_dialog_qx:
                isExit.dismiss();
                break;
        }
    }
}
