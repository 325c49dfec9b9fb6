/*
 * Shows one message or news item handed over as a serializable NewsBean: title, formatted time,
 * text and an optional picture. Opening it marks the bean read in memory and, on create, in the
 * local database table that matches its notice type. The picture is loaded without the memory
 * cache and scaled down to the width of its view.
 */
package com.dorvonix.datacubeper.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.bean.NewsBean;
import com.dorvonix.datacubeper.others.ClintDB;
import com.dorvonix.datacubeper.others.ClintDBRes;
import com.dorvonix.datacubeper.utils.TimeUtil;

public class NewsDetailActivity extends AppCompatActivity {
    private static String TAG = NewsDetailActivity.class.getSimpleName();

    private NewsBean newsBean;
    private TextView titleText, timeText, messText;
    private ImageView imageView;

    /**
     * Sets the bean's read flag after putting it in the intent, so the caller's list shows the
     * item as read the next time it redraws, as NewsFragment does in onResume.
     */
    public static void actionStart(Context from, NewsBean newsBean) {
        Intent intent = new Intent(from, NewsDetailActivity.class);
        intent.putExtra("data", newsBean);
        newsBean.setRead(true);
        Log.d(NewsDetailActivity.class.getName(), "actionStart: " + newsBean);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);
        initBasicData();
    }

    private void initBasicData() {
        setTitle("消息");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The bean comes back from the "data" extra written by actionStart, so this screen needs
        // to be started through that method or with an equal extra.
        newsBean = (NewsBean) getIntent().getSerializableExtra("data");

        titleText = (TextView) findViewById(R.id.show_title);
        timeText = (TextView) findViewById(R.id.show_time);
        messText = (TextView) findViewById(R.id.show_mess);
        imageView = (ImageView) findViewById(R.id.show_img);

        /**修改状态*/
        ClintDB clintDB = new ClintDB(this);
        // Notice type "01" is stored in the message table and any other type in the news table,
        // the same split NewsFragment makes with type 0.
        ClintDBRes.ClintDBTbName tableName = newsBean.getNotice_type().equals("01") ? ClintDBRes.ClintDBTbName.Tbl_Message : ClintDBRes.ClintDBTbName.Tbl_News;
        // Sets read to "1" on the row whose mess_id equals the bean id; this is what NewsFragment
        // reads back to restore the read flag after a reload.
        clintDB.updateData(tableName,
                new String[]{ClintDB.isUpdate("read", "1")},
                new String[]{ClintDB.state("mess_id",
                        ClintDB.ClintDBStateType.StateType_Equal, newsBean.getId())});

        //显示新闻内容
        titleText.setText(newsBean.getTitle());
        // created_at is parsed as a number with Long.valueOf, so a value that is not numeric
        // throws here.
        timeText.setText(TimeUtil.format("yyyy-MM-dd HH:mm", Long.valueOf(newsBean.getCreated_at())));
        messText.setText(newsBean.getContents_text());
        // With no picture path the image view is left as the layout has it.
        if (!TextUtils.isEmpty(newsBean.getContents_img())) {
            Picasso.with(this).load(newsBean.getContents_img()).memoryPolicy(MemoryPolicy.NO_CACHE).transform(new Transformation() {
                @Override
                public Bitmap transform(Bitmap source) {
                    // Scales to the image view's current width, keeping the aspect ratio: a
                    // 1200x800 source in a 600 wide view gives ratio 0.667 and a 600x400 bitmap.
                    int targetWidth = imageView.getWidth();

                    Bitmap result;
                    // Images narrower than the view are kept as they are and never enlarged.
                    if (source.getWidth() < targetWidth) {
                        result = source;
                    } else {
                        double aspectRatio = (double) source.getHeight() / (double) source.getWidth();
                        int targetHeight = (int) (targetWidth * aspectRatio);
                        // A view not yet laid out has width 0, giving a zero size, so the source
                        // is returned rather than building an empty bitmap.
                        if (targetHeight != 0 && targetWidth != 0) {
                            Bitmap tmp = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
                            if (tmp != source) {
                                // Picasso expects a transformation that returns a new bitmap to
                                // recycle the source; the source is kept when the scale returns it
                                // unchanged.
                                source.recycle();
                            }
                            result = tmp;
                        } else {
                            result = source;
                        }
                    }

                    return result;
                }

                @Override
                public String key() {
                    // Picasso uses this key to tell transformations apart when caching results, so
                    // every image here shares one key.
                    return "transformation";
                }
            }).into(imageView);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow closes this screen; the call still falls through to the superclass.
                finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
