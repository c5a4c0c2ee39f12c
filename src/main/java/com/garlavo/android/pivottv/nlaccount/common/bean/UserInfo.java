/*
 * Collects the account holder's details as plain values for the register, subscription and order
 * calls. Every field can be set except billingAddress2 and hasStoredBilling, which only have
 * getters.
 */
package com.garlavo.android.pivottv.nlaccount.common.bean;

/**
 * Account holder details sent by register, subscription and order.
 */
public class UserInfo {

    private String userName;
    private String password;
    private String firstName;
    private String lastName;
    private String billingAddress1;
    /**
     * No setter, so this stays null unless filled some other way; readers should expect null.
     */
    private String billingAddress2;
    private String city;
    private String state;
    private String zipCode;
    private String country;
    /**
     * Kept as a String, so leading zeros and long digit runs stay exactly as given.
     */
    private String cardNumber;
    /**
     * Month and year are ints that start at 0, so a form that never sets them passes 0 for both.
     */
    private int expMonth;
    private int expYear;
    private String cardHolderName;
    private String phoneNumber;
    private String pt;
    /**
     * No setter either; it stays false unless filled some other way.
     */
    private boolean hasStoredBilling;

    public String getUserName() {
        return userName;
    }

    /**
     * Setters store values as given, with no trimming or checks, so an empty or null value passes
     * straight through.
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getBillingAddress1() {
        return billingAddress1;
    }

    public void setBillingAddress1(String billingAddress1) {
        this.billingAddress1 = billingAddress1;
    }

    public String getBillingAddress2() {
        return billingAddress2;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public int getExpMonth() {
        return expMonth;
    }

    /**
     * No range check: any int is stored, for example 13 or -1.
     */
    public void setExpMonth(int expMonth) {
        this.expMonth = expMonth;
    }

    public int getExpYear() {
        return expYear;
    }

    public void setExpYear(int expYear) {
        this.expYear = expYear;
    }

    public String getCardHolderName() {
        return cardHolderName;
    }

    public void setCardHolderName(String cardHolderName) {
        this.cardHolderName = cardHolderName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPt() {
        return pt;
    }

    public void setPt(String pt) {
        this.pt = pt;
    }

    public boolean isHasStoredBilling() {
        return hasStoredBilling;
    }
}
