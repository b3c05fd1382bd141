package me.evdanor.swsv;

public final class R {
    public static final class attr {
        public static final int angleCount = 2130772484;
        public static final int disableScoreStroke = 2130772492;
        public static final int hierarchyCount = 2130772485;
        public static final int lineColor = 2130772487;
        public static final int lineWidth = 2130772488;
        public static final int maxScore = 2130772486;
        public static final int scoreColor = 2130772489;
        public static final int scoreStrokeColor = 2130772490;
        public static final int scoreStrokeWidth = 2130772491;
        public static final int spacing = 2130772223;
    }

    public static final class styleable {
        public static final int[] CircularLayout;
        public static final int CircularLayout_spacing = 0;
        public static final int[] SpiderWebScoreView;
        public static final int SpiderWebScoreView_angleCount = 0;
        public static final int SpiderWebScoreView_disableScoreStroke = 8;
        public static final int SpiderWebScoreView_hierarchyCount = 1;
        public static final int SpiderWebScoreView_lineColor = 3;
        public static final int SpiderWebScoreView_lineWidth = 4;
        public static final int SpiderWebScoreView_maxScore = 2;
        public static final int SpiderWebScoreView_scoreColor = 5;
        public static final int SpiderWebScoreView_scoreStrokeColor = 6;
        public static final int SpiderWebScoreView_scoreStrokeWidth = 7;

        static {
            CircularLayout = new int[]{R.attr.spacing};
            SpiderWebScoreView = new int[]{R.attr.angleCount, R.attr.hierarchyCount, R.attr.maxScore, R.attr.lineColor, R.attr.lineWidth, R.attr.scoreColor, R.attr.scoreStrokeColor, R.attr.scoreStrokeWidth, R.attr.disableScoreStroke};
        }
    }
}
