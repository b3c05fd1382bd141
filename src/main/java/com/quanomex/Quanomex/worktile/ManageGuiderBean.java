/*
 * Serializable record of a user's id, name, photo field, skills and a mutable selected flag.
 */
package com.quanomex.Quanomex.worktile;

import java.io.Serializable;

public class ManageGuiderBean  implements Serializable{
    public  int dnUserId;
    public int dnPhotoUrl;
    public String skills;
    public String dnUserName;
    public boolean selected;

}
