/*
 * Wraps one private SharedPreferences file, "ylplatform", behind a process-wide instance. Every
 * getter reads a fixed key with a fixed default, and every setter writes that key with apply(), so
 * reads see the new value at once while the disk write finishes in the background. Keys fall into
 * groups by prefix: the login, the flags, and one draft per form. The clear methods drop a group
 * by listing its keys, except the post draft, which is dropped by prefix. A key's literal string
 * must be identical in its getter, its setter and its clear list, or clearing leaves it behind.
 */
package com.obdetor.ylplatform.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings: the login (token, user id, IM signature), a few flags, and the drafts
 * that the publish and report forms keep until they are sent.
 */
public class MyPreferences {
    /**
     * Shared by all callers and replaced only inside getInstance, under the class lock.
     */
    private static MyPreferences instance;
    /**
     * Taken from the application context, so holding it keeps no Activity alive.
     */
    private final SharedPreferences sp;

    private MyPreferences(Context context) {
        // MODE_PRIVATE keeps the file to this app; the name must match the one getInstance
        // compares against.
        sp = context.getApplicationContext().getSharedPreferences("ylplatform", Context.MODE_PRIVATE);
    }

    /**
     * synchronized so two threads asking at once cannot both build an instance.
     */
    public static synchronized MyPreferences getInstance(Context context) {
        // The reference comparison rebuilds the instance only if the application now returns a
        // different SharedPreferences object for the same name; the platform normally caches one
        // object per name within a process, so in practice the first instance is kept.
        if (instance == null || instance.sp != context.getApplicationContext()
                .getSharedPreferences("ylplatform", Context.MODE_PRIVATE)) {
            instance = new MyPreferences(context);
        }
        return instance;
    }

    /**
     * Batches all removals into one editor and one apply(), so a group disappears together rather
     * than key by key; a key that is not stored is simply ignored.
     */
    private void remove(String... keys) {
        SharedPreferences.Editor editor = sp.edit();
        for (String key : keys) {
            editor.remove(key);
        }
        // apply() updates memory at once and writes the file in the background, without reporting
        // a failed write.
        editor.apply();
    }

    /** Logout: drops the login; drafts, flags and the last mobile stay. */
    public void clear() {
        // Exactly six login keys go; LoginMobile, SearchHistory, ShowAd, ShowAdCeng and ShowRule
        // survive, as do all draft keys.
        remove("Token", "UserId", "UserSig", "QRCode", "Head_sign", "Login_pwd_show");
    }

    /** Drops everything stored. */
    public void clearAll() {
        // Unlike clear(), this also drops LoginMobile, the search history and the three flags,
        // which then read as their defaults: ShowAd true, the other two false.
        sp.edit().clear().apply();
    }

    /** Drops the saved free draft. */
    public void clearFreeRecord() {
        // Fifteen keys, one for each Free getter and setter below; a new Free field needs its key
        // added here, or it will outlive the draft.
        remove("FreeAddr", "FreeAddrDetails", "FreeContent", "FreeEnd", "FreeLA", "FreeLO", "FreeNum", "FreePhone", "FreeStart", "FreeTitle", "FreeTypeId", "FreeTypeName", "FreeUrlShow", "FreeUrlSubmit", "FreeVideo");
    }

    /** Drops the saved love draft. */
    public void clearLoveRecord() {
        // Eleven keys matching the Love accessors; LoveUrlsShow and LoveUrlsSubmit use "Urls", not
        // the "Url" of the other drafts.
        remove("LoveAge", "LoveArea", "LoveJCCM", "LoveJob", "LoveLabel", "LoveName", "LoveSex", "LoveSign", "LoveUrlsShow", "LoveUrlsSubmit", "LoveXZ");
    }

    /** Drops the saved merchant draft. */
    public void clearMerchantRecord() {
        // Eighteen keys matching the Merchant accessors, including the literal
        // MerchantAddrDeatils, which must stay spelled exactly as its getter and setter use it.
        remove("MerchantAddr", "MerchantAddrDeatils", "MerchantContact", "MerchantEWMShow", "MerchantEWMSubmit", "MerchantInfo", "MerchantLa", "MerchantLo", "MerchantLogoShow", "MerchantLogoSubmit", "MerchantName", "MerchantPhone", "MerchantPicsShow", "MerchantPicsSubmit", "MerchantTypeId", "MerchantTypeName", "MerchantYYZZMTZPShow", "MerchantYYZZMTZPSubmit");
    }

