package com.telririx.lib.bean;

/**
 * Reply of the delivery address update; only the envelope is read.
 */
public class IdphotoUpdateAddrBean extends CommonBean {

}
