package com.dralavia.thirtydayfitnesschallenge.model;

/**
 * One row of a settings list. Type 5 is a section header, 2 a row with a switch, 0 a plain action.
 * Rows are told apart by titleId, the string resource id of their title.
 */
public class SettingItem {
    private int type;
    private int titleId;
    private String title;
    private String summary;
    private int icon;
    private boolean checked;
    private boolean showDivider = true;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTitleId() {
        return titleId;
    }

    public void setTitleId(int titleId) {
        this.titleId = titleId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isShowDivider() {
        return showDivider;
    }

    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
    }
}
