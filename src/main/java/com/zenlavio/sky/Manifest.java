/*
 * Declares one custom permission string, nested like Android's generated Manifest.permission
 * class.
 */
package com.zenlavio.sky;

public final class Manifest {

    public static final class permission {

        /**
         * 接收更新结果的广播
         */
        public static final String ACCESS_UPDATE_RESULT =
                "com.android.zenlavio.ACCESS_UPDATE_RESULT";
    }
}
