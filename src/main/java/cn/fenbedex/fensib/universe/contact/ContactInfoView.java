/*
 * Shows a profile card in one of two modes fixed at construction: mode 0 is an editable form for
 * the current user, and any other mode is a read-only view of another user. The constructor stacks
 * the avatar, the mode's rows and a save button inside a scroll view under a title bar; the button
 * is hidden outside mode 0. setMyCardModel fills the mode-0 rows kept in infoItems, and tapping a
 * row opens a popup whose callback writes the value back. setFriendModel fills the growthItems
 * rows from an asynchronous user-info lookup. Both setters address rows by list index, so they
 * depend on the order in which the rows are added.
 */
package cn.fenbedex.fensib.universe.contact;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.corelib.core.ValueCallback;
import cn.fenbedex.fensib.AppRouter;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.UserSession;
import cn.fenbedex.fensib.activity.InfoItemView;
import cn.fenbedex.fensib.chat.list.WaUserInfoModel;
import cn.fenbedex.fensib.home.user.ProfileEditView;
import cn.fenbedex.fensib.home.user.WaOccupationPickView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CardTitleBar;
import unnamed.CityPicker;
import unnamed.HttpClient;
import unnamed.PopupConfig;
import unnamed.SafeClickListener;
import unnamed.StringUtils;
import unnamed.UserInfoRepository;
import unnamed.ViewUtils;

public class ContactInfoView extends FrameLayout {

    private CardTitleBar titleBar;
    private ScrollView scrollView;
    private LinearLayout contentLayout;
    private int margin;
    /**
     * Wrap-content params with a bottom margin of 26 dp; a row added with them ends a visual group
     * and leaves a gap before the next one.
     */
    private FrameLayout.LayoutParams itemParams;
    private FrameLayout.LayoutParams buttonParams;
    private TextView saveButton;
    private AvatarEditView avatarView;
    private int mode = 0; //0:填写资料页面   1:增长黑盒页面
    /**
     * Set only by setMyCardModel; the visibility row reads and updates it, so that row must not be
     * tapped before a model has been set.
     */
    private UserCardModel cardModel;
    /**
     * Stays empty until the visibility row is first tapped, which copies the model's value in;
     * after that it holds the last value the popup reported.
     */
    private String wechatVisibility = ""; //微信号公开还是隐藏状态
    /**
     * Rows of the read-only mode, as indexed by setFriendModel: 0 name, 1 description, 2 city, 3
     * industry, 4 company, 5 position, 6 WeChat ID.
     */
    private List<InfoItemView> growthItems = new ArrayList<>();
    /**
     * Rows of the edit mode, as indexed by setMyCardModel and the city picker: 0 name, 1
     * description, 2 WeChat ID, 3 WeChat visibility, 4 phone, 5 city, 6 industry, 7 company, 8
     * position.
     */
    private List<InfoItemView> infoItems = new ArrayList<>();
    /**
     * Rebuilt on every tap of the city row, so it holds only the most recent picker.
     */
    private CityPicker cityPicker;

    public ContactInfoView(@NonNull Context context, int mode) {
        super(context);
        this.setBackgroundColor(0xfff1f3f5);
        this.mode = mode;
        // One vertical gap, reused between groups of rows and above and below the save button.
        margin = ViewUtils.dpToPx(26);
        itemParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        itemParams.setMargins(0, 0, 0, margin);

        // The save button is full width and 44 dp high. Its side margins are 74 raw pixels, and
        // its vertical margins match the gap between row groups.
        buttonParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(44));
        buttonParams.gravity = Gravity.CENTER_HORIZONTAL;
        buttonParams.setMargins(74, margin, 74, margin);

        titleBar = new CardTitleBar(getContext());
        this.addView(titleBar);

        scrollView = new ScrollView(context);
        this.addView(scrollView);

        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(contentLayout);

        // The avatar comes first in the scroll content in both modes; AvatarEditView is also given
        // the mode.
        avatarView = new AvatarEditView(context, mode);
        contentLayout.addView(avatarView, itemParams);

        // Only one of the two row sets is built, so only one of infoItems and growthItems ever has
        // entries. setMyCardModel must therefore be used only in mode 0, and setFriendModel only
        // in the other mode.
        if (this.mode == 0) {
            titleBar.setTitle("填写资料");
            addEditItems(context);
        } else {
            titleBar.setTitle("增长黑盒");
            addGrowthItems(context);
        }

