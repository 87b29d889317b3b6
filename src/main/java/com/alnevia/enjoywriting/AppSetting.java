/*
 * Holds app-wide settings as a LitePal table row: page sizes for paged lists, three STOR_ strings,
 * QQ_SSO_PWD and CONTACT_EW_ID, each with a plain getter and setter. AppContext.getSetting reads
 * the first stored row, setSetting saves one, and clearDB deletes them all. After that deletion, a
 * newly built instance starts again from the field defaults below.
 */
package com.alnevia.enjoywriting;

import org.litepal.annotation.Column;
import org.litepal.crud.DataSupport;

public class AppSetting extends DataSupport {
    /**
     * Declared unique and defaulting to 1, so every new instance carries the same id value.
     */
    @Column(unique = true)
    public int id = 1;
    /**
     * When no row has been saved, a new instance uses these defaults: 10 writings, 5 class items,
     * 10 comments and 10 messages per page.
     */
    public int PAGE_SIZE_WR = 10;//一页作文数量
    public int PAGE_SIZE_CK = 5;//课堂页尺寸
    public int PAGE_SIZE_COMMENT = 10;//一页评论数量
    public int PAGE_SIZE_MSG = 10;
    /**
     * The three STOR_ strings have no default and stay null until set.
     */
    public String STOR_WRITINGREVIEW;
    public String STOR_COMPOSITION;
    public String STOR_DARENAPP;
    public String QQ_SSO_PWD = "QQ_SSO_PWD_PLACEHOLDER";

    /**
     * Defaults to 0 until set.
     */
    public long CONTACT_EW_ID ;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPAGE_SIZE_WR() {
        return PAGE_SIZE_WR;
    }

    public void setPAGE_SIZE_WR(int PAGE_SIZE_WR) {
        this.PAGE_SIZE_WR = PAGE_SIZE_WR;
    }

    public int getPAGE_SIZE_CK() {
        return PAGE_SIZE_CK;
    }

    public void setPAGE_SIZE_CK(int PAGE_SIZE_CK) {
        this.PAGE_SIZE_CK = PAGE_SIZE_CK;
    }

    public int getPAGE_SIZE_COMMENT() {
        return PAGE_SIZE_COMMENT;
    }

    public void setPAGE_SIZE_COMMENT(int PAGE_SIZE_COMMENT) {
        this.PAGE_SIZE_COMMENT = PAGE_SIZE_COMMENT;
    }

    public int getPAGE_SIZE_MSG() {
        return PAGE_SIZE_MSG;
    }

    public void setPAGE_SIZE_MSG(int PAGE_SIZE_MSG) {
        this.PAGE_SIZE_MSG = PAGE_SIZE_MSG;
    }

    public String getSTOR_WRITINGREVIEW() {
        return STOR_WRITINGREVIEW;
    }

    public void setSTOR_WRITINGREVIEW(String STOR_WRITINGREVIEW) {
        this.STOR_WRITINGREVIEW = STOR_WRITINGREVIEW;
    }

    public String getSTOR_COMPOSITION() {
        return STOR_COMPOSITION;
    }

    public void setSTOR_COMPOSITION(String STOR_COMPOSITION) {
        this.STOR_COMPOSITION = STOR_COMPOSITION;
    }

    public String getSTOR_DARENAPP() {
        return STOR_DARENAPP;
    }

    public void setSTOR_DARENAPP(String STOR_DARENAPP) {
        this.STOR_DARENAPP = STOR_DARENAPP;
    }

    public String getQQ_SSO_PWD() {
        return QQ_SSO_PWD;
    }

    public void setQQ_SSO_PWD(String QQ_SSO_PWD) {
        this.QQ_SSO_PWD = QQ_SSO_PWD;
    }

    public long getCONTACT_EW_ID() {
        return CONTACT_EW_ID;
    }

    public void setCONTACT_EW_ID(long CONTACT_EW_ID) {
        this.CONTACT_EW_ID = CONTACT_EW_ID;
    }
}
