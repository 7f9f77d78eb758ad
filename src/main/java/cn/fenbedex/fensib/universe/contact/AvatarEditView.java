/*
 * Shows the current user's avatar in a white block, centred above a grey hint line, and either
 * lets the user pick a new avatar or previews someone else's, depending on the constructor type.
 * In edit mode a tap sets mAvatarChanged and starts the picture selection activity. The listener
 * registered in onAttachedToWindow then hears about the change from UserProfileManager and calls
 * loadAvatar, which draws the profile URL with rounded corners and posts that URL through
 * uploadAvatar. In preview mode setModel stores the URL that a tap opens in ImagePreviewer.
 * onMeasure and onLayout place both children by hand, and the block is 30dp shorter when the hint
 * is hidden.
 */
package cn.fenbedex.fensib.universe.contact;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.corelib.core.Logger;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.UserSession;
import cn.fenbedex.fensib.WaApplication;
import cn.fenbedex.fensib.WaPictureSelectActivity;
import cn.fenbedex.fensib.card_feature.task.TaskCenter;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CacheStrategy;
import unnamed.EventTracker;
import unnamed.HttpClient;
import unnamed.ImageLoader;
import unnamed.ImageOptions;
import unnamed.ImagePreviewer;
import unnamed.RoundTransform;
import unnamed.SafeClickListener;
import unnamed.StringUtils;
import unnamed.UserProfileCallbacks;
import unnamed.UserProfileManager;
import unnamed.ViewUtils;

/**
 * 头像显示类
 */

public class AvatarEditView extends FrameLayout implements View.OnClickListener {

  private ImageView mAvatarView;//头像
  private TextView mHintView;//提示
  private int mViewHeight; //高度
  private int mAvatarSize; //头像尺寸
  private int mPadding; //头像和文字提示的间距
  /**
   * Set by the first tap on the avatar or hint and never reset, so every later avatar change heard
   * by this view also reports the task.
   */
  private boolean mAvatarChanged = false;
  /**
   * Written only by setModel and read only by the preview tap.
   */
  private String mAvatarUrl = "";
  /**
   * Created only for type 0 and null otherwise, which is why onAttachedToWindow checks it before
   * registering.
   */
  private UserProfileCallbacks.OnAvatarChangedListener mAvatarListener;

  /**
   * Type 0 edits the user's own avatar: taps open the picture picker, and avatar changes reload
   * the image while the view is attached. Any other type only previews the URL given to setModel,
   * with the hint hidden.
   */
  public AvatarEditView(@NonNull Context context, int type) {

    super(context);
    this.setBackgroundColor(Color.WHITE);
    // Height with the hint shown; onMeasure takes 30dp off when the hint is gone, giving 100dp.
    mViewHeight = ViewUtils.dpToPx(130);
    mAvatarSize = ViewUtils.dpToPx(70);
    mPadding = ViewUtils.dpToPx(8);

    mAvatarView = new ImageView(context);
    // Placeholder until loadAvatar or setModel replaces it.
    mAvatarView.setImageResource(R.drawable.default_avatar);
    this.addView(mAvatarView);

    mHintView = new TextView(context);
    mHintView.setTextColor(0xff808080);
    mHintView.setTextSize(12);
    mHintView.setText("点击修改头像");
    this.addView(mHintView);

    if(type == 0){
      mAvatarView.setOnClickListener(this);
      mHintView.setOnClickListener(this);
      mAvatarListener = new UserProfileCallbacks.OnAvatarChangedListener() {
        @Override
        public void onAvatarChanged(String url) {
          // The task is reported only when mAvatarChanged is set, once the user has opened the
          // picker. The reload runs on every change.
          if (mAvatarChanged){
            TaskCenter.getInstance().notifyTaskDone(true);
          }
          loadAvatar();
        }
      };
    }
    else {
      mHintView.setVisibility(GONE);
      mAvatarView.setOnClickListener(new SafeClickListener() {
        @Override
        public void onSafeClick(View view) {
          // The tap is dropped when StringUtils reports a fast repeat click or an unavailable
          // context.
          if(StringUtils.isFastClick()){
            return;
          }
          if(StringUtils.isUnavailable(getContext())){
            return;
          }

          ImagePreviewer.getInstance().show(mAvatarUrl);
        }
      });
    }
  }

