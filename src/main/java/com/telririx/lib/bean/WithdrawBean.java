package com.telririx.lib.bean;

/**
 * Reply of the account withdrawal; only the envelope is read.
 */
public class WithdrawBean extends CommonBean {

}
