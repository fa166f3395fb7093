/*
 * Holds one help category: its id, title, an integer flag taken from "isdetail", and an array of
 * HelpItem rows that Help fills after calling createHelpItem.
 */
package com.pt.gamesdk.help;

/**
 * 帮助中心列表的实体类
 *   内部包含帮助信息类的集合
 */
public class HelpType {
    private String helpId;      // 帮助id
    private String helpTitle;   // 帮助信息标题
    private int isDefault;      // 是否特殊类型
    private HelpItem[] helpItems;   // 帮助信息列表

    public HelpType() {
    }

    /**
     * Allocates the array but leaves every slot null, unlike createHelpItem.
     */
    public HelpType(int size) {
        helpItems = new HelpItem[size];
    }

    public void setHelpId(String helpId) {
        this.helpId = helpId;
    }

    public String getHelpId() {
        return helpId;
    }

    public void setHelpTitle(String helpTitle) {
        this.helpTitle = helpTitle;
    }

    public String getHelpTitle() {
        return helpTitle;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }

    public int getIsDefault() {
        return isDefault;
    }

    /**
     * Replaces any earlier array with one of new, empty items for the caller to fill.
     */
    public void createHelpItem(int size) {
        // Replaces any earlier array, so items set before a second call are lost.
        helpItems = new HelpItem[size];
        for (int i = 0; i < size; i++) {
            helpItems[i] = new HelpItem();
        }
    }

    /**
     * Requires createHelpItem or the sized constructor to have run, and i to lie in 0..size-1.
     */
    public HelpItem getHelpItem(int i) {
        return helpItems[i];
    }

}
