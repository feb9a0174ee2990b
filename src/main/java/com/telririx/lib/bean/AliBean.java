/*
 * Holds a single merchant string, nested in ProjectBean as ali.
 */
package com.telririx.lib.bean;

public class AliBean {

    private String merchant;

    public String getMerchant() {
        return merchant;
    }

    public void setMerchant(String merchant) {
        this.merchant = merchant;
    }
}
