package com.fensatec.pay;

/**
 * State of the payment FNOrderResult tracks; every state but PAY_INTERFACE ends it.
 */
public enum PayStatus {
    PAY_INTERFACE,
    CANCELED,
    CONFIRM_FAILED,
    PAY_FAILED,
    SUCCESS
}
