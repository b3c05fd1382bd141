/*
 * Sign-in reply: a day count, two amounts and the per-day list.
 */
package com.quanomex.Quanomex.signin;

import java.util.List;

public class RespSignin {
    public int dnDays;
    public int dnCent;
    public int dnTotal;
    public List<LoginDay> dnList;
}
