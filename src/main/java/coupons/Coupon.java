/*
 * A plain holder for a coupon's fields, each kept as the text the service sent, filled through the
 * setters and read back by CouponAdapter. Nothing parses or checks the values, so dates, amounts
 * and counts stay strings, and any field that was never set remains null.
 */
package coupons;

/**
 * One coupon of the coupon service: code, value and its limits, all as the service sends them.
 */
public class Coupon {

    private String id;
    private String name;
    private String code;
    private String description;
    /**
     * CouponAdapter passes type and value on together, with value going into the listener's upTo
     * parameter.
     */
    private String type;
    private String value;
    private String maxUser;
    private String startDate;
    private String expiryDate;
    private String forceClose;
    /**
     * CouponAdapter passes this in the listener's uptoOnceUsed parameter, not in its upTo
     * parameter.
     */
    private String upto;
    private String applied;
    /**
     * This is a field, so its getter is getGetUpto; CouponAdapter turns an empty value into null
     * before handing it on.
     */
    private String getUpto;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getMaxUser() {
        return maxUser;
    }

    public void setMaxUser(String maxUser) {
        this.maxUser = maxUser;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getForceClose() {
        return forceClose;
    }

    public void setForceClose(String forceClose) {
        this.forceClose = forceClose;
    }

    public String getUpto() {
        return upto;
    }

    public void setUpto(String upto) {
        this.upto = upto;
    }

    public String getApplied() {
        return applied;
    }

    public void setApplied(String applied) {
        this.applied = applied;
    }

    public String getGetUpto() {
        return getUpto;
    }

    public void setGetUpto(String getUpto) {
        this.getUpto = getUpto;
    }
}
