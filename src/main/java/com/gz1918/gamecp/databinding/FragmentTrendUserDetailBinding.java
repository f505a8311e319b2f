/*
 * Declares the binding type for the fragment_trend_user_detail layout. It holds final references
 * to the layout's 26 views, filled once by a subclass constructor, and a bindable TrendViewModel
 * slot that the subclass's setViewModel fills. The static inflate and bind methods create or
 * attach an instance. They default the binding component to DataBindingUtil.getDefaultComponent()
 * and pass the layout id on to ViewDataBinding.
 */
package com.gz1918.gamecp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.facebook.drawee.view.SimpleDraweeView;
import com.gz1918.gamecp.R;
import com.gz1918.gamecp.customview.fresco.AvatarDraweeView;
import com.gz1918.gamecp.home_page.trend.TrendViewModel;
import com.gz1918.gamecp.home_page.trend_detail.TopicView;

/**
 * Abstract, so instances come from a subclass that knows the slot layout; callers obtain them
 * through inflate or bind.
 */
public abstract class FragmentTrendUserDetailBinding extends ViewDataBinding {
  @NonNull
  public final ImageView chatIcon;

  @NonNull
  public final TextView commentsCount;

  @NonNull
  public final TextView firstBlood;

  @NonNull
  public final LinearLayout firstBloodC;

  @NonNull
  public final ImageView follow;

  @NonNull
  public final ImageView iconFemale;

  @NonNull
  public final ImageView iconMale;

  @NonNull
  public final TextView likeCount;

  @NonNull
  public final ImageView likeIcon;

  @NonNull
  public final TextView orderCount;

  @NonNull
  public final TextView postDate;

  @NonNull
  public final TextView priceText;

  @NonNull
  public final TextView replyCount;

  @NonNull
  public final RelativeLayout serviceC;

  @NonNull
  public final SimpleDraweeView serviceIcon;

  @NonNull
  public final TextView serviceName;

  @NonNull
  public final TextView servicePrice;

  @NonNull
  public final LinearLayout sexContainer;

  @NonNull
  public final AvatarDraweeView smallAvatar;

  @NonNull
  public final TopicView topicGuild;

  @NonNull
  public final TextView trendDetailAddress;

  @NonNull
  public final LinearLayout trendDetailAddressC;

  @NonNull
  public final TextView trendDetailAge;

  @NonNull
  public final TextView trendDetailContent;

  @NonNull
  public final TextView trendDetailNick;

  @NonNull
  public final ImageView unfollow;

  /**
   * Written by the subclass's setViewModel and returned unchanged by getViewModel.
   */
  @Bindable
  protected TrendViewModel mViewModel;

  /**
   * Each view argument is stored in its own field, so a subclass must pass them in exactly this
   * order. _localFieldCount tells the base class how many observable slots to keep.
   */
  protected FragmentTrendUserDetailBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView chatIcon, TextView commentsCount, TextView firstBlood, LinearLayout firstBloodC,
      ImageView follow, ImageView iconFemale, ImageView iconMale, TextView likeCount,
      ImageView likeIcon, TextView orderCount, TextView postDate, TextView priceText,
      TextView replyCount, RelativeLayout serviceC, SimpleDraweeView serviceIcon,
      TextView serviceName, TextView servicePrice, LinearLayout sexContainer,
      AvatarDraweeView smallAvatar, TopicView topicGuild, TextView trendDetailAddress,
      LinearLayout trendDetailAddressC, TextView trendDetailAge, TextView trendDetailContent,
      TextView trendDetailNick, ImageView unfollow) {
    super(_bindingComponent, _root, _localFieldCount);
    this.chatIcon = chatIcon;
    this.commentsCount = commentsCount;
    this.firstBlood = firstBlood;
    this.firstBloodC = firstBloodC;
    this.follow = follow;
    this.iconFemale = iconFemale;
    this.iconMale = iconMale;
    this.likeCount = likeCount;
    this.likeIcon = likeIcon;
    this.orderCount = orderCount;
    this.postDate = postDate;
    this.priceText = priceText;
    this.replyCount = replyCount;
    this.serviceC = serviceC;
    this.serviceIcon = serviceIcon;
    this.serviceName = serviceName;
    this.servicePrice = servicePrice;
    this.sexContainer = sexContainer;
    this.smallAvatar = smallAvatar;
    this.topicGuild = topicGuild;
    this.trendDetailAddress = trendDetailAddress;
    this.trendDetailAddressC = trendDetailAddressC;
    this.trendDetailAge = trendDetailAge;
    this.trendDetailContent = trendDetailContent;
    this.trendDetailNick = trendDetailNick;
    this.unfollow = unfollow;
  }

  /**
   * Each implementation decides whether storing the model also schedules a rebind.
   */
  public abstract void setViewModel(@Nullable TrendViewModel viewModel);

  @Nullable
  public TrendViewModel getViewModel() {
    // Returns null until setViewModel has stored a model.
    return mViewModel;
  }

  @NonNull
  public static FragmentTrendUserDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component. root and attachToRoot are passed unchanged to the
    // inflation call.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentTrendUserDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates fragment_trend_user_detail and returns the binding typed as this class.
    return ViewDataBinding.<FragmentTrendUserDetailBinding>inflateInternal(inflater, R.layout.fragment_trend_user_detail, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentTrendUserDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout is inflated with a null root and attachToRoot false.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentTrendUserDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentTrendUserDetailBinding>inflateInternal(inflater, R.layout.fragment_trend_user_detail, null, false, component);
  }

  public static FragmentTrendUserDetailBinding bind(@NonNull View view) {
    // Attaches to an already inflated view using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentTrendUserDetailBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the returned binding was made for fragment_trend_user_detail, whose id is
    // passed along.
    return (FragmentTrendUserDetailBinding)bind(component, view, R.layout.fragment_trend_user_detail);
  }
}
