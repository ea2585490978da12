/*
 * A RecyclerView that lays its items out in a grid and, when the layout sets columnWidth, fits as
 * many columns as the measured width allows. All three constructors run initialization, which
 * reads the attribute and installs a four-column GridLayoutManager. onMeasure then resets the span
 * count after each measurement.
 */
package com.elnono.grid;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class AutoFitGridRecyclerView extends RecyclerView {

    private GridLayoutManager manager;
    /**
     * -1 marks that no width was given; onMeasure adapts the columns only while this is positive.
     */
    private int columnWidth = -1;

    public AutoFitGridRecyclerView(Context context) {
        super(context);
        initialization(context, null);
    }

    public AutoFitGridRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialization(context, attrs);

    }

    public AutoFitGridRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialization(context, attrs);
    }

    private void initialization(Context context, AttributeSet attrs) {
        try{
            if(attrs != null){
                int[] attrsArray = {android.R.attr.columnWidth};
                TypedArray array = context.obtainStyledAttributes(attrs,attrsArray);
                // Without a columnWidth attribute the span count is left as is
                 columnWidth = array.getDimensionPixelSize(0,-1);
                array.recycle();
            }

            // Four columns are the fixed count when columnWidth is absent, and only the starting
            // count otherwise.
            manager = new GridLayoutManager(context,4);
            setLayoutManager(manager);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);

        try{
            if(columnWidth > 0){
                // Integer division rounds the count down: a 1080 px width with 300 px columns
                // gives 3, and a width narrower than one column gives 0, raised to 1.
                int spanCount = Math.max(1,getMeasuredWidth()/columnWidth);
                manager.setSpanCount(spanCount);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
