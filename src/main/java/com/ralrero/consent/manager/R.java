package com.ralrero.consent.manager;

public final class R {
    private R() {
    }

    public final static class color {
        public static final int stack_consent_form_close_btn_background_color = 0x7f050101;
        public static final int stack_consent_form_close_btn_main_color = 0x7f050102;

        private color() {
        }
    }

    public final static class string {
        public static final int stack_consent_form_close_btn = 0x7f1000db;

        private string() {
        }
    }

    public final static class style {
        public static final int Theme_StackConsentManagerDialogActivity = 0x7f1101f1;

        private style() {
        }
    }
}