    /** Drops the saved movement draft. */
    public void clearMovementRecord() {
        // Sixteen keys matching the Movement accessors; MovementDead and MovementMoney have no
        // counterpart in the Free draft.
        remove("MovementAddr", "MovementAddrDetails", "MovementContent", "MovementDead", "MovementEnd", "MovementLA", "MovementLO", "MovementMoney", "MovementNum", "MovementPhone", "MovementStart", "MovementTitle", "MovementTypeId", "MovementTypeName", "MovementUrlShow", "MovementUrlSubmit");
    }

    /** Drops the saved report draft. */
    public void clearReportRecord() {
        // Three keys; the report draft has no location, type or contact fields.
        remove("ReportContent", "ReportUrlShow", "ReportUrlSubmit");
    }

    /** Drops the saved post draft. */
    public void clearPostRecord() {
        SharedPreferences.Editor editor = sp.edit();
        // Matches by prefix instead of by a list, so any stored key beginning with "Post" goes,
        // whatever wrote it. getAll() supplies only the names; removals go through the editor,
        // since the map it returns must not be modified.
        for (String key : sp.getAll().keySet()) {
            if (key.startsWith("Post")) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    public String getToken() {
        // Every string getter returns "" for a missing key, so callers cannot tell an unset value
        // from one saved as empty.
        return sp.getString("Token", "");
    }

    public void setToken(String value) {
        // Every setter is a one-key edit applied asynchronously; putString with null removes the
        // key, after which the getter returns "" again.
        sp.edit().putString("Token", value).apply();
    }

    public String getUserId() {
        return sp.getString("UserId", "");
    }

    public void setUserId(String value) {
        sp.edit().putString("UserId", value).apply();
    }

    public String getUserSig() {
        // Kept apart from the token, but clear() drops both, so after logout neither is stored.
        return sp.getString("UserSig", "");
    }

    public void setUserSig(String value) {
        sp.edit().putString("UserSig", value).apply();
    }

    public String getQRCode() {
        // Cleared with the login keys by clear(), unlike the search history.
        return sp.getString("QRCode", "");
    }

    public void setQRCode(String value) {
        sp.edit().putString("QRCode", value).apply();
    }

    public String getHead_sign() {
        return sp.getString("Head_sign", "");
    }

    public void setHead_sign(String value) {
        sp.edit().putString("Head_sign", value).apply();
    }

    public String getLogin_pwd_show() {
        // Stored as a string with "" as its default, though the flags below use booleans.
        return sp.getString("Login_pwd_show", "");
    }

    public void setLogin_pwd_show(String value) {
        sp.edit().putString("Login_pwd_show", value).apply();
    }

    public String getLoginMobile() {
        // Not removed by clear(), so it is still readable after logout; only clearAll() drops it.
        return sp.getString("LoginMobile", "");
    }

    public void setLoginMobile(String value) {
        sp.edit().putString("LoginMobile", value).apply();
    }

    public String getSearchHistory() {
        // The whole history lives under one string key; its inner format is left to the callers.
        return sp.getString("SearchHistory", "");
    }

    public void setSearchHistory(String value) {
        sp.edit().putString("SearchHistory", value).apply();
    }

    public boolean getShowAd() {
        // Defaults to true, so a fresh or fully cleared store behaves as if the flag were set.
        return sp.getBoolean("ShowAd", true);
    }

    public void setShowAd(boolean value) {
        sp.edit().putBoolean("ShowAd", value).apply();
    }

    public boolean getShowAdCeng() {
        // Defaults to false, unlike ShowAd; getBoolean throws ClassCastException if this key ever
        // holds another type.
        return sp.getBoolean("ShowAdCeng", false);
    }

    public void setShowAdCeng(boolean value) {
        sp.edit().putBoolean("ShowAdCeng", value).apply();
    }

    public boolean getShowRule() {
        // Defaults to false, and clear() keeps it, so it outlives logout.
        return sp.getBoolean("ShowRule", false);
    }

    public void setShowRule(boolean value) {
        sp.edit().putBoolean("ShowRule", value).apply();
    }

    public String getFreeAddr() {
        // The Free draft fields start here; each one persists across restarts until
        // clearFreeRecord() or clearAll() drops it.
        return sp.getString("FreeAddr", "");
    }

    public void setFreeAddr(String value) {
        sp.edit().putString("FreeAddr", value).apply();
    }

    public String getFreeAddrDetails() {
        return sp.getString("FreeAddrDetails", "");
    }

    public void setFreeAddrDetails(String value) {
        sp.edit().putString("FreeAddrDetails", value).apply();
    }

    public String getFreeContent() {
        return sp.getString("FreeContent", "");
    }

    public void setFreeContent(String value) {
        sp.edit().putString("FreeContent", value).apply();
    }

    public String getFreeEnd() {
        return sp.getString("FreeEnd", "");
    }

    public void setFreeEnd(String value) {
        sp.edit().putString("FreeEnd", value).apply();
    }

    public String getFreeLA() {
        // FreeLA and FreeLO are kept as text, so an unset pair reads as two empty strings, not as
        // 0.
        return sp.getString("FreeLA", "");
    }

    public void setFreeLA(String value) {
        sp.edit().putString("FreeLA", value).apply();
    }

    public String getFreeLO() {
        return sp.getString("FreeLO", "");
    }

    public void setFreeLO(String value) {
        sp.edit().putString("FreeLO", value).apply();
    }

    public String getFreeNum() {
        // Numeric-looking values such as FreeNum are stored as strings too, so any parsing is left
        // to the caller and meets "" when unset.
        return sp.getString("FreeNum", "");
    }

    public void setFreeNum(String value) {
        sp.edit().putString("FreeNum", value).apply();
    }

    public String getFreePhone() {
        return sp.getString("FreePhone", "");
    }

    public void setFreePhone(String value) {
        sp.edit().putString("FreePhone", value).apply();
    }

    public String getFreeStart() {
        return sp.getString("FreeStart", "");
    }

    public void setFreeStart(String value) {
        sp.edit().putString("FreeStart", value).apply();
    }

    public String getFreeTitle() {
        return sp.getString("FreeTitle", "");
    }

    public void setFreeTitle(String value) {
        sp.edit().putString("FreeTitle", value).apply();
    }

    public String getFreeTypeId() {
        return sp.getString("FreeTypeId", "");
    }

    public void setFreeTypeId(String value) {
        sp.edit().putString("FreeTypeId", value).apply();
    }

    public String getFreeTypeName() {
        return sp.getString("FreeTypeName", "");
    }

    public void setFreeTypeName(String value) {
        sp.edit().putString("FreeTypeName", value).apply();
    }

    public String getFreeUrlShow() {
        // The Show and Submit URL values are separate keys, set separately and cleared together by
        // clearFreeRecord().
        return sp.getString("FreeUrlShow", "");
    }

    public void setFreeUrlShow(String value) {
        sp.edit().putString("FreeUrlShow", value).apply();
    }

    public String getFreeUrlSubmit() {
        return sp.getString("FreeUrlSubmit", "");
    }

    public void setFreeUrlSubmit(String value) {
        sp.edit().putString("FreeUrlSubmit", value).apply();
    }

    public String getFreeVideo() {
        // Only the Free draft has a video key.
        return sp.getString("FreeVideo", "");
    }

    public void setFreeVideo(String value) {
        sp.edit().putString("FreeVideo", value).apply();
    }

    public String getLoveAge() {
        // The Love draft fields begin here; all eleven are cleared by clearLoveRecord().
        return sp.getString("LoveAge", "");
    }

    public void setLoveAge(String value) {
        sp.edit().putString("LoveAge", value).apply();
    }

    public String getLoveArea() {
        return sp.getString("LoveArea", "");
    }

    public void setLoveArea(String value) {
        sp.edit().putString("LoveArea", value).apply();
    }

    public String getLoveJCCM() {
        return sp.getString("LoveJCCM", "");
    }

    public void setLoveJCCM(String value) {
        sp.edit().putString("LoveJCCM", value).apply();
    }

    public String getLoveJob() {
        return sp.getString("LoveJob", "");
    }

    public void setLoveJob(String value) {
        sp.edit().putString("LoveJob", value).apply();
    }

    public String getLoveLabel() {
        return sp.getString("LoveLabel", "");
    }

    public void setLoveLabel(String value) {
        sp.edit().putString("LoveLabel", value).apply();
    }

    public String getLoveName() {
        return sp.getString("LoveName", "");
    }

    public void setLoveName(String value) {
        sp.edit().putString("LoveName", value).apply();
    }

    public String getLoveSex() {
        return sp.getString("LoveSex", "");
    }

    public void setLoveSex(String value) {
        sp.edit().putString("LoveSex", value).apply();
    }

    public String getLoveSign() {
        return sp.getString("LoveSign", "");
    }

    public void setLoveSign(String value) {
        sp.edit().putString("LoveSign", value).apply();
    }

    public String getLoveUrlsShow() {
        // The key is LoveUrlsShow, with "Urls"; a lookup under "LoveUrlShow" would read "" without
        // any error.
        return sp.getString("LoveUrlsShow", "");
    }

    public void setLoveUrlsShow(String value) {
        sp.edit().putString("LoveUrlsShow", value).apply();
    }

    public String getLoveUrlsSubmit() {
        return sp.getString("LoveUrlsSubmit", "");
    }

    public void setLoveUrlsSubmit(String value) {
        sp.edit().putString("LoveUrlsSubmit", value).apply();
    }

    public String getLoveXZ() {
        return sp.getString("LoveXZ", "");
    }

    public void setLoveXZ(String value) {
        sp.edit().putString("LoveXZ", value).apply();
    }

    public String getMerchantAddr() {
        // The Merchant draft fields begin here; clearMerchantRecord() removes all eighteen.
        return sp.getString("MerchantAddr", "");
    }

    public void setMerchantAddr(String value) {
        sp.edit().putString("MerchantAddr", value).apply();
    }

    public String getMerchantAddrDeatils() {
        // The key string is MerchantAddrDeatils; renaming it in the getter and setter alone would
        // strand saved values and leave the clear list naming the old key.
        return sp.getString("MerchantAddrDeatils", "");
    }

    public void setMerchantAddrDeatils(String value) {
        sp.edit().putString("MerchantAddrDeatils", value).apply();
    }

    public String getMerchantContact() {
        return sp.getString("MerchantContact", "");
    }

    public void setMerchantContact(String value) {
        sp.edit().putString("MerchantContact", value).apply();
    }

    public String getMerchantEWMShow() {
        return sp.getString("MerchantEWMShow", "");
    }

    public void setMerchantEWMShow(String value) {
        sp.edit().putString("MerchantEWMShow", value).apply();
    }

    public String getMerchantEWMSubmit() {
        return sp.getString("MerchantEWMSubmit", "");
    }

    public void setMerchantEWMSubmit(String value) {
        sp.edit().putString("MerchantEWMSubmit", value).apply();
    }

    public String getMerchantInfo() {
        return sp.getString("MerchantInfo", "");
    }

    public void setMerchantInfo(String value) {
        sp.edit().putString("MerchantInfo", value).apply();
    }

    public String getMerchantLa() {
        // MerchantLa and MerchantLo use a lower-case a and o, unlike FreeLA and MovementLA, and
        // keys are case-sensitive.
        return sp.getString("MerchantLa", "");
    }

    public void setMerchantLa(String value) {
        sp.edit().putString("MerchantLa", value).apply();
    }

    public String getMerchantLo() {
        return sp.getString("MerchantLo", "");
    }

    public void setMerchantLo(String value) {
        sp.edit().putString("MerchantLo", value).apply();
    }

    public String getMerchantLogoShow() {
        return sp.getString("MerchantLogoShow", "");
    }

    public void setMerchantLogoShow(String value) {
        sp.edit().putString("MerchantLogoShow", value).apply();
    }

    public String getMerchantLogoSubmit() {
        return sp.getString("MerchantLogoSubmit", "");
    }

    public void setMerchantLogoSubmit(String value) {
        sp.edit().putString("MerchantLogoSubmit", value).apply();
    }

    public String getMerchantName() {
        return sp.getString("MerchantName", "");
    }

    public void setMerchantName(String value) {
        sp.edit().putString("MerchantName", value).apply();
    }

    public String getMerchantPhone() {
        return sp.getString("MerchantPhone", "");
    }

    public void setMerchantPhone(String value) {
        sp.edit().putString("MerchantPhone", value).apply();
    }

    public String getMerchantPicsShow() {
        return sp.getString("MerchantPicsShow", "");
    }

    public void setMerchantPicsShow(String value) {
        sp.edit().putString("MerchantPicsShow", value).apply();
    }

    public String getMerchantPicsSubmit() {
        return sp.getString("MerchantPicsSubmit", "");
    }

    public void setMerchantPicsSubmit(String value) {
        sp.edit().putString("MerchantPicsSubmit", value).apply();
    }

    public String getMerchantTypeId() {
        return sp.getString("MerchantTypeId", "");
    }

    public void setMerchantTypeId(String value) {
        sp.edit().putString("MerchantTypeId", value).apply();
    }

    public String getMerchantTypeName() {
        return sp.getString("MerchantTypeName", "");
    }

    public void setMerchantTypeName(String value) {
        sp.edit().putString("MerchantTypeName", value).apply();
    }

    public String getMerchantYYZZMTZPShow() {
        // Like the other image fields, this one is kept as a Show key and a Submit key whose
        // values can differ.
        return sp.getString("MerchantYYZZMTZPShow", "");
    }

    public void setMerchantYYZZMTZPShow(String value) {
        sp.edit().putString("MerchantYYZZMTZPShow", value).apply();
    }

    public String getMerchantYYZZMTZPSubmit() {
        return sp.getString("MerchantYYZZMTZPSubmit", "");
    }

    public void setMerchantYYZZMTZPSubmit(String value) {
        sp.edit().putString("MerchantYYZZMTZPSubmit", value).apply();
    }

    public String getMovementAddr() {
        // The Movement draft fields begin here; clearMovementRecord() removes all sixteen.
        return sp.getString("MovementAddr", "");
    }

    public void setMovementAddr(String value) {
        sp.edit().putString("MovementAddr", value).apply();
    }

    public String getMovementAddrDetails() {
        return sp.getString("MovementAddrDetails", "");
    }

    public void setMovementAddrDetails(String value) {
        sp.edit().putString("MovementAddrDetails", value).apply();
    }

    public String getMovementContent() {
        return sp.getString("MovementContent", "");
    }

    public void setMovementContent(String value) {
        sp.edit().putString("MovementContent", value).apply();
    }

    public String getMovementDead() {
        return sp.getString("MovementDead", "");
    }

    public void setMovementDead(String value) {
        sp.edit().putString("MovementDead", value).apply();
    }

    public String getMovementEnd() {
        return sp.getString("MovementEnd", "");
    }

    public void setMovementEnd(String value) {
        sp.edit().putString("MovementEnd", value).apply();
    }

    public String getMovementLA() {
        return sp.getString("MovementLA", "");
    }

    public void setMovementLA(String value) {
        sp.edit().putString("MovementLA", value).apply();
    }

    public String getMovementLO() {
        return sp.getString("MovementLO", "");
    }

    public void setMovementLO(String value) {
        sp.edit().putString("MovementLO", value).apply();
    }

    public String getMovementMoney() {
        // Kept as text like every other draft value, so an unset amount reads as "", never as 0.
        return sp.getString("MovementMoney", "");
    }

    public void setMovementMoney(String value) {
        sp.edit().putString("MovementMoney", value).apply();
    }

    public String getMovementNum() {
        return sp.getString("MovementNum", "");
    }

    public void setMovementNum(String value) {
        sp.edit().putString("MovementNum", value).apply();
    }

    public String getMovementPhone() {
        return sp.getString("MovementPhone", "");
    }

    public void setMovementPhone(String value) {
        sp.edit().putString("MovementPhone", value).apply();
    }

    public String getMovementStart() {
        return sp.getString("MovementStart", "");
    }

    public void setMovementStart(String value) {
        sp.edit().putString("MovementStart", value).apply();
    }

    public String getMovementTitle() {
        return sp.getString("MovementTitle", "");
    }

    public void setMovementTitle(String value) {
        sp.edit().putString("MovementTitle", value).apply();
    }

    public String getMovementTypeId() {
        return sp.getString("MovementTypeId", "");
    }

    public void setMovementTypeId(String value) {
        sp.edit().putString("MovementTypeId", value).apply();
    }

    public String getMovementTypeName() {
        return sp.getString("MovementTypeName", "");
    }

    public void setMovementTypeName(String value) {
        sp.edit().putString("MovementTypeName", value).apply();
    }

    public String getMovementUrlShow() {
        return sp.getString("MovementUrlShow", "");
    }

    public void setMovementUrlShow(String value) {
        sp.edit().putString("MovementUrlShow", value).apply();
    }

    public String getMovementUrlSubmit() {
        return sp.getString("MovementUrlSubmit", "");
    }

    public void setMovementUrlSubmit(String value) {
        sp.edit().putString("MovementUrlSubmit", value).apply();
    }

    public String getReportContent() {
        // The Report draft has three keys, all cleared by clearReportRecord().
        return sp.getString("ReportContent", "");
    }

    public void setReportContent(String value) {
        sp.edit().putString("ReportContent", value).apply();
    }

    public String getReportUrlShow() {
        return sp.getString("ReportUrlShow", "");
    }

    public void setReportUrlShow(String value) {
        sp.edit().putString("ReportUrlShow", value).apply();
    }

    public String getReportUrlSubmit() {
        return sp.getString("ReportUrlSubmit", "");
    }

    public void setReportUrlSubmit(String value) {
        // Setting a Report value to "" still stores the key; only clearReportRecord(), clearAll()
        // or a null value removes it.
        sp.edit().putString("ReportUrlSubmit", value).apply();
    }
}
