package cn.fenbedex.fensib.universe.contact;

import cn.fenbedex.fensib.chat.list.WaUserInfoModel;
import cn.fenbedex.fensib.framework.yang.recycleview.select.Selectable;

import unnamed.PinyinConverter;
import unnamed.StringHelper;

/**
 * Row model for the contact list. The display name is the remark when set, otherwise the nickname.
 */
public class ContactItem implements Selectable {
    public WaUserInfoModel userModel;
    public boolean selectable = true;   // 是否显示可选框
    public boolean selected;
    public String remark;   // 备注
    public boolean hidden;

    public String pinyin;
    public String nameTag;
    public int sortIndex;

    public ContactItem(WaUserInfoModel userModel) {
        this.userModel = userModel;
        // A null userModel leaves pinyin null. The getters below all need a non-null userModel.
        if (this.userModel != null) {
            remark = userModel.remark;
            buildPinyin();
        }
    }


    public String getDisplayName() {
        if (!StringHelper.isEmpty(remark)) {
            return remark;
        } else {
            return userModel.getNickName();
        }
    }



    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }


    @Override
    public boolean isSelectable() {
        return selectable;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    public int getUserId() {
        return userModel.getUserId();
    }

    public String getNickName() {
        return userModel.getNickName();
    }

    public String getAvatar() {
        return userModel.getAvatar();
    }

    private void buildPinyin() {
        // Runs only from the constructor, after remark is taken from the model, so pinyin follows
        // the display name. Setting remark later does not update pinyin.
        String name = getDisplayName();
        // A contact without a name sorts with the other non-letter names, last.
        if (StringHelper.isEmpty(name)) {
            pinyin = "#";
            return;
        }
        pinyin = PinyinConverter.getInstance().toPinyin(name);
    }
}
