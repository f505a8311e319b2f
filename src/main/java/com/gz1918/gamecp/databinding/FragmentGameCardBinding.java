/*
 * Typed handle onto the views of the fragment_game_card layout: four text views and an image view
 * exposed as final fields, with static factories that either inflate the layout or attach to a
 * view that is already inflated. Each factory passes the layout id to the data binding library,
 * which builds a concrete subclass and hands it the views it found. The class declares no bindable
 * variables, so callers fill the views directly through the fields.
 */
package com.gz1918.gamecp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.gz1918.gamecp.R;

public abstract class FragmentGameCardBinding extends ViewDataBinding {
  @NonNull
  public final TextView gameArea;

  @NonNull
  public final TextView gameHero;

  @NonNull
  public final TextView gameLevel;

  @NonNull
  public final TextView gameRole;

  @NonNull
  public final ImageView imageView;

  /**
   * The views arrive already looked up, so each field is set once here and never changes. The
   * local field count comes from the subclass that calls this constructor.
   */
  protected FragmentGameCardBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView gameArea, TextView gameHero, TextView gameLevel, TextView gameRole,
      ImageView imageView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.gameArea = gameArea;
    this.gameHero = gameHero;
    this.gameLevel = gameLevel;
    this.gameRole = gameRole;
    this.imageView = imageView;
  }

  @NonNull
  public static FragmentGameCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the process-wide default component from DataBindingUtil, which may be null when none
    // has been set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentGameCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentGameCardBinding>inflateInternal(inflater, R.layout.fragment_game_card, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentGameCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentGameCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentGameCardBinding>inflateInternal(inflater, R.layout.fragment_game_card, null, false, component);
  }

  public static FragmentGameCardBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentGameCardBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentGameCardBinding)bind(component, view, R.layout.fragment_game_card);
  }
}
