/*
 * Binds LoginActivity's user and password fields, login and guest-login buttons, progress bar and
 * version label, and routes the two buttons' clicks to onClick and onGuestLoginClick. Both button
 * views are kept in fields so unbind can detach their listeners after nulling the target's fields.
 * unbind then clears target, and calling it again throws IllegalStateException.
 */
package com.ixtador.slbuiness.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.ixtador.slbuiness.R;

public class LoginActivityBinding<T extends LoginActivity> implements Unbinder {
  protected T target;

  private View loginView;

  private View guestLoginView;

  public LoginActivityBinding(final T target, Finder finder, Object source) {
    this.target = target;

    target.mEdtUser = finder.findRequiredViewAsType(source, R.id.edt_user, "field 'mEdtUser'", EditText.class);
    target.mEdtPwd = finder.findRequiredViewAsType(source, R.id.edt_pwd, "field 'mEdtPwd'", EditText.class);
    View view;
    view = finder.findRequiredView(source, R.id.btn_login, "field 'mBtnLogin' and method 'onClick'");
    target.mBtnLogin = finder.castView(view, R.id.btn_login, "field 'mBtnLogin'", Button.class);
    loginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    // The local view is reused for the second button; guestLoginView keeps its own reference
    // because view no longer points at the login button after this line.
    view = finder.findRequiredView(source, R.id.btn_login_guest, "field 'mBtnLoginGuest' and method 'onGuestLoginClick'");
    target.mBtnLoginGuest = finder.castView(view, R.id.btn_login_guest, "field 'mBtnLoginGuest'", Button.class);
    guestLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGuestLoginClick();
      }
    });
    target.mPbLogin = finder.findRequiredViewAsType(source, R.id.pb_login, "field 'mPbLogin'", ProgressBar.class);
    target.mTvVersionName = finder.findRequiredViewAsType(source, R.id.tv_version_name, "field 'mTvVersionName'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mEdtUser = null;
    target.mEdtPwd = null;
    target.mBtnLogin = null;
    target.mBtnLoginGuest = null;
    target.mPbLogin = null;
    target.mTvVersionName = null;

    // Listeners are removed before the references are dropped, since each anonymous listener holds
    // the final target and would otherwise keep the activity reachable from its view.
    loginView.setOnClickListener(null);
    loginView = null;
    guestLoginView.setOnClickListener(null);
    guestLoginView = null;

    this.target = null;
  }
}
