package com.vallelin.xappanimationscommon;

public final class R {
    public static final class styleable {
        public static final int[] LinWaves = new int[] { R.attr.primarySolidColor,
                                                         R.attr.gradientColors,
                                                         R.attr.finiteLength,
                                                         R.attr.drawSecondary,
                                                         R.attr.style };
        public static final int LinWaves_drawSecondary = 3;
        public static final int LinWaves_finiteLength = 2;
        public static final int LinWaves_gradientColors = 1;
        public static final int LinWaves_primarySolidColor = 0;
        public static final int LinWaves_style = 4;

        public static final int[] ThreadedView = new int[] { R.attr.transparent };
        public static final int ThreadedView_transparent = 0;
    }

    public static final class id {
        public static final int gradient_vertical = 0x7f120085;
        public static final int solid = 0x7f120086;
    }

    public static final class attr {
        public static final int drawSecondary = 0x7f01012a;
        public static final int finiteLength = 0x7f010129;
        public static final int gradientColors = 0x7f010128;
        public static final int primarySolidColor = 0x7f010127;
        public static final int style = 0x7f01012b;
        public static final int transparent = 0x7f01019f;
    }
}
