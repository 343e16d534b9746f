/*
 * Tracks the single payment in progress through one lazily created shared instance. startNewPay
 * stores the order and starts a timer; callers then record the ids and status. canPay uses the
 * status and elapsed time to decide whether another payment may begin.
 */
package com.fensatec.pay;

import android.util.Log;

import com.fensatec.FNContext;

public class FNOrderResult {

    public FNOrderInfo info = new FNOrderInfo();
    public PayStatus status;
    public String payMethod;
    public String orderid;
    public String payId;

    private long startTime;

    public boolean startNewPay(FNOrderInfo order){

        // The call is refused while a payment is unfinished and less than a minute old. The
        // caller's order object itself is stored, not a copy.
        if(!canPay()) return false;

        this.info = order;
        this.startTime = System.currentTimeMillis();
        this.status = PayStatus.PAY_INTERFACE;
        this.orderid = "";
        this.payId = "";
        return true;
    }

    public void Canceled(){
        this.status = PayStatus.CANCELED;
    }

    private void resetData(){
        this.info = new FNOrderInfo();
        this.status = PayStatus.PAY_INTERFACE;
        this.orderid = "";
        this.startTime = 0;
        payId = "";

    }

    private static String Tag = FNContext.class.getSimpleName();

    /**
     * Uses double-checked locking; the volatile field makes the fully built instance visible to
     * other threads.
     */
    public static FNOrderResult getInstance(){

        if(smInstance == null){
            synchronized (FNOrderResult.class){

                if(smInstance == null){
                    smInstance = new FNOrderResult();
                }
            }
        }

        return smInstance;
    }
    private static volatile FNOrderResult smInstance;

    public boolean isFinished(){

        boolean isFinished = false;

        // A null status, as on a fresh instance, counts as finished, so the first payment can
        // start.
        if( this.status == null){
            Log.d(Tag, "isFinished null");
            isFinished = true;

        }else {
            switch (this.status) {
                case CANCELED:
                case CONFIRM_FAILED:
                case PAY_FAILED:
                case SUCCESS: {
                    isFinished = true;
                    break;
                }

                default:
                    break;
            }
        }

        return isFinished;
    }

    public boolean isSuccess(){
        return (this.status == PayStatus.SUCCESS);
    }

    public boolean canPay(){

        boolean newPay = false;

        // Example: a payment started at time t and still in PAY_INTERFACE blocks at t+30 s (30000
        // ≤ 60000) and is allowed at t+61 s. A finished status allows a new payment at once.
        if(isFinished() || System.currentTimeMillis() - this.startTime > 60 * 1000){
            newPay = true;
        }

        return newPay;
    }

    public void setOrderid(String money_orderid) {

        this.orderid = money_orderid;
    }

    public void setPayId(String payid){
        this.payId = payid;
    }

    public String toString(){

        String str = "";

        if(info != null){
            str = info.toString();
        }

        str = String.format("info:%s, status:%s, avatar:%s, token:%s, deviceid:%s\n"
                ,str, this.status, this.payMethod, this.orderid, this.startTime);

        return str;
    }
}
