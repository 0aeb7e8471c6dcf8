/*
 * Help hub screen that sends each tapped entry to one of four targets. The four preset questions
 * open a detail screen, the phone entry opens a dial confirmation, the online entry opens the
 * Unicorn service when it is available, and the topic entries open a web help page through
 * H5Utils. Clicks are wired by the @OnClick annotation, which lists every handled view id, so a
 * new entry needs both its id there and a case in the switch.
 */
package com.project.dlcat.personal;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.project.dlcat.R;
import com.project.dlcat.base.BaseActivity;
import com.project.dlcat.main.ManagerFragment;
import com.project.dlcat.utils.H5Utils;
import com.project.dlcat.utils.view.OnClick;
import com.project.dlcat.widget.AlertDialog;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.Unicorn;

public class HelpCenterActivity extends BaseActivity {


    @Override
    public int getContentView() {
        return R.layout.activity_help_center;
    }

    @Override
    public void initActivity(Bundle savedInstanceState) {
        setTitle("帮助中心");
    }

    @OnClick({R.id.question_one, R.id.question_two, R.id.question_three, R.id.question_four,
            R.id.people_service, R.id.online_service, R.id.account_question, R.id.recharge_question,
            R.id.widthdraw_question, R.id.pkg_question, R.id.invest_question, R.id.bank_question})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.question_one:
            case R.id.question_two:
            case R.id.question_three:
            case R.id.question_four:
                // The question text is taken from the tapped view and the answer from its tag.
                // Each of these four views must therefore be a TextView with a non-null tag set in
                // the layout, or the cast or the toString call throws.
                Intent intent = new Intent(HelpCenterActivity.this, HelpDetailActivity.class);
                intent.putExtra("questionName", ((TextView) view).getText().toString());
                intent.putExtra("questionDetail", view.getTag().toString());
                startActivity(intent);
                break;
            case R.id.people_service:
                showCallDialog();
                break;
            case R.id.online_service:
                // When the service is not available, the tap does nothing and shows the user no
                // message.
                if (Unicorn.isServiceAvailable()) {
                    // The consult source gives ManagerFragment's simple name as its origin,
                    // together with a fixed category label and a fixed info string.
                    ConsultSource source = new ConsultSource(ManagerFragment.class.getSimpleName(),
                            "理财", "custom information string");
                    Unicorn.openServiceActivity(HelpCenterActivity.this, getString(R.string.app_name), source);
                }
                break;
            case R.id.account_question:
                // Each help page is passed to H5Utils.jumpUrl as a path rather than a full
                // address.
                H5Utils.jumpUrl(this, "/help/accountHelp.html");
                break;
            case R.id.recharge_question:
                H5Utils.jumpUrl(this, "/help/rechargeHelp.html");
                break;
            case R.id.widthdraw_question:
                H5Utils.jumpUrl(this, "/help/WithDrawHelp.html");
                break;
            case R.id.pkg_question:
                H5Utils.jumpUrl(this, "/help/redPocketHelp.html");
                break;
            case R.id.invest_question:
                H5Utils.jumpUrl(this, "/help/investHelp.html");
                break;
            case R.id.bank_question:
                H5Utils.jumpUrl(this, "/help/bankManager.html");
                break;


        }
    }

    private void showCallDialog() {
        AlertDialog dialog = new AlertDialog(HelpCenterActivity.this).builder();

        dialog.setMsg("是否拨打客服热线？\n服务时间：9:00-17:30");


        // Both buttons are given empty labels, so the text they show is decided by the AlertDialog
        // widget.
        dialog.setPositiveButton("", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in. No call permission
                // is needed, and the user still has to press call.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + getString(R.string.service_phone)));
                startActivity(intent);
            }
        });
        // The negative button's handler is empty, so a tap adds nothing beyond what the dialog
        // itself does.
        dialog.setNegativeButton("", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        dialog.show();

    }

}
