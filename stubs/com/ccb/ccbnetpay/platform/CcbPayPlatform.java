package com.ccb.ccbnetpay.platform;

import android.app.Activity;

import com.ccb.ccbnetpay.message.CcbPayResultListener;

/**
 * Stand-in for the CCB payment SDK's UnionPay platform; see {@link Platform}.
 */
public class CcbPayPlatform extends Platform {

    private CcbPayPlatform(Builder builder) {
        super(builder.activity, builder.listener, builder.params);
    }

    public static class Builder {
        private Activity activity;
        private CcbPayResultListener listener;
        private String params;

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setListener(CcbPayResultListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setParams(String params) {
            this.params = params;
            return this;
        }

        /** The stand-in pays no way at all, so the style changes nothing. */
        public Builder setPayStyle(PayStyle payStyle) {
            return this;
        }

        public Platform build() {
            return new CcbPayPlatform(this);
        }
    }
}
