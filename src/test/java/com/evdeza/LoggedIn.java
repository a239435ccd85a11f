package com.evdeza;

import com.evdeza.login.LoginUserUtils;

import org.robolectric.RuntimeEnvironment;

/** The app's user preferences as the login leaves them. */
final class LoggedIn {

    private LoggedIn() {
    }

    /** Customer 1001 of the stand-in's seed, phone 13800138000. */
    static void asCustomer1001() {
        LoginUserUtils.getUserSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("customerId", "1001").putString("userPhoneNumber", "13800138000").commit();
    }
}
