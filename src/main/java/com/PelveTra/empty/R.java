package com.PelveTra.empty;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int black_opacity = 2131230874;
        public static final int btn_to_mini = 2131230903;

        private drawable() {
        }
    }

    public static final class string {
        public static final int app_name = 2131820574;

        private string() {
        }
    }
}
