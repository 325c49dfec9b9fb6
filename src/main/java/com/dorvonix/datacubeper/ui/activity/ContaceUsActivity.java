/*
 * Shows a sectioned list of customer-service contacts fetched from the server and acts on
 * whichever entry the user taps. requestData turns the JSON reply into one TopBean per contact
 * kind that is present, labelled with a fixed title string. onNext appends those sections to
 * contaceLists and refreshes the adapter, whose callbacks all read contaceLists by section and
 * row. Each section's title string picks its header icon, its row layout and its tap action: open
 * the dialer, open a QQ chat, or show a dialog with the WeChat image loaded through Picasso. That
 * dialog hands the loaded image to its share and save buttons through the shareBitmap field.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.ct.incrementadapter.IncrementAdapter;
import com.ct.incrementadapter.IncrementHolder;
import com.ct.incrementadapter.IndexPath;
import com.ct.incrementadapter.NoDoubleClickListener;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.ProxyBean;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.request.CommonConverterFactory;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.RequestJsonInterface;
import com.dorvonix.datacubeper.utils.SizeUtil;
import com.dorvonix.datacubeper.utils.StateUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ContaceUsActivity extends AppCompatActivity {
    /**
     * Each element is one section: its message is the section title and its data are the rows.
     * Empty until requestData's onNext appends the parsed sections.
     */
    private List<TopBean<ProxyBean>> contaceLists = new ArrayList<>();
    private IncrementAdapter incrementAdapter;
    /**
     * Loading indicator, hidden once the request either delivers a result or fails.
     */
    private View loadView;
    /**
     * Image of the WeChat dialog that is open now. It is reset to null each time the dialog opens
     * and set only when Picasso delivers, so share and save do nothing until loading finishes.
     */
    private Bitmap shareBitmap;
    /** Picasso holds its Target weakly; this keeps the WeChat image's one alive while it loads. */
    private Target wxTarget;

    /**
     * Starts this screen with no extras; everything it shows comes from the request.
     */
    public static void actionStart(Context context) {
        context.startActivity(new Intent(context, ContaceUsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contace_us);

        // Sets up the action bar, list and adapter; the list stays empty until requestData's reply
        // fills contaceLists.
        initBasicData();

        requestData();
    }

    private void initBasicData() {
        setTitle("联系客服");

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        loadView = findViewById( R.id.show_load );

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.show_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter pulls all counts, layouts and contents from contaceLists through these
        // callbacks, so it has to be notified after contaceLists changes.
        incrementAdapter = new IncrementAdapter(new IncrementAdapter.IncrementItem() {
            @Override
            public Integer numberOfItemInSection(Integer section) {
                return contaceLists.get(section).getData().size();
            }

            @Override
            public Integer itemLayoutForIndexPath(IndexPath indexPath) {
                ProxyBean proxyBean = contaceLists.get(indexPath.getSection()).getData().get(indexPath.getRow());
                // Only the WeChat section uses its own row layout, and the other sections share
                // one. The title must match the string set in requestData exactly, colon included.
                if (contaceLists.get(indexPath.getSection()).getMessage().equals("微信客服：")) {
                    return R.layout.contact_wx_recycler_item;
                } else {
                    return R.layout.contace_us_recycler_item;
                }
            }

            @Override
            public void willDisplayItem(IndexPath indexPath, IncrementHolder holder) {
                ProxyBean proxyBean = contaceLists.get(indexPath.getSection()).getData().get(indexPath.getRow());
                // An empty title shows as "-", and a full-width colon is always appended.
                holder.setText(R.id.show_title, (TextUtils.isEmpty(proxyBean.getTitle())?"-":proxyBean.getTitle())+"：");
                // Skipped when the inflated row layout has no show_mess view.
                if (holder.getView(R.id.show_mess) != null) {
                    holder.setText(R.id.show_mess, proxyBean.getValue());
                }
            }
        });
        incrementAdapter.setIncrementSection(new IncrementAdapter.IncrementSection() {
            @Override
            public Integer numberOfSection() {
                // One section per contact kind returned, so this is zero until the reply arrives.
                return contaceLists.size();
            }
        });
        incrementAdapter.setIncrementHead(new IncrementAdapter.IncrementHead() {
            @Override
            public Integer sectionHeadLayoutForSection(Integer section) {
                return R.layout.contace_us_recycler_head;
            }

            @Override
            public void willDisplayHead(Integer section, IncrementHolder holder) {
                TopBean<ProxyBean> proxyBeans = contaceLists.get(section);
                // titles and imgArr are parallel, so the title's index picks the icon: "QQ客服：" is
                // at index 1 and gets R.drawable.mine_qq. A title not in the list leaves the image
                // unset.
                List<String> titles = Arrays.asList( "客服电话：", "QQ客服：", "微信客服：" );
                int[] imgArr = new int[] { R.drawable.mine_contact_us, R.drawable.mine_qq, R.drawable.mine_wx };
                if (titles.contains( proxyBeans.getMessage() )) {
                    int index = titles.indexOf( proxyBeans.getMessage() );
                    holder.setImageResource( R.id.show_img, imgArr[index] );
                }
                holder.setText(R.id.show_title, proxyBeans.getMessage());
            }
        });
        incrementAdapter.setIncrementItemSelect(new IncrementAdapter.IncrementItemSelect() {
            @Override
            public void didSelectItemIndexPath(IndexPath indexPath) {
                ProxyBean proxyBean = contaceLists.get(indexPath.getSection()).getData().get(indexPath.getRow());
                // The section title, not the row, decides the action, so every row in a section
                // behaves the same way.
                final String title = contaceLists.get(indexPath.getSection()).getMessage();
                switch (title) {
                    case "客服电话："://打开拨号界面
                        try {
                            // Opens the dialer with the number filled in rather than placing the
                            // call. Any exception from starting the activity is caught and only
                            // printed.
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + proxyBean.getValue()));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case "QQ客服："://打开QQ聊天
                        try {
                            // The row value becomes the uin of a mqqwpa URI. If no installed app
                            // handles it, the exception is only printed.
                            String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + proxyBean.getValue() + "&version=1";
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case "微信客服："://弹出图片
                        // Cleared first so this dialog's buttons never act on an image from an
                        // earlier dialog.
                        shareBitmap = null;
                        View codeView = LayoutInflater.from(ContaceUsActivity.this).inflate( R.layout.contact_dialog_layout, null );
                        final ImageView imageView = (ImageView) codeView.findViewById( R.id.show_img );
                        // The image URL is the request base URI followed by the row value, so the
                        // value is a path relative to that base.
                        Picasso.with( ContaceUsActivity.this ).load( RequestHelper.gainBaseUri() + proxyBean.getValue() ).into( wxTarget = new Target() {
                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                shareBitmap = bitmap;
                                imageView.setImageBitmap( shareBitmap );
                            }

                            @Override
                            public void onBitmapFailed(Drawable errorDrawable) {

                            }

                            @Override
                            public void onPrepareLoad(Drawable placeHolderDrawable) {

                            }
                        } );
                        final Dialog dialog = new Dialog( ContaceUsActivity.this, R.style.MyDialog );
                        dialog.setContentView( codeView );
                        dialog.show();
                        SizeUtil.setDialogAttribute( ContaceUsActivity.this, dialog, 0.9, 0);
                        codeView.findViewById( R.id.show_close ).setOnClickListener(new NoDoubleClickListener() {
                            @Override
                            protected void onNoDoubleClick(View v) {
                                dialog.dismiss();
                            }
                        } );
                        codeView.findViewById( R.id.show_share ).setOnClickListener(new NoDoubleClickListener() {
                            @Override
                            protected void onNoDoubleClick(View v) {
                                // Share does nothing until the image has loaded; only then does it
                                // close the dialog and share.
                                if (shareBitmap != null) {
                                    dialog.dismiss();
                                    shareEvent(ContaceUsActivity.this, shareBitmap);
                                }
                            }
                        } );
                        codeView.findViewById( R.id.show_album ).setOnClickListener(new NoDoubleClickListener() {
                            @Override
                            protected void onNoDoubleClick(View v) {
                                // Unlike share, save closes the dialog at once, even when no image
                                // has loaded yet.
                                dialog.dismiss();
                                if (shareBitmap != null) {
                                    // insertImage returns the new image's URI, or null on failure,
                                    // and that result picks the toast.
                                    if (MediaStore.Images.Media.insertImage(getContentResolver(), shareBitmap, "分享照片", "") != null) {
                                        Toast.makeText( BaseApplication.getContext(), "已保存到相册", Toast.LENGTH_SHORT ).show();
                                    } else {
                                        Toast.makeText( BaseApplication.getContext(), "保存失败", Toast.LENGTH_SHORT ).show();
                                    }
                                }
                            }
                        } );
                        break;
                }
            }
        });
        recyclerView.setAdapter(incrementAdapter);
    }

    /**
     * 分享事件
     * @param shareBitmap 分享所用图片
     */
    static void shareEvent(Activity activity, Bitmap shareBitmap) {
        // Both the read and write checks must pass. Otherwise the user only gets a toast and
        // nothing is written.
        if (StateUtil.isExternalStorageReadable() && StateUtil.isExternalStorageWritable()) {//存储卡可用
            //将分享图片保存到应用外部文件目录下，在intent中传递这个图片的Uri
            try {
                File path = activity.getExternalFilesDir( null );
                path.mkdirs();
                File file = new File( path, "share.png" );
                FileOutputStream outputStream = new FileOutputStream( file );
                // For PNG the quality value 100 is ignored, because the format is lossless.
                shareBitmap.compress( Bitmap.CompressFormat.PNG, 100, outputStream );
                // The stream is closed before the share starts, so the file is complete when
                // another app reads it.
                outputStream.close();
                Intent shareIt = new Intent(Intent.ACTION_SEND);
                shareIt.setType("image/*");
                shareIt.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION );
                shareIt.putExtra( "Kdescription", activity.getString( R.string.share_sub_run ) );
                shareIt.putExtra( Intent.EXTRA_STREAM, Uri.fromFile(file) );
                activity.startActivity( Intent.createChooser( shareIt, "分享" ) );
            } catch (Exception e) {
                // Any failure while writing or launching is only printed, and the user sees no
                // message.
                e.printStackTrace();
            }

        } else {//存储卡不可用
            Toast.makeText( BaseApplication.getContext(), "内存卡不可用，无法分享", Toast.LENGTH_SHORT ).show();
        }
    }

    /**
     * Builds a RequestHelper whose converter parses the raw JSON into a TopBean of sections. It
     * then requests the contacts with the stored user id and key, and the result is delivered on
     * the main thread.
     */
    private void requestData() {
        RequestHelper requestHelper = new RequestHelper(new CommonConverterFactory(new RequestJsonInterface() {
            @Override
            public Object deal(JSONObject jsonObject) {
                TopBean<TopBean<ProxyBean>> topBean = new TopBean<>();
                topBean.setMessage( jsonObject.optString("respDesc") );
                // respCode "0000" gives code 1 and anything else gives 0. respDesc is kept as the
                // message so onNext can show it when the request fails.
                topBean.setCode( jsonObject.optString("respCode").equals( "0000" ) ? 1 : 0 );
                if (jsonObject.optString("respCode").equals( "0000" )) {
                    List<TopBean<ProxyBean>> list = new ArrayList<>();
                    JSONObject respData = jsonObject.optJSONObject( "respData" );
                    // keys and titles are parallel, and their order fixes the section order:
                    // phone, QQ, WeChat. For example, respData
                    // {"tel":[{"tel":"123","name":null}],"wechat":null} yields a single "客服电话："
                    // section with one row valued "123".
                    String[] keys = new String[] {"tel","qq","wechat"};
                    String[] titles = new String[] {"客服电话：", "QQ客服：", "微信客服："};
                    for (int i=0;i<keys.length;++i) {
                        // A key that is null or absent in respData adds no section.
                        if (!respData.isNull( keys[i] )) {
                            TopBean<ProxyBean> proxyBeans = new TopBean<>();
                            proxyBeans.setMessage( titles[i] );
                            List<ProxyBean> proxyBeanList = new ArrayList<>();
                            JSONArray jsonArray = respData.optJSONArray( keys[i] );
                            for (int k=0;k<jsonArray.length();++k) {
                                JSONObject entry = jsonArray.optJSONObject( k );
                                // Each array entry becomes one row. Its value is read under the
                                // same key as the array, so an item in "qq" supplies its "qq"
                                // field. A null or missing name becomes "".
                                proxyBeanList.add( new ProxyBean( "", entry.optString( keys[i] ), entry.isNull( "name" )?"":entry.optString( "name" ), false ) );
                            }
                            proxyBeans.setData( proxyBeanList );
                            list.add( proxyBeans );
                        }
                    }
                    topBean.setData( list );
                }
                return topBean;
            }
        }));
        // The last argument is a string resource passed along with the user id and key.
        requestHelper.getRequestApi().requestMess( BaseApplication.getUser_id(), BaseApplication.getKey(), getString(R.string.slink_get_org_cs_contacts) )
                .subscribeOn( Schedulers.io() )
                .observeOn( AndroidSchedulers.mainThread() )
                .subscribe(new Subscriber<TopBean>() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {
                        // On a network or parsing error the loader and textView1 are hidden and
                        // the show_img view is shown instead.
                        loadView.setVisibility( View.GONE );
                        findViewById( R.id.textView1 ).setVisibility( View.GONE );
                        findViewById(R.id.show_img).setVisibility( View.VISIBLE );
                    }

                    @Override
                    public void onNext(TopBean topBean) {
                        loadView.setVisibility( View.GONE );
                        if (topBean.getCode() == 1) {
                            // Appends rather than replaces, which holds only because onCreate
                            // issues the request once.
                            contaceLists.addAll( topBean.getData() );
                            incrementAdapter.notifyAllDataSetChanged();
                        } else {
                            // Any code other than 1 shows respDesc as a toast and leaves the list
                            // empty.
                            Toast.makeText( BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT ).show();
                        }
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow closes the screen. Every item still goes on to the superclass.
            case android.R.id.home://返回键
                finish();
                break;
        }
        return super.onOptionsItemSelected( item );
    }
}
