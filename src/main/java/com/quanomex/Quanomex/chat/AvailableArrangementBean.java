/*
 * Plain data holder with only public mutable fields and no methods: both parties' identities and
 * role, user and doctor ids, an order's id, type and start and end times, and profile display
 * values such as names, photo, skill and follow status.
 */
package com.quanomex.Quanomex.chat;

public class AvailableArrangementBean {

  public int dnAgainstIdentity;
  public int dnDoctorUserId;
  public int dnMyIdentity;
  public int dnRole;
    public long dnEndTime;
    public int dnHeadImg;
    public String dnNickName;
    public long dnOrderId;
    public int dnOrderType;
    public String dnPhotoUrl;
  public Integer dnFollowStatus;//0未关注，1已关注

    public String dnRealName;
    public long dnStartTime;
    public int dnUserId;
  public Integer dnAptitudeType;//1国际资质 2国内资质 3无资质
    public int dnEmotion;
    public String dnSkill;

}
