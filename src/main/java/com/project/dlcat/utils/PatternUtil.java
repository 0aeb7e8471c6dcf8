package com.project.dlcat.utils;

import java.util.regex.Pattern;

/**
 * Input checks; null never passes.
 */
public class PatternUtil {

    /**
     * Exactly 11 ASCII digits, since \d matches only 0 to 9 here.
     */
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    /**
     * Letters are ASCII only, and \S rejects any whitespace.
     */
    private static final Pattern PWD = Pattern.compile("^(?=.*[A-Za-z])(?=.*\\d)\\S{6,16}$");
    /**
     * The domain needs at least one dot.
     */
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    /**
     * An 11-digit mobile number starting with 1.
     */
    public static boolean checkPhone(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    /**
     * The rule of R.string.pwd_error_tip: 6 to 16 characters without spaces, with at least one
     * letter and one digit.
     */
    public static boolean checkPwd(String pwd) {
        return pwd != null && PWD.matcher(pwd).matches();
    }

    public static boolean checkEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }
}
