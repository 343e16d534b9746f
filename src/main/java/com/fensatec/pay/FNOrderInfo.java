/*
 * A plain holder for one product being bought. Its public fields are filled by the constructor or
 * set directly, and toString gives a one-line form for logs.
 */
package com.fensatec.pay;

/**
 * 商品信息
 */

public class FNOrderInfo {

    public String Pid;       //商品ID
    public String Title;     //商品标题
    public int Amount;      //商品价格
    public String Desc;      //描述
    public String Params;    //透传参数
    public String MoldelId;  //模板ID
    public String ContentType;//内容类型

    public FNOrderInfo(){}

    /**
     * The arguments come in a different order from the fields: amount and params come before title
     * and desc.
     */
    public FNOrderInfo(String pid, int amount, String params, String title, String desc, String moldelId, String content_type){

        Pid = pid;
        Amount = amount;
        Params = params;
        Title = title;
        Desc = desc;
        MoldelId = moldelId;
        ContentType = content_type;
    }

    public String toString(){
        return String.format("Pid:%s, Title:%s, Amount:%d, Desc:%s, Params:%s, ModelId:%s, ContentType:%s\n"
                ,Pid, Title, Amount, Desc, Params, MoldelId, ContentType);
    }
}
