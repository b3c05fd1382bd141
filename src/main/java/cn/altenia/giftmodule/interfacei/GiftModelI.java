/*
 * Exposes a gift's id, title, show count, int image and unit.
 */
package cn.altenia.giftmodule.interfacei;

public interface GiftModelI {

     int getId();

     String getTitle();

     int getShowcount();

     int getGiftImage();

     String getUnit();
}
