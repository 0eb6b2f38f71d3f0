/*
 * Wraps an inflated conversation list-item layout. It resolves the avatar image and four text
 * views once, so callers reach them as fields instead of repeating lookups. Both inflate overloads
 * end in bind, which checks every required child. It then either builds the holder or throws,
 * naming the first missing id.
 */
package ru.dalvetix.smsautomator.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.dalvetix.smsautomator.R;

public final class ListItemConversationBinding implements ViewBinding {
  /**
   * Root of the inflated layout. bind casts whatever view it receives to RelativeLayout, so a
   * layout whose top view has another type fails there with a ClassCastException.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView avatar;

  @NonNull
  public final TextView conversationLastMessage;

  @NonNull
  public final TextView conversationName;

  @NonNull
  public final TextView conversationStatus;

  @NonNull
  public final TextView conversationTime;

  private ListItemConversationBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView avatar, @NonNull TextView conversationLastMessage,
      @NonNull TextView conversationName, @NonNull TextView conversationStatus,
      @NonNull TextView conversationTime) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.conversationLastMessage = conversationLastMessage;
    this.conversationName = conversationName;
    this.conversationStatus = conversationStatus;
    this.conversationTime = conversationTime;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemConversationBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent: the view is neither attached nor given layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemConversationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false still lets the parent supply layout params, while
    // attaching is done separately below. parent must therefore be non-null whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.list_item_conversation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemConversationBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id in id before searching. Breaking out of this labelled block
    // therefore leaves id holding the first view not found, checked in the order avatar, last
    // message, name, status, time.
    missingId: {
      id = R.id.avatar;
      ImageView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.conversation_last_message;
      TextView conversationLastMessage = ViewBindings.findChildViewById(rootView, id);
      if (conversationLastMessage == null) {
        break missingId;
      }

      id = R.id.conversation_name;
      TextView conversationName = ViewBindings.findChildViewById(rootView, id);
      if (conversationName == null) {
        break missingId;
      }

      id = R.id.conversation_status;
      TextView conversationStatus = ViewBindings.findChildViewById(rootView, id);
      if (conversationStatus == null) {
        break missingId;
      }

      id = R.id.conversation_time;
      TextView conversationTime = ViewBindings.findChildViewById(rootView, id);
      if (conversationTime == null) {
        break missingId;
      }

      return new ListItemConversationBinding((RelativeLayout) rootView, avatar,
          conversationLastMessage, conversationName, conversationStatus, conversationTime);
    }
    // Turns the numeric id into its resource name for the message, so a layout lacking the time
    // view reports the conversation_time entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
