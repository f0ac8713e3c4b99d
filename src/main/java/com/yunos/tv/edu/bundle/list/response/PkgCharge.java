/*
 * Pricing state of a package: current and raw price, whether rights are held, days left, and a
 * promotion's end time and title. Numbers start at 0 and rights at false.
 */
package com.yunos.tv.edu.bundle.list.response;

public class PkgCharge {
    private long pkgId = 0;
    private long price = 0;
    private long rawPrice = 0;
    private boolean rights = false;
    private long leftDays = 0;
    /**
     * Stored as the raw string; nothing here parses it.
     */
    private String promoEndtime;
    private String promoTitle;

    public long getPkgId() {
        return pkgId;
    }
    public void setPkgId(long pkgId) {
        this.pkgId = pkgId;
    }
    public long getPrice() {
        return price;
    }
    public void setPrice(long price) {
        this.price = price;
    }
    public long getRawPrice() {
        return rawPrice;
    }
    public void setRawPrice(long rawPrice) {
        this.rawPrice = rawPrice;
    }
    public boolean isRights() {
        return rights;
    }
    public void setRights(boolean rights) {
        this.rights = rights;
    }
    public long getLeftDays() {
        return leftDays;
    }
    public void setLeftDays(long leftDays) {
        this.leftDays = leftDays;
    }

    public String getPromoEndtime() {
        return promoEndtime;
    }

    public void setPromoEndtime(String promoEndtime) {
        this.promoEndtime = promoEndtime;
    }

    public String getPromoTitle() {
        return promoTitle;
    }

    public void setPromoTitle(String promoTitle) {
        this.promoTitle = promoTitle;
    }

    @Override
    public String toString() {
        // Lists every field for logging; a null string shows up as 'null' inside the quotes.
        return "PkgCharge{" +
                "pkgId=" + pkgId +
                ", price=" + price +
                ", rawPrice=" + rawPrice +
                ", rights=" + rights +
                ", leftDays=" + leftDays +
                ", promoEndtime='" + promoEndtime + '\'' +
                ", promoTitle='" + promoTitle + '\'' +
                '}';
    }
}