  //获取并显示头像
  public void loadAvatar() {
    // The URL comes from the profile singleton, not from mAvatarUrl, so a URL passed to setModel
    // plays no part here.
    String url = UserProfileManager.getInstance().getAvatarUrl();
    // A null or empty URL shows the default picture and skips both the image load and the upload.
    if (TextUtils.isEmpty(url)) {
      mAvatarView.setImageResource(R.drawable.ic_default_user_pic);
    } else {
      // Returns before loading and before uploading when the context is destroyed.
      if(StringUtils.isDestroyed(getContext()))return;
      ImageLoader.with(getContext())
              .load(url)
              .apply(new ImageOptions()
                      .diskCacheStrategy(CacheStrategy.DEFAULT)
                      .defaultImage(R.drawable.ic_default_user_pic)
                      .transform(new RoundTransform(WaApplication.sAppContext, mAvatarSize, mAvatarSize / 10))
              ).into(mAvatarView);
      //上传头像地址
      uploadAvatar(url);
    }
  }

  public void setModel(String url) {
    mAvatarUrl = url;
    // Rounded with a fixed 4-unit radius instead of the tenth-of-size radius used by loadAvatar.
    ViewUtils.loadRoundImage(mAvatarView, url, mAvatarSize, mAvatarSize, ViewUtils.scalePx(4));
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (mAvatarListener != null) {
      UserProfileManager.getInstance().addAvatarListener(mAvatarListener);
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // A closed page stops listening, so the singleton does not keep it.
    UserProfileManager.getInstance().removeAvatarListener(mAvatarListener);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int width = MeasureSpec.getSize(widthMeasureSpec);

    ViewUtils.measureExactly(mAvatarView, mAvatarSize, mAvatarSize);
    // Both zero specs are UNSPECIFIED, so the hint takes its natural size; it is measured even
    // when hidden.
    mHintView.measure(0, 0);
    if(mHintView.getVisibility() == VISIBLE){
      this.setMeasuredDimension(width, mViewHeight);
    }
    else {
      this.setMeasuredDimension(width, mViewHeight - ViewUtils.dpToPx(30));
    }
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    //头像居中
    int avatarX = (getMeasuredWidth() - mAvatarSize) / 2;
    int avatarY = 0;
    if(mHintView.getVisibility() == VISIBLE){
      // Centres the avatar, gap and hint as one block: with height 130dp, avatar 70dp, gap 8dp and
      // a 16dp hint, (130-70-8-16)/2 = 18dp.
      avatarY = (getMeasuredHeight() - mAvatarSize - mPadding - mHintView.getMeasuredHeight()) / 2;
    }else {
      // With the hint gone the height is 100dp, so the avatar sits at (100-70)/2 = 15dp.
      avatarY = (getMeasuredHeight() - mAvatarSize) / 2;
    }
    ViewUtils.layoutView(mAvatarView, avatarX, avatarY);
    //提示放到头像的下面并居中
    int hintX = (getMeasuredWidth() - mHintView.getMeasuredWidth()) / 2;
    // Placed below the avatar even when hidden; a GONE view is not drawn.
    int hintY = avatarY + mAvatarView.getMeasuredHeight() + mPadding;
    ViewUtils.layoutView(mHintView, hintX, hintY);
  }

  @Override
  public void onClick(View v) {
    if (v == mAvatarView || v == mHintView) {
      EventTracker.getInstance().onEvent(getContext(),"set_user_userpic");
      // Set before leaving for the picker so the later change callback reports the task.
      mAvatarChanged = true;
      Intent selectIntent = new Intent(getContext(), WaPictureSelectActivity.class);
      getContext().startActivity(selectIntent);
    }
  }

  public void uploadAvatar(String url) {
    JSONObject body = new JSONObject();
    // The session token travels in the query string; uid and the avatar URL go in the JSON body.
    String requestUrl = "https://api.example/profile/user/avatar/put?token=" + UserSession.getToken();
    try {
      body.put("uid",UserSession.getUid());
      body.put("avatar",url);

      // The callback only logs the response text, so this view shows no result of the upload.
      HttpClient.post(requestUrl,body.toString(), new HttpClient.Callback() {
        @Override
        public void done(Exception e, String text) {
          Logger.debug("mjqqpppp"+text);

        }
      });
    } catch (JSONException e) {

    }
  }



}