        saveButton = new TextView(context);
        saveButton.setBackgroundResource(R.drawable.rd1_f5396d);
        saveButton.setTextSize(18);
        saveButton.setTextColor(0xff333333);
        saveButton.setText("保存");
        saveButton.setGravity(Gravity.CENTER);
        saveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns early on a rapid repeat tap, or when needLogin reports true. Otherwise
                // the button sends nothing itself: it only shows a success tip and leaves the
                // screen.
                if (StringUtils.isFastClick()) {
                    return;
                }
                if (StringUtils.needLogin(getContext())) {
                    return;
                }
                AppRouter.getInstance().showSuccessTip("保存成功");
                AppRouter.getInstance().goBack();
            }
        });
        contentLayout.addView(saveButton, buttonParams);
        // In the other mode the button is still added, but GONE keeps it from taking any space.
        if (mode != 0) {
            saveButton.setVisibility(View.GONE);
        }
    }


    /**
     * 填写资料页面item, 增加点击事件
     */
    public void addEditItems(final Context context) {

        final InfoItemView nameView = new InfoItemView(context);
        nameView.setTitle("姓名");
        this.contentLayout.addView(nameView);
        this.infoItems.add(nameView);
        // Each editable row opens a popup prefilled with the row's current text. The popup's
        // callback writes the returned text back into the same row through the final local
        // captured here.
        nameView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                AppRouter.getInstance().showPopup(new ProfileEditView(context, "姓名", nameView.getValueText(), new ValueCallback<String>() {
                    @Override
                    public void onValue(String rst) {
                        nameView.setValue(rst);
                    }
                }), PopupConfig.defaultConfig());
            }
        });

        final InfoItemView descView = new InfoItemView(context);
        descView.setTitle("简介");
        this.contentLayout.addView(descView);
        this.infoItems.add(descView);
        descView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                AppRouter.getInstance().showPopup(new ProfileEditView(context, "简介", descView.getValueText(), new ValueCallback<String>() {
                    @Override
                    public void onValue(String rst) {
                        descView.setValue(rst);
                    }
                }), PopupConfig.defaultConfig());
            }
        });

        final InfoItemView wchatView = new InfoItemView(context);
        wchatView.setTitle("微信号");
        this.contentLayout.addView(wchatView);
        this.infoItems.add(wchatView);
        wchatView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                AppRouter.getInstance().showPopup(new ProfileEditView(context, "微信号", wchatView.getValueText(), new ValueCallback<String>() {
                    @Override
                    public void onValue(String rst) {
                        wchatView.setValue(rst);
                    }
                }), PopupConfig.defaultConfig());
            }
        });

        final InfoItemView wchatSeeView = new InfoItemView(context);
        wchatSeeView.setTitle("微信号是否公开可见");
        this.contentLayout.addView(wchatSeeView);
        this.infoItems.add(wchatSeeView);
        wchatSeeView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                // The model's value is copied in only while the field is still empty. After the
                // first choice, the popup therefore opens with the locally chosen value rather
                // than the model's.
                if ("".equals(wechatVisibility)) {
                    wechatVisibility = cardModel.getWeixinVisibility();
                }
                AppRouter.getInstance().showPopup(new WeChatVisibilityView(context, wechatVisibility, new ValueCallback<String>() {
                    @Override
                    public void onValue(String rst) {
                        // A choice updates both the field and the model, and setWechatVisibility
                        // then redraws row 3 from the model's flag.
                        wechatVisibility = rst;
                        cardModel.setWeixinVisibility(rst);
                        setWechatVisibility(cardModel);
                    }
                }), PopupConfig.defaultConfig());
            }
        });

        // The phone row gets no click listener, so it cannot be edited here. Its hidden divider
        // and its itemParams close the first group.
        final InfoItemView phoneView = new InfoItemView(context);
        phoneView.setTitle("手机号");
        phoneView.hideDivider();
        this.contentLayout.addView(phoneView, itemParams);
        this.infoItems.add(phoneView);

        final InfoItemView cityView = new InfoItemView(context);
        cityView.setTitle("城市");
        this.contentLayout.addView(cityView);
        this.infoItems.add(cityView);
        cityView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                // Opens a fresh picker; the chosen city goes into row 5 and is posted to the
                // server.
                showCityPicker();
            }
        });


        final InfoItemView jobsView = new InfoItemView(context);
        jobsView.setTitle("行业");
        this.contentLayout.addView(jobsView);
        this.infoItems.add(jobsView);
        jobsView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                // Industry is chosen from a dedicated picker popup rather than typed as free text;
                // the picked value is written back in the same way as the other rows.
                AppRouter.getInstance().showPopup(new WaOccupationPickView(context, jobsView.getValueText(), new ValueCallback<String>() {
                    @Override
                    public void onValue(String rst) {
                        jobsView.setValue(rst);
                    }
                }), PopupConfig.defaultConfig());
            }
        });

        final InfoItemView companyView = new InfoItemView(context);
        companyView.setTitle("公司");
        this.contentLayout.addView(companyView);
        this.infoItems.add(companyView);
        companyView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                AppRouter.getInstance().showPopup(new ProfileEditView(context, "公司", companyView.getValueText(), new ValueCallback<String>() {
                    @Override
                    public void onValue(String rst) {
                        companyView.setValue(rst);
                    }
                }), PopupConfig.defaultConfig());
            }
        });

        final InfoItemView positionView = new InfoItemView(context);
        positionView.setTitle("岗位");
        positionView.hideDivider();
        // The position row closes the second group with a bottom gap, just as the phone row closes
        // the first.
        this.contentLayout.addView(positionView, itemParams);
        this.infoItems.add(positionView);
        positionView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                AppRouter.getInstance().showPopup(new WaContactCardPositionSetting(context, positionView.getValueText(), new ValueCallback<String>() {
                    @Override
                    public void onValue(String rst) {
                        positionView.setValue(rst);
                    }
                }), PopupConfig.defaultConfig());
            }
        });
    }

    private void showCityPicker() {
        // Builds and shows a new picker on each call, starting at the builder's default province,
        // city and district, with only province and city selectable.
        cityPicker = new CityPicker.Builder(getContext())
                    .setTextSize(20)
                    .setTitle(" ")
                    .setPopupBackground(0xA0000000)
                    .setTitleBackgroundColor("#C4C4C4")
                    .setTitleTextColor("#000000")
                    .setPopupBackground(0xA0000000)
                    .setConfirmTextColor("#000000")
                    .setCancelTextColor("#000000")
                    .setProvince("xx省")
                    .setCity("xx市")
                    .setDistrict("xx区")
                    .setTextColor(Color.parseColor("#000000"))
                    .setProvinceCyclic(true)
                    .setCityCyclic(false)
                    .setDistrictCyclic(false)
                    .setVisibleItems(7)
                    .setItemPadding(10)
                    .setOnlyProvinceAndCity(true)
                    .build();

        cityPicker.setOnCitySelectListener(new CityPicker.OnCitySelectListener() {

            @Override
            public void onSelected(String... strings) {
                // The second selected string is taken as the city. For a choice of province P and
                // city C, row 5 shows C and only C is posted. Cancelling changes nothing.
                String city = strings[1];
                setItemText(infoItems.get(5), city);
                setUserCity(city);
            }

            @Override
            public void onCancel() {

            }
        });
        cityPicker.show();
    }

    /**
     * 增长黑盒页面的item
     */
    public void addGrowthItems(Context context) {
        // None of these rows has a listener, so this mode is display-only. The WeChat ID row is
        // added last and has its divider hidden.
        final InfoItemView nameView = new InfoItemView(context);
        nameView.setTitle("姓名");
        this.contentLayout.addView(nameView);
        this.growthItems.add(nameView);

        final InfoItemView descView = new InfoItemView(context);
        descView.setTitle("简介");
        this.contentLayout.addView(descView);
        this.growthItems.add(descView);

        final InfoItemView cityView = new InfoItemView(context);
        cityView.setTitle("城市");
        this.contentLayout.addView(cityView);
        this.growthItems.add(cityView);

        final InfoItemView jobsView = new InfoItemView(context);
        jobsView.setTitle("行业");
        this.contentLayout.addView(jobsView);
        this.growthItems.add(jobsView);

        final InfoItemView companyView = new InfoItemView(context);
        companyView.setTitle("公司");
        this.contentLayout.addView(companyView);
        this.growthItems.add(companyView);

        final InfoItemView positionView = new InfoItemView(context);
        positionView.setTitle("岗位");
        this.contentLayout.addView(positionView);
        this.growthItems.add(positionView);

        final InfoItemView wchatView = new InfoItemView(context);
        wchatView.setTitle("微信号");
        wchatView.hideDivider();
        this.contentLayout.addView(wchatView);
        this.growthItems.add(wchatView);

    }

    public void setMyCardModel(UserCardModel model) {
        // Requires mode 0 and a non-null model. The model is kept for the visibility row, and each
        // field is copied into its row by index.
        cardModel = model;
        this.avatarView.setModel(model.getAvatar()); //头像信息

        this.setItemText(this.infoItems.get(0), model.getName());
        this.setItemText(this.infoItems.get(1), model.getDesc());
        this.setItemText(this.infoItems.get(2), model.getWeixinAccount());
        this.setItemText(this.infoItems.get(4), model.getPhone());
        setItemText(infoItems.get(5), model.getCity());
        // A null career is passed on as the empty string, so the row shows 暂无.
        if(model.getCareer() == null)
            setItemText(this.infoItems.get(6), "");
        else
            this.setItemText(this.infoItems.get(6), model.getCareer().getCareer_text());
        this.setItemText(this.infoItems.get(7), model.getCompany());
        this.setItemText(this.infoItems.get(8), model.getCompanyPosition());

        setWechatVisibility(model);
    }

    /**
     * 微信号开放状态
     * @param model
     */
    private void setWechatVisibility(UserCardModel model) {
        // Reads the model's boolean flag rather than its visibility string, so the row shows
        // either 可见 or 不可见.
        String weixinVisibility = model.isWeixinVisible() ? "可见" : "不可见";
        this.setItemText(this.infoItems.get(3), weixinVisibility);
    }

    /**
     * 根据userid 设置增胀黑盒模式所有的数据
     *
     * @param userId
     */
    public void setFriendModel(int userId) {
        // Requires the non-zero mode, since the rows are filled by index into growthItems. Nothing
        // is filled until the lookup's callback runs.
        UserInfoRepository.getInstance().getUserInfo(userId, new ResultCallback<WaUserInfoModel>() {
            @Override
            public void onResult(Exception e, WaUserInfoModel rst) {
                // A failed load (no such user, no network) shows its message and leaves the rows.
                if (e != null) {
                    AppRouter.getInstance().showToast(e.getMessage());
                    return;
                }
                avatarView.setModel(rst.mAvatar); //头像信息
                setItemText(growthItems.get(0), rst.mNickName);
                // An empty description gets its own wording instead of the generic "暂无", so
                // setValue is called directly.
                if ("".equals(rst.getDesc()))
                    growthItems.get(1).setValue("TA还没有简介");
                else
                    growthItems.get(1).setValue(rst.getDesc());
                setItemText(growthItems.get(2), rst.city);
                // Here career is a JSON object; optString yields an empty string when career_text
                // is absent, and setItemText turns that into 暂无.
                if (rst.career == null)
                    setItemText(growthItems.get(3), "");
                else
                    setItemText(growthItems.get(3), rst.career.optString("career_text"));
                setItemText(growthItems.get(4), rst.company);
                setItemText(growthItems.get(5), rst.company_position);
                setItemText(growthItems.get(6), rst.weixin_account);
            }
        });
    }

    /**
     * 设置item值
     *
     * @param item
     * @param text
     */
    public void setItemText(InfoItemView item, String text) {
        // Only the empty string is replaced with "暂无". Null is passed to setValue unchanged.
        if ("".equals(text)) {
            item.setValue("暂无");
        } else {
            item.setValue(text);
        }

    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // A zero spec is UNSPECIFIED with size 0, so the title bar picks its own height. The
        // scroll view gets exactly the rest: for example, 1920 - 132 = 1788 px under a 132 px bar.
        titleBar.measure(widthMeasureSpec, 0);
        ViewUtils.measureExactly(scrollView, width, height - titleBar.getMeasuredHeight());

        // Takes the full size of both specs without looking at their modes.
        this.setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The title bar is placed at the top left and the scroll view directly below it; both keep
        // their measured sizes.
        ViewUtils.layoutView(titleBar, 0, 0);
        ViewUtils.layoutView(scrollView, 0, titleBar.getBottom());
    }

    /**
     * 选择城市
     * @param city 所选城市
     */
    private void setUserCity(String city) {
        // If building the JSON body throws, no request is sent and nothing is shown.
        try {
            // The body carries the current uid and the chosen city; the session token goes in the
            // query string.
            JSONObject body = new JSONObject();
            body.put("uid", UserSession.getUid());
            body.put("city", city);
            String url = "https://backend.example/profile/user/city/put?token=" + UserSession.getToken();
            HttpClient.post(url, body.toString(), new HttpClient.Callback() {
                @Override
                public void done(Exception e, String text) {
                    try {
                        JSONObject reply = new JSONObject(text);
                        // An err_no of 0 counts as success, and the result's message is toasted
                        // when there is one; any other code shows a failure toast instead.
                        if (reply.getInt("err_no") == 0) {

                            String message = StringUtils.getResultMessage(reply.getJSONObject("result"));
                            if (message != null) {
                                AppRouter.getInstance().showToast(message);
                            }
                        } else {
                            AppRouter.getInstance().showToast("获取验证码失败");
                        }
                    } catch (Exception err) {
                        // No reply (a network error) or one that is not the expected JSON.
                        err.printStackTrace();
                        AppRouter.getInstance().showToast("网络错误，请稍后重试");
                    }
                }
            });
        } catch (JSONException ignored) {
        }
    }


}
