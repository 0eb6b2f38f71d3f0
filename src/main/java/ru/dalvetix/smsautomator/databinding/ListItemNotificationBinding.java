/*
 * Holds the views of an inflated notification list item: five text views and one frame container,
 * resolved once and exposed as final fields. Callers inflate or bind. bind verifies that every
 * child exists and otherwise throws with the name of the first missing id.
 */
package ru.dalvetix.smsautomator.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.dalvetix.smsautomator.R;

public final class ListItemNotificationBinding implements ViewBinding {
  /**
   * Top view of the layout; bind casts whatever root it receives to RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView contact;

  @NonNull
  public final TextView cost;

  @NonNull
  public final TextView duration;

  /**
   * Unlike its siblings this child is a FrameLayout. The layout must declare other_way with a
   * compatible type, or the assignment from findChildViewById fails at runtime with a
   * ClassCastException.
   */
  @NonNull
  public final FrameLayout otherWay;

  @NonNull
  public final TextView services;

  @NonNull
  public final TextView state;

  private ListItemNotificationBinding(@NonNull RelativeLayout rootView, @NonNull TextView contact,
      @NonNull TextView cost, @NonNull TextView duration, @NonNull FrameLayout otherWay,
      @NonNull TextView services, @NonNull TextView state) {
    this.rootView = rootView;
    this.contact = contact;
    this.cost = cost;
    this.duration = duration;
    this.otherWay = otherWay;
    this.services = services;
    this.state = state;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemNotificationBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so there are no container layout params and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemNotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params, and attaching happens through addView. That
    // call needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.list_item_notification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemNotificationBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before every lookup, so leaving the block by break carries the id of the
    // first absent view. Lookups go contact, cost, duration, other_way, services, state.
    missingId: {
      id = R.id.contact;
      TextView contact = ViewBindings.findChildViewById(rootView, id);
      if (contact == null) {
        break missingId;
      }

      id = R.id.cost;
      TextView cost = ViewBindings.findChildViewById(rootView, id);
      if (cost == null) {
        break missingId;
      }

      id = R.id.duration;
      TextView duration = ViewBindings.findChildViewById(rootView, id);
      if (duration == null) {
        break missingId;
      }

      id = R.id.other_way;
      FrameLayout otherWay = ViewBindings.findChildViewById(rootView, id);
      if (otherWay == null) {
        break missingId;
      }

      id = R.id.services;
      TextView services = ViewBindings.findChildViewById(rootView, id);
      if (services == null) {
        break missingId;
      }

      id = R.id.state;
      TextView state = ViewBindings.findChildViewById(rootView, id);
      if (state == null) {
        break missingId;
      }

      return new ListItemNotificationBinding((RelativeLayout) rootView, contact, cost, duration,
          otherWay, services, state);
    }
    // Resolves the int id to its full resource name so the error names the view; a missing state
    // view, for example, is reported by its state entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
