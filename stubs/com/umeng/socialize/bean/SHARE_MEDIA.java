// Stand-in for Umeng Share's SHARE_MEDIA (com.umeng.socialize is not served): the share targets.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    SMS, EMAIL, QQ, QZONE, WEIXIN, WEIXIN_CIRCLE, WEIXIN_FAVORITE;

    /** The Android package of the target's client app; null for SMS and e-mail. */
    public String clientPackage() {
        switch (this) {
            case QQ:
            case QZONE:
                return "com.tencent.mobileqq";
            case WEIXIN:
            case WEIXIN_CIRCLE:
            case WEIXIN_FAVORITE:
                return "com.tencent.mm";
            default:
                return null;
        }
    }
}
