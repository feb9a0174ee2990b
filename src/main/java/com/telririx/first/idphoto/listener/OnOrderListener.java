/*
 * Per-item actions on an order list; each callback receives the affected item's position.
 */
package com.telririx.first.idphoto.listener;

public interface OnOrderListener {
    void onSavePhoto(int position);
    void onCancelOrder(int position);
    void onPayOrder(int position);
    void onAlterAddr(int position);
    void onSeeExpress(int position);
    void onItemClick(int position);
}
