/*
 * Package-private contract for a password entry view: a change listener, setting, reading and
 * clearing the password, and switching its input type and whether it is shown.
 */
package com.obnelia.yuerdashi.ui.gridpasswordview;

interface PasswordView {

    public void setOnPasswordChangedListener(GridPasswordView.OnPasswordChangedListener onPasswordChangedListener);

    public void clearPassword();

    public void setPassword(String password);

    public String getPassWord();

    public void setPasswordVisibility(boolean visibility);

    public void setPasswordType(PasswordType passwordType);

    public void togglePasswordVisibility();
}
