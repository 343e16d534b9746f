/*
 * Holds one record of a resource change: scene, product, change type, counts before, by and after,
 * and reason. FNSdk's reportGoodsFlow and the deprecated onResourceChange serialize it with toJson
 * and post it to the goods_flow path. Counts are stored exactly as given; nothing checks that
 * before plus change equals after.
 */
package com.fensatec.analysis;

import org.json.JSONException;
import org.json.JSONObject;

public class FNResourceChange {

    //场景
    public String Scene;

    //变化类型
    public String ChangeType;

    //资源类型
    public String ProductType;

    //货物的ID
    public String ProductId;

    //改变之前全部量
    public long BeforeNum;

    //本次改变量
    public long ChangeNum;

    //改变后的全部量
    public long AfterNum;

    //原因
    public String Reason;

    //自定义事件类型
    public String EventType = "";

    //自定义产品信息
    public String ProductFeature = "";

    /**
     * The shorter constructor leaves EventType and ProductFeature at their empty-string defaults.
     */
    public FNResourceChange(String scene, String productType, String productId, String changeType, long beforeNum, long changeNum, long afterNum, String reason) {

        this.Scene = scene;
        this.ProductType = productType;
        this.ProductId = productId;
        this.ChangeType = changeType;
        this.BeforeNum = beforeNum;
        this.ChangeNum = changeNum;
        this.AfterNum = afterNum;
        this.Reason = reason;
    }

    /**
     *
     * @param scene  场景
     * @param productType 资源类型
     * @param productId  货物的ID
     * @param changeType  变化类型
     * @param beforeNum 改变之前的全部量
     * @param changeNum 本次改变量
     * @param afterNum  改变后的全部量
     * @param reason 原因
     * @param eventType 自定义事件类型
     * @param productFeature 自定义产品信息
     */
    public FNResourceChange(String scene, String productType, String productId, String changeType, long beforeNum, long changeNum, long afterNum, String reason,String eventType,String productFeature) {

        this.Scene = scene;
        this.ProductType = productType;
        this.ProductId = productId;
        this.ChangeType = changeType;
        this.BeforeNum = beforeNum;
        this.ChangeNum = changeNum;
        this.AfterNum = afterNum;
        this.Reason = reason;
        this.ProductFeature = productFeature;
        this.EventType = eventType;
    }
    /**
     * Keys use the server's snake_case names. For example, counts of 100, 30 and 130 become
     * product_cnt_before 100, product_cnt 30 and product_cnt_after 130. A null string field is
     * left out, because JSONObject.put with a null value removes the key. A JSONException is
     * printed, and the object is returned with whatever was put before it.
     */
    public JSONObject toJson()
    {
        JSONObject jb = new JSONObject();

        try {
            jb.put("scene",Scene);
            jb.put("product_type",ProductType);
            jb.put("product_id",ProductId);
            jb.put("change_type",ChangeType);
            jb.put("product_cnt_before",BeforeNum);
            jb.put("product_cnt",ChangeNum);
            jb.put("product_cnt_after",AfterNum);
            jb.put("reason",Reason);
            jb.put("event_type",EventType);
            jb.put("product_feature",ProductFeature);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jb;
    }
    @Override
    public String toString() {
        // Each count is a long formatted with %d, and the string ends with a newline.
        return String.format("Scene:%s, ProductType:%s, ProductId:%s, ChangeType:%s, BeforeNum:%d, ChangeNum:%d, AfterNum:%d, Reason:%s EventType:%s ProductFeature:%s\n",
                Scene, ProductType,ProductId,ChangeType,BeforeNum,ChangeNum,AfterNum,Reason,EventType,ProductFeature);
    }
}
