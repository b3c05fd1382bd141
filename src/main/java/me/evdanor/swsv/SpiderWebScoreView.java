package me.evdanor.swsv;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Radar chart: a web of angleCount axes (the first at the top, then clockwise) and hierarchyCount
 * rings, with one filled polygon per score set, each score measured against maxScore along its
 * axis. Each set is painted in its colour from setScoreColors (scoreColor by default),
 * translucent, with an outline unless disableScoreStroke is set.
 */
public class SpiderWebScoreView extends View {

    private int mAngleCount;
    private final int mHierarchyCount;
    private float mMaxScore;
    private final int mScoreColor;
    private final int mScoreStrokeColor;
    private final float mScoreStrokeWidth;
    private final boolean mDisableScoreStroke;
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mScorePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final List<float[]> mScores = new ArrayList<>();
    private final List<Integer> mScoreColors = new ArrayList<>();

    public SpiderWebScoreView(Context context) {
        this(context, null);
    }

    public SpiderWebScoreView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpiderWebScoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SpiderWebScoreView, defStyleAttr, 0);
        mAngleCount = Math.max(3, a.getInt(R.styleable.SpiderWebScoreView_angleCount, 5));
        mHierarchyCount = Math.max(1, a.getInt(R.styleable.SpiderWebScoreView_hierarchyCount, 5));
        mMaxScore = a.getFloat(R.styleable.SpiderWebScoreView_maxScore, 10f);
        int lineColor = a.getColor(R.styleable.SpiderWebScoreView_lineColor, Color.parseColor("#dddddd"));
        float lineWidth = a.getDimension(R.styleable.SpiderWebScoreView_lineWidth, density);
        mScoreColor = a.getColor(R.styleable.SpiderWebScoreView_scoreColor, Color.parseColor("#f96268"));
        mScoreStrokeColor = a.getColor(R.styleable.SpiderWebScoreView_scoreStrokeColor, 0);
        mScoreStrokeWidth = a.getDimension(R.styleable.SpiderWebScoreView_scoreStrokeWidth, density);
        mDisableScoreStroke = a.getBoolean(R.styleable.SpiderWebScoreView_disableScoreStroke, false);
        a.recycle();
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setColor(lineColor);
        mLinePaint.setStrokeWidth(lineWidth);
    }

    /**
     * Sets the score sets to draw; every array has one score per axis, and the number of axes
     * becomes the length of the first array.
     */
    public void setScores(float maxScore, List<float[]> scores) {
        mMaxScore = maxScore;
        mScores.clear();
        if (scores != null) {
            mScores.addAll(scores);
        }
        if (!mScores.isEmpty() && mScores.get(0).length >= 3) {
            mAngleCount = mScores.get(0).length;
        }
        invalidate();
    }

    /** Colour of each score set, in the order of setScores. */
    public void setScoreColors(List<Integer> colors) {
        mScoreColors.clear();
        if (colors != null) {
            mScoreColors.addAll(colors);
        }
        invalidate();
    }

    private float pointX(float cx, float radius, int i) {
        return (float) (cx + radius * Math.cos(Math.toRadians(-90 + 360.0 * i / mAngleCount)));
    }

    private float pointY(float cy, float radius, int i) {
        return (float) (cy + radius * Math.sin(Math.toRadians(-90 + 360.0 * i / mAngleCount)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        float radius = Math.min(width, height) / 2f - mLinePaint.getStrokeWidth();
        if (radius <= 0) {
            return;
        }
        // rings
        for (int h = 1; h <= mHierarchyCount; h++) {
            float r = radius * h / mHierarchyCount;
            mPath.reset();
            for (int i = 0; i < mAngleCount; i++) {
                if (i == 0) {
                    mPath.moveTo(pointX(cx, r, i), pointY(cy, r, i));
                } else {
                    mPath.lineTo(pointX(cx, r, i), pointY(cy, r, i));
                }
            }
            mPath.close();
            canvas.drawPath(mPath, mLinePaint);
        }
        // axes
        for (int i = 0; i < mAngleCount; i++) {
            canvas.drawLine(cx, cy, pointX(cx, radius, i), pointY(cy, radius, i), mLinePaint);
        }
        // scores
        if (mMaxScore <= 0) {
            return;
        }
        for (int s = 0; s < mScores.size(); s++) {
            float[] scores = mScores.get(s);
            int color = s < mScoreColors.size() ? mScoreColors.get(s) : mScoreColor;
            mPath.reset();
            int n = Math.min(scores.length, mAngleCount);
            for (int i = 0; i < n; i++) {
                float r = radius * Math.max(0f, Math.min(1f, scores[i] / mMaxScore));
                if (i == 0) {
                    mPath.moveTo(pointX(cx, r, i), pointY(cy, r, i));
                } else {
                    mPath.lineTo(pointX(cx, r, i), pointY(cy, r, i));
                }
            }
            mPath.close();
            mScorePaint.setStyle(Paint.Style.FILL);
            mScorePaint.setColor(color);
            mScorePaint.setAlpha(0x80);
            canvas.drawPath(mPath, mScorePaint);
            if (!mDisableScoreStroke) {
                mScorePaint.setStyle(Paint.Style.STROKE);
                mScorePaint.setStrokeWidth(mScoreStrokeWidth);
                mScorePaint.setColor(mScoreStrokeColor != 0 ? mScoreStrokeColor : color);
                canvas.drawPath(mPath, mScorePaint);
            }
        }
    }
}
