/*
 * Shows the status screen for a POS application, picking a waiting or a failed layout from the
 * "type" extra. In the failed case it asks the server for the audit failure note on an IO thread
 * and writes it into the page on the main thread. Its button opens PosUSettleActivity with the
 * message it was started with. onCreate must run initBasicData before requestData, because
 * requestData reads type and needs the failed layout's textView2 to exist.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ct.incrementadapter.NoDoubleClickListener;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;

import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PosUStateActivity extends AppCompatActivity {

    /**
     * Values for the "type" extra. Only 0 picks the waiting layout; every other value picks the
     * failed layout, but only 1 also loads the note.
     */
    public static final int Pos_U_Wait = 0;
    public static final int Pos_U_Fail = 1;

    private int type = 0;
    /**
     * Message from the caller, passed on unchanged to PosUSettleActivity; null if the caller sent
     * none.
     */
    private String mess = null;

    /**
     * Packs type and mess as extras under the keys that initBasicData reads back.
     */
    public static void actionStart(Context from, int type, String mess){
        Intent intent = new Intent(from, PosUStateActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("mess", mess);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initBasicData();
        requestData();
    }

    private void initBasicData(){
        setTitle("POS管理");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null){
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // A missing extra defaults to 0, so the waiting layout is shown.
        type = getIntent().getIntExtra("type", 0);
        mess = getIntent().getStringExtra("mess");
        if (type == Pos_U_Wait){
            setContentView(R.layout.pos_u_tmp);
        }else {
            setContentView(R.layout.pos_u_fail);
            findViewById(R.id.show_next).setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View v) {
                    // The false flag is passed through to PosUSettleActivity as it stands.
                    PosUSettleActivity.actionStart(PosUStateActivity.this, mess, false);
                }
            });
        }
    }

    // In the failed state, load the audit failure note from the server
    private void requestData(){
        if (type == Pos_U_Fail){
            RequestHelper requestHelper = new RequestHelper(false, true, false,
                    new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
            requestHelper
                    .getRequestApi()
                    .requestMess(BaseApplication.getUser_id(), BaseApplication.getKey(), getString(R.string.slink_check_apply_info))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<TopBean>() {
                        @Override
                        public void onCompleted() {
                        }

                        // Errors cause no change on screen, so textView2 keeps the text from the
                        // layout.
                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onNext(TopBean topBean) {
                            int code = topBean.getCode();
                            // Code 1 means success; any other code shows the server's message as a
                            // short toast.
                            if (code == 1){
                                JSONObject respData = topBean.getResponse().optJSONObject("respData");
                                TextView textView = (TextView) findViewById(R.id.textView2);
                                // optString gives an empty string if the note key is missing.
                                textView.setText(respData.optString("audit_failure_note"));
                            }else {
                                Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home arrow enabled in initBasicData closes this screen; the event still goes on
            // to super.
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
