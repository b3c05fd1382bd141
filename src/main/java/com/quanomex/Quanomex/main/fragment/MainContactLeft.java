/*
 * Custom view that draws text in its left area. For each complete row of numColumns users, it
 * draws the average dnDistance of that row, one row per itemHeight down the view. Only the
 * one-argument constructor fills in 50 users with random distances. The XML constructors leave
 * listData null, so nothing is drawn until setDataSource is called. setNumColumns, setItemHeight
 * and setFirstVisiblePosition do not trigger a redraw; only setDataSource does.
 */
package com.quanomex.Quanomex.main.fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.quanomex.Quanomex.bean.UserBean;

import java.util.ArrayList;
import java.util.List;

public class MainContactLeft extends View {

    private final String TAG = getClass().getSimpleName();


    private List<UserBean> listData;

    /**
     * Users per row. Each drawn value averages this many entries, and the value is also used as a
     * divisor.
     */
    private int numColumns = 3;

    private int firstPosition = 0;
    private int itemHeight = 50;

    public MainContactLeft(Context context) {
        super(context);
        initTestData();
    }

    public MainContactLeft(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainContactLeft(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MainContactLeft(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);


    }

    private void initTestData() {
        this.listData = new ArrayList<>();
        for (int index = 0; index < 50; index++) {
            UserBean user = new UserBean();
            user.dnDistance = (int) (Math.random() * 10000);
            this.listData.add(user);
        }
        firstPosition = 0;
        itemHeight = 50;
        this.invalidate();
    }

    public void setDataSource(List<UserBean> datas) {
        this.listData = datas;
        this.invalidate();
    }

    public void setNumColumns(int count) {
        this.numColumns = count;
    }

    public void setItemHeight(int itemHeight) {
        // Keeps 80% of the given height, truncated. For example, 100 is stored as 80, and 63
        // becomes 50.
        this.itemHeight = (int) (itemHeight * 0.8);
    }

    public void setFirstVisiblePosition(int position) {
        this.firstPosition = position;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (listData == null || listData.size() == 0) {
            return;
        }
        Paint paint = new Paint();

        int width = this.getWidth();
        int height = this.getHeight();

        int count = listData.size();
        // Counts complete rows only. With 50 users and 3 columns that is 16 rows, and the 2 left
        // over in lastCount are not drawn.
        int recycleCount = count / numColumns;
        int lastCount = count % numColumns;

        for (int index = firstPosition * numColumns; index < recycleCount; index++) {
            paint.setColor(Color.BLACK);
            paint.setTextSize(20);

            int distance = 0;
            for (int position = 0; position < numColumns; position++) {
                distance += listData.get(index * numColumns + position).dnDistance;
            }

            // Integer division truncates. For example, distances 10, 20 and 31 sum to 61, and 61 /
            // 3 = 20.
            int avgDistance = distance / numColumns;

            // The text baseline sits at (index + 1) * itemHeight, x = 10. With itemHeight 50, row
            // 0 is drawn at y 50 and row 1 at y 100.
            canvas.drawText(String.valueOf(avgDistance), 10, (index + 1) * itemHeight, paint);
        }
    }

}
